/*
 * Tests MediaPreviewActivity as the album opens it. open() writes one-byte files in the GoPlusCam
 * folder and calls MediaPreviewActivity.start from a plain activity with AlbumItems built from the
 * paths, where .mp4 marks a video. It then builds the preview from the intent that call started.
 * The tests cover the toolbar's page title, survival across recreation, the play icon and zoom on
 * video and photo pages, sharing by content URI, and deleting pages one by one. StandInMediaStore
 * answers the content lookups.
 */
package com.renvofen.ui.media

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import com.renvofen.lton.R
import com.renvofen.ui.home.album.AlbumItemView.AlbumItem
import com.renvofen.ui.home.album.MediaPreviewActivity
import com.renvofen.ui.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.StandInMediaStore
import uk.co.senab.photoview.PhotoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaPreviewTest {
    private val dir = File(Environment.getExternalStorageDirectory(), "GoPlusCam")
    private lateinit var preview: MediaPreviewActivity
    private lateinit var controller: ActivityController<MediaPreviewActivity>

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StandInMediaStore::class.java, "media")
    }

    /**
     * position is the page shown first. The paths come back in the given order, so paths[position]
     * is that page's file.
     */
    private fun open(position: Int, vararg names: String): List<String> {
        val paths = names.map { File(dir, it).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }.path }
        val album = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediaPreviewActivity.start(album, paths.map { AlbumItem(it, it.endsWith(".mp4"), it, 0) }, position)
        // The preview is built from the intent that start() produced, so it gets exactly the
        // extras the album would pass.
        controller = Robolectric.buildActivity(MediaPreviewActivity::class.java, shadowOf(album).nextStartedActivity).setup()
        preview = controller.get()
        settle()
        return paths
    }

    private val toolbar get() = preview.findViewById<Toolbar>(R.id.toolbar)
    private val pager get() = preview.findViewById<ViewPager>(R.id.viewPagerView)

    private fun deleteShownFile() {
        toolbar.menu.performIdentifierAction(R.id.menu_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun titleFollowsThePage() {
        open(1, "a.jpg", "b.jpg", "c.jpg")
        // Titles are one-based: position 1 of three shows "2/3".
        assertEquals("2/3", toolbar.title)
        pager.currentItem = 2
        settle()
        assertEquals("3/3", toolbar.title)
    }

    @Test
    fun rotationKeepsTheList() {
        open(1, "a.jpg", "b.jpg", "c.jpg")
        // The controller is kept so the same activity can be recreated, as on rotation.
        preview = controller.recreate().get()
        settle()
        assertFalse(preview.isFinishing)
        assertEquals(3, pager.adapter!!.count)
    }

    @Test
    fun videoPagesShowThePlayIconAndDoNotZoom() {
        open(0, "a.mp4", "b.jpg")
        val video = pager.getChildAt(0)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.playIconView).visibility)
        assertFalse(video.findViewById<PhotoView>(R.id.coverView).canZoom())
        pager.currentItem = 1
        settle()
        // The pager may keep neighbouring pages as children, so the photo page is picked as the
        // only child without the play icon.
        val photo = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.findViewById<View>(R.id.playIconView).visibility == View.GONE }
        assertTrue(photo.findViewById<PhotoView>(R.id.coverView).canZoom())
    }

    @Test
    fun shareSendsTheShownFilesContentUri() {
        val paths = open(1, "a.jpg", "b.jpg")
        toolbar.menu.performIdentifierAction(R.id.menu_share, 0)
        val send = shadowOf(preview).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI is checked against the id the media store gives b.jpg's path.
        preview.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id"), "_data=?", arrayOf(paths[1]), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(MediaStore.Files.getContentUri("external", it.getLong(0)), uri)
        }
        // Viewing the same file must use the same URI and type.
        MediaStorage.view(preview, paths[1], false)
        val view = shadowOf(preview).nextStartedActivity
        assertEquals(uri to "image/*", view.data to view.type)
    }

    @Test
    fun deleteRemovesTheFileAndThePageAndClosesWhenNoneIsLeft() {
        val paths = open(1, "a.jpg", "b.jpg", "c.jpg")
        deleteShownFile()
        assertFalse(File(paths[1]).exists())
        assertTrue(File(paths[0]).exists() && File(paths[2]).exists())
        assertEquals("2/2", toolbar.title)
        assertEquals(2, pager.adapter!!.count)
        // After the middle page is deleted, the pager shows c.jpg. Exactly one cover carries a
        // Glide request as its tag.
        val loaded = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.coverView) }
            .filter { it.tag is com.bumptech.glide.request.Request }
        assertEquals(1, loaded.size)
        deleteShownFile()
        assertFalse(preview.isFinishing)
        deleteShownFile()
        // Deleting the last remaining page finishes the activity.
        assertTrue(preview.isFinishing)
    }
}
