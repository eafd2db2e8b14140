/*
 * Defers a fragment's setup until its view exists and it is visible in a ViewPager. onViewInit
 * runs once, after whichever of those two events comes last, and firstInit is then cleared. The
 * root view is cached across onCreateView calls.
 */
package com.renvofen.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * onViewInit只在视图已创建且对用户可见时执行一次。
 */
abstract class ViewPagerFragment : BaseFragment() {
    private var rootView: View? = null

    protected open var isVisibleToUser: Boolean = false

    protected open var firstInit: Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        callViewInit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(layout(), container, false)
        } else {
            // A cached view may still be attached to its old parent, and Android throws if a view
            // that has a parent is added again, so the view is detached first.
            rootView!!.parent.let{it ->
                if (it is ViewGroup)
                    it.removeView(rootView)
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) =
            callViewInit()

    private fun callViewInit() {
        if (view != null
                && firstInit && isVisibleToUser) {
            firstInit = false
            onViewInit()
        }
    }
}
