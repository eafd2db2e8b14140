/*
 * Makes no assertions and only reports what each launcher activity's screen shows. texts() walks
 * the view tree depth first and keeps the non-empty TextView texts in layout order. It stops at
 * any view that is not shown, so hidden branches add nothing. The camera's use block closes its
 * server socket after the loop, even when an activity throws.
 */
package com.renvofen.lton

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvofen.ui.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandInCamera
import stubs.StandInMediaStore

/**
 * The start: the host's part under Robolectric. It brings up the stand-in camera and MediaStore,
 * launches each launcher entry of the manifest and prints the texts that its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Buttons are TextViews too, so their labels are counted.
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        StandInCamera().use {
            Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
            val app = RuntimeEnvironment.getApplication()
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            for (entry in app.packageManager.queryIntentActivities(launcher, 0)) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(entry.activityInfo.name) as Class<out Activity>
                // setup() takes the activity through create, start and resume and makes it
                // visible, so its layout is in the window before texts() reads it.
                val activity = Robolectric.buildActivity(type).setup().get()
                settle()
                println("${type.simpleName} shows: ${texts(activity.window.decorView)}")
            }
        }
    }
}
