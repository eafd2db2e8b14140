/*
 * Builds a row of equal-width text tabs and marks the selected tab by tinting its background and
 * switching its text colour. setTabs creates the tabs and their backgrounds, and it has to run
 * before a selection can show, because tinting reads each tab's background. When a ViewPager is
 * attached, a click only moves the pager, and the pager's page callback repaints the tabs. Without
 * a pager, clicks repaint the tabs directly.
 */
package com.renvofen.ui

import android.content.Context
import android.graphics.Color
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvofen.lton.R

class TabLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val tabColor = Color.WHITE
    private val tabSelectColor = Color.parseColor("#11c4fa")
    private val tabTextColor = Color.BLACK
    private val tabTextSelectColor = Color.WHITE

    /**
     * Vertical padding is 10dp and horizontal padding is 30dp, truncated to pixels; at density 3.0
     * that gives 30px and 90px.
     */
    private val tbPadding: Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, context.resources.displayMetrics).toInt()
    private val lrPadding: Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30f, context.resources.displayMetrics).toInt()

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Each call appends tabs, so calling it again adds duplicates. It then restores the selection
     * held in the stored index.
     */
    fun setTabs(vararg tabs: Int) {
        tabs.forEach {
            addTab(it)
        }

        setTabBackground()
        setCurrentTab(index)
    }

    private fun newTab(): TextView {
        return TextView(context).apply {
            setPadding(lrPadding, tbPadding, lrPadding, tbPadding)
            gravity = Gravity.CENTER
        }
    }

    private var viewPager: ViewPager? = null
    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(pos: Int) {
                setCurrentTab(pos)
            }
        })
    }

    /**
     * Current tab index, kept so that setTabs can select it once the tabs exist.
     */
    private var index = 0
    private fun addTab(title: Int) {
        newTab().apply {
            setText(title)
            val glp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            glp.weight = 1f
            glp.gravity = Gravity.CENTER_VERTICAL
            addView(this, glp)
            setOnClickListener(this@TabLayout)
        }
    }

    fun setCurrentTab(index: Int) {
        this.index = index
        // With no children the range is 0..-1, which is empty, so nothing happens.
        for (i in 0..(childCount - 1)) {
            getChildAt(i).run {
                setTabSelect(this, i == index)
            }
        }
    }

    private fun setTabBackground() {
        for (i in 0..(childCount - 1)) {
            // The first tab gets the left shape and every other tab gets the right shape; for
            // example, three tabs give left, right, right.
            val rid = if (i == 0) R.drawable.shape_album_tab_left
            else R.drawable.shape_album_tab_right
            getChildAt(i).setBackgroundResource(rid)
        }
    }

    private fun setTabSelect(v: View, select: Boolean) {
        val dw = v.background
        val tc = if (select) tabSelectColor else tabColor
        // mutate stops the tint from spreading to other tabs that share the same drawable
        // resource.
        DrawableCompat.setTint(dw.mutate(), tc)

        (v as TextView).setTextColor(if (select) tabTextSelectColor else tabTextColor)
    }

    override fun onClick(v: View) {
        for (i in 0..(childCount - 1)) {
            val c = getChildAt(i)
            if (c == v) {
                index = i
                viewPager?.setCurrentItem(index)
            }

            // With a pager attached, repainting is left to onPageSelected so that it is not done
            // twice.
            if (viewPager == null)
                setTabSelect(c, c == v)
        }
    }
}
