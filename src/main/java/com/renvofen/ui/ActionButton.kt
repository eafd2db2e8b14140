/*
 * Builds a camera control from a large action image and a small mode-switch image. Taps on the
 * large image go to the listener stored by the overridden setOnClickListener. Taps on the small
 * image flip between video and capture mode. The small image's selected state records video mode,
 * and the large image's selected state records whether work is in progress; changeActionView
 * resets both when the mode changes. Mode changes are reported to ChangeActionListener, and a
 * rotation swaps the layout orientation.
 */
package com.renvofen.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.renvofen.lton.R

class ActionButton
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : LinearLayout(
        context, attrs, defStyleAttr), View.OnClickListener {


    // Set by the host. When it is null, mode changes still update the images but no one is told.
    var changeActionListener: ChangeActionListener? = null

    // onChangeActionBySet fires on every changeActionView call, including calls made by the host.
    // onChangeAction fires only after a tap on the small image, right after onChangeActionBySet.
    interface ChangeActionListener {
        fun onChangeAction(videoAction: Boolean)

        fun onChangeActionBySet(videoAction: Boolean)
    }

    init {

        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_action_button, this, true)
        gravity = Gravity.CENTER

        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).setOnClickListener(this)
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).setOnClickListener(this)
        // The small image starts selected, so the first tap computes isVideo = false and switches
        // to capture mode.
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).isSelected = true
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.alpha = 1f
                }
                // Returning false leaves the event unconsumed, so the click listener still runs.
                // The touch handler only dims the image to half alpha while it is pressed.
                return false
            }
        })
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ivBig)
            onClickListener?.onClick(v)
        else {
            // The new mode is the opposite of the current one: a selected small image gives
            // isVideo false.
            val isVideo = v.isSelected.not()
            changeActionView(isVideo)
            changeActionListener?.onChangeAction(isVideo)
        }
    }

    // In landscape the two images sit side by side with an 8dp left gap on the small one; in any
    // other orientation they stack with an 8dp top gap. At density 2.0 the 8dp becomes 16px after
    // truncation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val itemLp = findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).layoutParams as ViewGroup.MarginLayoutParams
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8f, resources.displayMetrics)
        val newOrientation: Int
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                itemLp.topMargin = 0
                itemLp.leftMargin = margin.toInt()
                newOrientation = HORIZONTAL
            }
            else -> {
                itemLp.topMargin = margin.toInt()
                itemLp.leftMargin = 0
                newOrientation = VERTICAL
            }
        }
        orientation = newOrientation
        // Assigning the params back is what makes the changed margins take effect in a new layout
        // pass.
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).layoutParams = itemLp
    }

    private var onClickListener: View.OnClickListener? = null

    // The listener is stored instead of being passed to super, so the ActionButton itself stays
    // unclickable and only the large image's taps reach it.
    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }

    fun changeActionView(videoAction: Boolean) {
        val bigAction: Int
        val smallAction: Int
        // Each mode shows its own selector on the large image and the other mode's icon on the
        // small one; for example, video mode offers a capture icon as the switch.
        if (videoAction) {
            bigAction = R.drawable.selector_action_video
            smallAction = R.drawable.ic_action_small_capture
        } else {
            bigAction = R.drawable.selector_action_capture
            smallAction = R.drawable.ic_action_small_video
        }
        // Clears the working state so that a mode switch never leaves the large image showing as
        // busy.
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).isSelected = false
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).setImageResource(bigAction)
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).setImageResource(smallAction)
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).isSelected = videoAction

        changeActionListener?.onChangeActionBySet(videoAction)
    }

    // INVISIBLE rather than GONE keeps the small image's space, so the large image does not shift.
    fun hideCaptureActionView() {
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivSmall).visibility = View.INVISIBLE
    }

    /// 切换工作状态：拍照/录像进行时，大按钮选中
    fun changeWorkingState(working: Boolean) {
        // The selected state is the working state, which changeActionView clears on a mode change.
        findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).isSelected = working
    }

    fun isWorking(): Boolean = findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.ivBig).isSelected
}
