/*
 * Shows one type of camera media, images or videos, in a list and lets the user open, select and
 * delete items. onViewInit creates the view model and adapter, attaches the list with its spacing,
 * and then starts the load; the loaded list is submitted to the adapter. Selection-mode and delete
 * actions arrive from the host through the inherited delegate methods and are applied to the
 * adapter's selection flag and items. Deleting also removes the files from storage and then closes
 * selection mode through the host.
 */
package com.renvofen.ui.home.album

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.TypedValue

import com.renvofen.ui.SpaceLineItemDecoration
import com.renvofen.ui.media.MediaStorage

import tortenia.com.GPCamDemo.FileViewController
import tortenia.com.GPCamLib.CamWrapper

import kotlin.jvm.JvmStatic

/**
 * 展示相机文件view
 */
class AlbumContentFragment : AlbumActionFragment() {
    /**
     * Set in onViewInit; the click callback and the delete action read its data and its selected
     * items.
     */
    private lateinit var adapter: AlbumListAdapter
    // Kept in the arguments, which survive the fragment's recreation.
    private val mediaType: Int
        get() = arguments?.getInt("mediaType") ?: 0
    lateinit var viewModel: AlbumContentViewModel

    override fun layout() = com.renvofen.lton.R.layout.frg_album_content
    override fun onViewInit() {
        super.onViewInit()
        viewModel = AlbumContentViewModel()
        // Taps in selection mode only select. Videos open in the player activity, and images open
        // the preview with the full list and the item position.
        adapter = AlbumListAdapter { selectViewMode, album ->
            if (!selectViewMode && album != null) {
                if (album.isVideo) {
                    playVideoForSys(album.filePath)
                } else {
                    MediaPreviewActivity.start(requireContext(), adapter.data, album.itemPosition)
                }
            } else if (selectViewMode) {
                // A long press has selected the item and opened selection mode here; the host
                // shows the tools bar and hides the bottom navigation for it.
                actionDelegate?.onSelectionModeAction(true)
            }
        }
        // Item spacing is 5dp, converted to pixels for the current screen density.
        requireView().findViewById<RecyclerView>(com.pixstar.GPCamDemo.R.id.recyclerView).apply {
            adapter = this@AlbumContentFragment.adapter
        }.addItemDecoration(
            SpaceLineItemDecoration(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    requireContext().resources.displayMetrics
                ).toInt()
            )
        )
        viewModel.loadMediaList(requireContext(), CamWrapper.getMediaPath(), mediaType) {
            adapter.submitList(it)
            println("==============list:${it.size}")
        }
    }

    override fun onSelectionModeAction(open: Boolean) {
        super.onSelectionModeAction(open)
        adapter.selectView = open
    }

    /**
     * Works on whatever items the adapter reports as selected; with none selected, the path array
     * is empty.
     */
    override fun onDeleteAction() {
        super.onDeleteAction()
        // The paths are collected once, so the same array drives both the storage deletion and the
        // removal of the matching adapter items.
        val deleteArr = adapter.getSelectItems().map { it.filePath }.toTypedArray()
        MediaStorage.deleteMediaFile(requireContext().applicationContext, deleteArr)
        adapter.removeItem(deleteArr)
        actionDelegate?.onSelectionModeAction(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 一定要判断viewModel不然不会恢复的话就崩了
        if (::viewModel.isInitialized)
            viewModel.release()
    }

    /**
     * Opens the file in FileViewController, passing the path under the "FileURL" extra.
     */
    fun playVideoForSys(path: String){
        val i = Intent(context, FileViewController::class.java)
        val b = Bundle()
        b.putString("FileURL", path)
        i.putExtras(b)
        startActivity(i)

    }

    companion object {
        @JvmStatic
        fun new(type: Int): AlbumContentFragment {
            val fragment = AlbumContentFragment()
            fragment.arguments = Bundle().apply { putInt("mediaType", type) }
            return fragment
        }

        /**
         * Values for the type argument; the view model checks only TYPE_IMAGE, so TYPE_VIDEO, the
         * 0 default and any other value all load videos.
         */
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
