/*
 * Pages through a fixed list of preview items, inflating one layout per page with a photo view and
 * a play icon shown only for videos. Pages are created without images; the cover is loaded in
 * setPrimaryItem for whichever page becomes primary, and every page click goes to the single
 * onClickEvent callback.
 */
package com.renvofen.ui.media

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pixstar.GPCamDemo.R
import com.renvofen.jlcam.ui.media.PreviewItem
import com.renvofen.ui.GlideApp

import uk.co.senab.photoview.PhotoView

class MediaPreviewPagerAdapter(
        val list: List<PreviewItem>,
        private val onClickEvent: () -> Unit
) : PagerAdapter() {

    /**
     * The primary page; starts null so the first setPrimaryItem call always loads an image.
     */
    private var currentItem: Any? = null

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are keyed by the root view that instantiateItem returns, so comparing view and key
        // object is enough.
        return view == obj
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, itemObject: Any) {
        container.removeView(itemObject as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        // The pager calls setPrimaryItem repeatedly for the same page, so loading only on a change
        // avoids restarting the image request. Pages rebuilt by notifyDataSetChanged are new
        // objects, so they load even at the same position.
        if (currentItem !== obj) {

            lazyLoad(obj as View, position)

            currentItem = obj
        }
    }

    private fun lazyLoad(container: View, position: Int) {
        val previewItem = list[position]

        val coverView = container.findViewById<PhotoView>(R.id.coverView)

        val previewCoverUrl = previewItem.previewCoverUrl
        if (previewCoverUrl == null) {
            // Without a cover URL the view is cleared, which also cancels any request Glide still
            // holds for it.
            GlideApp.with(coverView.context).clear(coverView)
        } else {
            GlideApp.with(coverView.context)
                    .load(previewCoverUrl)
                    .centerCrop()
                    .dontAnimate()
                    .into(coverView)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val previewItem = list[position]

        val view = View.inflate(container.context, com.renvofen.lton.R.layout.view_album_preview_item, null)

        val coverView = view.findViewById<PhotoView>(R.id.coverView)

        // Zoom is turned off for video items; image items can be pinch-zoomed.
        coverView.setZoomable(!previewItem.isPreviewVideo)

        container.addView(view)

        view.findViewById<ImageView>(R.id.playIconView).visibility = if (previewItem.isPreviewVideo) View.VISIBLE else View.GONE

        view.isClickable = true

        coverView.setOnClickListener(clickListener)

        return view
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys and
        // re-instantiates them all.
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Though declared after instantiateItem, it is initialized at construction, before any page
     * exists; one listener is shared by all pages.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { onClickEvent() }
}
