/*
 * Inflates the subclass's layout() in onCreateView and then calls onViewInit() from onViewCreated,
 * so subclass setup runs only once the view exists and requireView() can reach it.
 */
package com.renvofen.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates layout() and calls onViewInit() once the view is created.
 */
abstract class BaseFragment : Fragment() {
    abstract fun layout(): Int

    open fun onViewInit() {}

    /**
     * Passing false leaves attaching to the fragment manager, which adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewInit()
    }

    // support-fragment 28 has no requireView().
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
}
