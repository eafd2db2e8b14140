/*
 * Tests the album screen against real files in the external storage's GoPlusCam folder, which
 * StandInMediaStore serves under "media"; setUp also points CamWrapper's download path there.
 * files() writes one-byte files a minute apart, so the newest-first order is known. The tests open
 * the album through the home's bottom navigation, move its ViewPager and wait until the page's
 * AlbumContentFragment has filled its RecyclerView, because the list arrives after the page. They
 * cover listing and filtering by folder and type, selection, deletion and what a tap opens.
 */
package com.renvofen.ui.home.album

import android.os.Environment
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvofen.lton.R
import com.renvofen.ui.home.AlbumFragment
import com.renvofen.ui.home.HomeActivity
import com.renvofen.ui.settle
import com.renvofen.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInMediaStore
import tortenia.com.GPCamDemo.FileViewController
import tortenia.com.GPCamLib.CamWrapper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private val mediaDir = File(Environment.getExternalStorageDirectory(), "GoPlusCam")
    private lateinit var home: HomeActivity

    /** Writes the files, oldest first, a minute apart. */
    private fun files(vararg names: String) = names.mapIndexed { i, name ->
        File(mediaDir, name).apply {
            parentFile!!.mkdirs()
            writeBytes(byteArrayOf(1))
            // Times step 60 000 ms from a fixed base, and the first name gets the oldest. With
            // three files, the last is two minutes newer than the first.
            setLastModified(1_600_000_000_000L + i * 60_000L)
        }.path
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
        CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(mediaDir.path)
    }

    private fun openAlbum(): AlbumFragment {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.menu_item_album
        settle()
        return home.supportFragmentManager.findFragmentById(R.id.fragmentHostView) as AlbumFragment
    }

    /** The page's grid once its list has come, laid out. */
    private fun page(album: AlbumFragment, index: Int): RecyclerView {
        album.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        // The page fragment is looked up by its index among the album's child fragments, and
        // waitFor retries until it is there.
        val fragment = waitFor { album.childFragmentManager.fragments.getOrNull(index) as? AlbumContentFragment }
        val grid = waitFor { fragment.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // A grid with no children has not been filled and laid out yet, so the wait goes on until
        // a cell exists.
        waitFor { grid.takeIf { it.childCount > 0 } }
        return grid
    }

    private fun paths(grid: RecyclerView) = (grid.adapter as AlbumListAdapter).data.map { it.filePath }

    @Test
    fun pagesListTheCamerasVideosAndPhotosNewestFirst() {
        // a.jpg and b.mp4 are older than c.png and d.avi. The file under DCIM lies outside the
        // media folder and must appear on neither page.
        val (oldPhoto, oldVideo, newPhoto, newVideo) = files("a.jpg", "b.mp4", "c.png", "d.avi")
        File(Environment.getExternalStorageDirectory(), "DCIM/elsewhere.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        val album = openAlbum()
        assertEquals(listOf(newVideo, oldVideo), paths(page(album, 0)))
        val photos = page(album, 1)
        assertEquals(listOf(newPhoto, oldPhoto), paths(photos))
        // The photo page is a three-column grid with square cells.
        assertEquals(3, (photos.layoutManager as android.support.v7.widget.GridLayoutManager).spanCount)
        val cell = photos.getChildAt(0)
        assertEquals(cell.width, cell.height)
    }

    @Test
    fun pagesKeepTheirMediaTypeWhenRecreated() {
        // Only the first path is kept: after recreation, the photo page must list the jpg alone.
        val (photo) = files("a.jpg", "b.mp4")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, AlbumFragment()).commitNow()
        fun album() = host.get().supportFragmentManager.findFragmentById(android.R.id.content) as AlbumFragment
        settle()
        page(album(), 1)
        // recreate() rebuilds the activity and its fragments from saved state, so the page must
        // still know that it lists photos.
        host.recreate()
        assertEquals(listOf(photo), paths(page(album(), 1)))
    }

    @Test
    fun tabTapsAndSwipesKeepTabAndPageInStep() {
        val album = openAlbum()
        val pager = album.view!!.findViewById<ViewPager>(R.id.viewPager)
        val tabs = album.view!!.findViewById<ViewGroup>(R.id.tabLayoutView)
        // The selected tab is the one with white text. single() fails if no tab or more than one
        // tab is white.
        fun selectedTab() = (0 until tabs.childCount).single { (tabs.getChildAt(it) as TextView).currentTextColor == android.graphics.Color.WHITE }
        tabs.getChildAt(1).performClick()
        settle()
        assertEquals(1, pager.currentItem)
        assertEquals(1, selectedTab())
        // Changing the page from code must move the tab as well.
        pager.currentItem = 0
        settle()
        assertEquals(0, selectedTab())
    }

    @Test
    fun selectedItemsAreDeletedThroughTheToolsBar() {
        val (first, second, third) = files("a.jpg", "b.jpg", "c.jpg")
        val album = openAlbum()
        val grid = page(album, 1)
        val mode = album.view!!.findViewById<View>(R.id.btnSelectedModeView)
        val tools = album.view!!.findViewById<View>(R.id.selectedToolsView)
        val nav = home.findViewById<View>(R.id.bottomNavView)
        mode.performClick()
        settle()
        assertEquals(View.VISIBLE, tools.visibility)
        assertEquals(View.GONE, nav.visibility)
        // Cells 0 and 2 hold the newest and oldest photos, c.jpg and a.jpg, which leaves b.jpg.
        grid.getChildAt(0).performClick()
        grid.getChildAt(2).performClick()
        // A tap on the tools bar deletes the selection. Afterwards the bottom navigation comes
        // back and the bar hides.
        tools.performClick()
        settle()
        assertFalse(File(third).exists() || File(first).exists())
        assertEquals(listOf(second), paths(grid))
        assertEquals(View.VISIBLE, nav.visibility)
        assertEquals(View.GONE, tools.visibility)
    }

    @Test
    fun longPressSelectsTheItemAndOpensSelectionMode() {
        files("a.jpg", "b.jpg")
        val album = openAlbum()
        val grid = page(album, 1)
        grid.getChildAt(1).performLongClick()
        settle()
        assertEquals(View.VISIBLE, album.view!!.findViewById<View>(R.id.selectedToolsView).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.bottomNavView).visibility)
        // The long-pressed second cell is the only one selected.
        assertEquals(listOf(false, true), (grid.adapter as AlbumListAdapter).data.map { it.select })
    }

    @Test
    fun tapsOpenPhotosInThePreviewAndVideosInThePlayer() {
        val (video, photo) = files("a.mp4", "b.jpg")
        val album = openAlbum()
        page(album, 0).getChildAt(0).performClick()
        // The only video opens in FileViewController, with its path passed as FileURL.
        val play = shadowOf(home).nextStartedActivity
        assertEquals(FileViewController::class.java.name, play.component!!.className)
        assertEquals(video, play.getStringExtra("FileURL"))
        val player = Robolectric.buildActivity(FileViewController::class.java, play).setup().get()
        val videoView = shadowOf(player.findViewById<android.widget.VideoView>(R.id.videoView))
        assertEquals(video, videoView.videoPath)
        // ShadowVideoView records START once start() has been called.
        assertTrue(videoView.currentVideoState == org.robolectric.shadows.ShadowVideoView.START)

        page(album, 1).getChildAt(0).performClick()
        assertEquals(MediaPreviewActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
