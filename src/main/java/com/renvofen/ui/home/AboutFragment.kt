/*
 * Shows the about screen from the frg_about layout and puts a fixed version string into its
 * version text view.
 */
package com.renvofen.ui.home

import android.widget.TextView

import com.pixstar.GPCamDemo.R
import com.renvofen.ui.BaseFragment

class AboutFragment : BaseFragment() {
    override fun layout(): Int {
        return com.renvofen.lton.R.layout.frg_about
    }

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<TextView>(R.id.tvVersionView).apply {
            text = "1.0.0"
        }
    }
}
