/*
 * Drives an ActionButton on a plain Robolectric activity through its two inner images, ivBig and
 * ivSmall. Every listener call is recorded as a string in events, so a test can check both the
 * kind and the order of the callbacks. JUnit builds a new instance for each test method, so every
 * test gets a fresh button and an empty list.
 */
package com.renvofen.ui

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.renvofen.lton.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionButtonTest {
    private val button = ActionButton(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val big = button.findViewById<ImageView>(R.id.ivBig)
    private val small = button.findViewById<ImageView>(R.id.ivSmall)
    private val events = mutableListOf<String>()

    init {
        button.changeActionListener = object : ActionButton.ChangeActionListener {
            override fun onChangeAction(videoAction: Boolean) { events += "tap video=$videoAction" }
            override fun onChangeActionBySet(videoAction: Boolean) { events += "set video=$videoAction" }
        }
        button.setOnClickListener { events += "big" }
    }

    /**
     * createdFromResId gives the drawable resource an image was set from, so the artwork can be
     * compared by id.
     */
    private fun art(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun smallTapsSwitchTheModeAndBigTapsReachTheListener() {
        small.performClick()
        assertFalse(small.isSelected)
        assertEquals(R.drawable.selector_action_capture, art(big))
        assertEquals(R.drawable.ic_action_small_video, art(small))
        small.performClick()
        assertTrue(small.isSelected)
        assertEquals(R.drawable.selector_action_video, art(big))
        assertEquals(R.drawable.ic_action_small_capture, art(small))
        big.performClick()
        // Each small tap gives a set call and then a tap call with the new mode. A big tap reaches
        // only the plain click listener.
        assertEquals(listOf("set video=false", "tap video=false", "set video=true", "tap video=true", "big"), events)
    }

    @Test
    fun modeSetFromCodeTellsOnlyTheSetListener() {
        button.changeActionView(false)
        // A mode change made from code gives only the set callback, with no tap callback.
        assertEquals(listOf("set video=false"), events)
    }

    @Test
    fun workingStateHidingAndRotation() {
        assertFalse(button.isWorking())
        button.changeWorkingState(true)
        assertTrue(button.isWorking())
        button.changeWorkingState(false)
        assertFalse(button.isWorking())

        button.hideCaptureActionView()
        assertEquals(View.INVISIBLE, small.visibility)

        // A landscape configuration lays the images side by side, so the small image's gap moves
        // from the top margin to the left.
        button.dispatchConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(LinearLayout.HORIZONTAL, button.orientation)
        val margins = small.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(0, margins.topMargin)
        assertTrue(margins.leftMargin > 0)
    }
}
