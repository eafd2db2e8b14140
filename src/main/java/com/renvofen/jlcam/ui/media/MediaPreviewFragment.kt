/*
 * Shows a delegate-supplied list of preview items in a ViewPager, keeps the toolbar title as
 * "page/total", and offers share and delete from the toolbar menu. setDataSourceDelegate must be
 * called before onViewInit, because the list and the starting index both come from the delegate.
 * hideMenu only takes effect if it is also called before onViewInit. Deleting removes the file
 * through the delegate and the entry from the same list the adapter holds, then calls onEmpty once
 * nothing is left. Subclasses can hook into menu setup and clicks through onMenuCreate and
 * onMenuItemClick.
 */
package com.renvofen.jlcam.ui.media

import android.support.v4.app.ShareCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu

import com.renvofen.lton.R
import com.renvofen.ui.BaseFragment
import com.renvofen.ui.media.DataSourceDelegate
import com.renvofen.ui.media.MediaPreviewPagerAdapter
import com.renvofen.ui.media.MediaStorage

open class MediaPreviewFragment : BaseFragment() {
    private var hideMenu = false

    /**
     * This is the same list object passed to the adapter, so removals in onDelete show up after
     * notifyDataSetChanged.
     */
    private lateinit var list: MutableList<PreviewItem>

    private lateinit var adapter: MediaPreviewPagerAdapter

    private lateinit var dataSourceDelegate: DataSourceDelegate

    /**
     * Looked up on every access through requireView, so it works only while the fragment's view
     * exists.
     */
    private val viewPagerView: ViewPager
        get() = requireView().findViewById(R.id.viewPagerView)

    private val toolbar: Toolbar
        get() = requireView().findViewById(R.id.toolbar)

    protected val currentItem: Int
        get() {
            return viewPagerView.currentItem
        }


    override fun layout() = R.layout.frg_media_preview


    fun setDataSourceDelegate(delegate: DataSourceDelegate) {
        this.dataSourceDelegate = delegate
    }

    override fun onViewInit() {
        super.onViewInit()
        // The cast requires the delegate to return a mutable list, because onDelete removes from
        // it.
        list = dataSourceDelegate.getMediaList() as MutableList<PreviewItem>

        adapter = MediaPreviewPagerAdapter(list) {
        }

        viewPagerView.adapter = adapter

        viewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                updatePageTitle(position)
            }
        })


        toolbar.inflateMenu(R.menu.menu_album)

        if (hideMenu) {
            toolbar.menu.setGroupVisible(0, false)
        }

        onMenuCreate(toolbar.menu)

        // onMenuItemClick runs straight away for every item, but delete reaches onDelete only
        // after the dialog is confirmed.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_share -> {
                    onMediaShare()
                }
                R.id.menu_delete -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage("删除该文件？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, { _, _ ->
                            onDelete()
                        }).show()

                }

            }
            onMenuItemClick(it.itemId)
            // Returning false reports the click as not consumed.
            false
        }

        viewPagerView.currentItem = dataSourceDelegate.getCurrentIndex()


        // Set directly so the title is shown even when onPageSelected does not fire for the
        // initial page.
        updatePageTitle(viewPagerView.currentItem)
    }

    protected open fun onMenuCreate(menu: Menu){

    }

    protected open fun onMenuItemClick(itemId: Int) {
    }

    fun hideMenu() {
        hideMenu = true
    }


    fun onMediaShare() {
        if (list.isEmpty()) return

        // Share always uses the page currently shown; MediaStorage turns its previewUrl into the
        // Uri put in the intent.
        val mediaItem = list[viewPagerView.currentItem]

        val mediaFile = mediaItem.previewUrl

        val uri = MediaStorage.getUri(requireContext(), mediaFile)

        val mimeType = if (mediaItem.isPreviewVideo) "video/*" else "image/*"


        val shareIntent = ShareCompat.IntentBuilder.from(requireActivity())
            .setType(mimeType)
            .setStream(uri)
            .intent

        startActivity(shareIntent)
    }

    fun onDelete() {
        if (list.isNotEmpty()) {
            // The path is read before removeAt, because after removal this index points at a
            // different item.
            val mediaFile = list[viewPagerView.currentItem].previewUrl
            dataSourceDelegate.deleteMedia(mediaFile)

            list.removeAt(viewPagerView.currentItem)

            adapter.notifyDataSetChanged()


            if (list.isEmpty()) {
                dataSourceDelegate.onEmpty()
            } else {
                // The title is recomputed from whatever index the pager holds after the refresh.
                updatePageTitle(viewPagerView.currentItem)
            }
        }
    }

    private fun updatePageTitle(position: Int) {
        if (list.isEmpty()) {
            toolbar.title = ""
        } else {
            // Shown as 1-based: position 2 with 5 items gives "3/5", and a negative position is
            // shown as 1.
            toolbar.title = "${position.coerceAtLeast(0) + 1}/${list.size}"
        }
    }


}
