/*
 * Full-screen preview screen that hosts a MediaPreviewFragment and gives it media through a
 * DataSourceDelegate. The list and start index live in the companion object and must be filled by
 * start before the activity launches, so they survive recreation but not a final destroy. The
 * delegate reads that shared state, deletes files through MediaStorage and finishes the activity
 * when the fragment reports that nothing is left.
 */
package com.renvofen.ui.home.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.renvofen.jlcam.ui.media.MediaPreviewFragment
import com.renvofen.jlcam.ui.media.PreviewItem
import com.renvofen.lton.R
import com.renvofen.ui.media.DataSourceDelegate
import com.renvofen.ui.media.MediaStorage

class MediaPreviewActivity : AppCompatActivity() {

    companion object {
        private var mediaList: MutableList<PreviewItem>? = null
        private var which = 0
        fun start(context: Context, list: List<PreviewItem>, position: Int) {
            // A new copy is made, so later changes to the caller's list do not reach the preview;
            // each call replaces the previous list and index.
            mediaList = mutableListOf()
            mediaList?.addAll(list)
            which = position
            context.startActivity(Intent(context, MediaPreviewActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once destroyed, getMediaList returns an empty list; a configuration change keeps the
        // list for the recreated activity.
        if (!isChangingConfigurations) {
            mediaList?.clear()
            mediaList = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_preview)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor can only be set from API 21, so older devices keep the theme's color.
            window.statusBarColor = Color.BLACK
        }
        // After a recreation the restored fragment is reused, so it gets the delegate too.
        val mediaPreviewFragment = (supportFragmentManager.findFragmentById(R.id.fragmentHostView)
                as? MediaPreviewFragment) ?: MediaPreviewFragment()
        mediaPreviewFragment.setDataSourceDelegate(dataSourceDelegate)
        supportFragmentManager.beginTransaction().replace(R.id.fragmentHostView, mediaPreviewFragment)
            .commit()
    }

    /**
     * Although it is declared after onCreate, this property is set during construction, so it
     * already exists when onCreate hands it to the fragment.
     */
    private val dataSourceDelegate = object : DataSourceDelegate {
        override fun getMediaList(): List<PreviewItem> {
            return mediaList ?: emptyList()
        }

        override fun deleteMedia(url: String) {
            // Only the file is deleted; mediaList itself is left unchanged.
            MediaStorage.deleteMediaFile(applicationContext, arrayOf(url))
        }

        override fun getCurrentIndex(): Int {
            // Returns the position passed to start, not the item the user has moved to since.
            return which
        }

        override fun onEmpty() {
            finish()
        }
    }
}
