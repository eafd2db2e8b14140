/*
 * Feeds AlbumItem entries to a RecyclerView of AlbumItemView cells and runs a two-mode selection
 * scheme. In normal mode a tap passes the item to clickEvent with false for preview. A long press
 * marks the item, passes it with true and switches to select mode, where taps flip each item's
 * select flag. All bound cells share one internal listener, and any change to the mode or the data
 * redraws the whole list.
 */
package com.renvofen.ui.home.album

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
　　* class description：相册数据列表的适配器
*/
class AlbumListAdapter(clickEvent: (Boolean, AlbumItemView.AlbumItem?) -> Unit) :
    RecyclerView.Adapter<AlbumListAdapter.ViewHolder>() {

    val data = ArrayList<AlbumItemView.AlbumItem>()

    var selectView: Boolean = false
        set(value) {
            // The list is redrawn only on a real change, but leaving select mode clears every flag
            // even when the mode was already off.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
            if (!value) {
                data.forEach { it.select = false }
            }

        }

    /**
     * The checks run in order, so a long press that enters select mode is not also handled as a
     * select-mode tap; a long press while already selecting does nothing.
     */
    private val clickEventListener: (Boolean, AlbumItemView.AlbumItem?) -> Unit = { longClick, item ->
        if (longClick && !selectView) {
            //执行选中的任务
            item?.run {
                select = true
                clickEvent.invoke(true, item)
            }
            selectView = true
        }
        if (!longClick && selectView) {
            //显示的是选择编辑的view
            item?.run { select = !select }
        }

        if (!longClick && !selectView) {
            //执行预览的任务
            item?.run { clickEvent.invoke(false, item) }
        }
    }

    /**
     * Every entry whose filePath is in paths is removed; when nothing matches, the list is not
     * redrawn.
     */
    fun removeItem(paths: Array<String>) {
        val removed = data.filter {
            paths.contains(it.filePath)
        }
        if (removed.isNotEmpty()) {
            data.removeAll(removed)
            notifyDataSetChanged()
        }
    }

    fun selectAll(select: Boolean) {
        // Has no effect outside select mode.
        if (!selectView) return
        data.forEach {
            it.select = select
        }
        notifyDataSetChanged()
    }

    fun submitList(list: List<AlbumItemView.AlbumItem>) {
        // Appends to the current entries rather than replacing them.
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun getSelectItems(): List<AlbumItemView.AlbumItem> =
        data.filter { it.select }


    class ViewHolder(context: Context) :
        RecyclerView.ViewHolder(AlbumItemView(context)) {
        val view = itemView as AlbumItemView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.checkView = selectView
        data[position].run {
            // itemPosition is refreshed only on bind, so after a removal it follows the new order
            // once the cell is bound again.
            itemPosition = position
            holder.view.data = this
        }
        holder.view.clickEventListener = clickEventListener
    }
}
