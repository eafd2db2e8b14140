/*
 * Walks HomeActivity through its bottom navigation and checks which fragment the host container
 * shows after each switch. It settles the main looper between switches so the fragment transaction
 * has run. It also checks that the status and navigation bars use main_color, that the album's two
 * tabs read Video and Photo, and that the about screen shows version 1.0.0.
 */
package com.renvofen.ui.home

import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.TextView
import com.renvofen.lton.R
import com.renvofen.ui.TabLayout
import com.renvofen.ui.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun opensOnConnectionAndBottomNavigationSwitchesScreens() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val mainColor = activity.resources.getColor(R.color.main_color, null)
        assertEquals(mainColor, activity.window.statusBarColor)
        assertEquals(mainColor, activity.window.navigationBarColor)
        // Reads the fragment now in the host container. The non-null assertion fails the test if
        // none is there.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragmentHostView)!!
        assertTrue(shown() is ConnectionFragment)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavView)

        nav.selectedItemId = R.id.menu_item_album
        settle()
        assertTrue(shown() is AlbumFragment)
        val tabs = shown().view!!.findViewById<TabLayout>(R.id.tabLayoutView)
        assertEquals(listOf("Video", "Photo"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })

        nav.selectedItemId = R.id.menu_item_about
        settle()
        assertEquals("1.0.0", shown().view!!.findViewById<TextView>(R.id.tvVersionView).text.toString())

        nav.selectedItemId = R.id.menu_item_connection
        settle()
        assertTrue(shown() is ConnectionFragment)
        // Back on the connection tab, the connect button is visible again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnConnectionView).visibility)
    }
}
