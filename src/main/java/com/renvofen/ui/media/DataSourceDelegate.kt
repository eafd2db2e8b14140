/*
 * Declares what a host supplies: the current position, the preview item list, an empty-data hook
 * and deletion by URL.
 */
package com.renvofen.ui.media

import com.renvofen.jlcam.ui.media.PreviewItem

interface DataSourceDelegate {

    /**
     * 当前项的索引
     */
    fun getCurrentIndex(): Int

    /**
     * 媒体文件数据列表
     */
    fun getMediaList(): List<PreviewItem>

    /**
     * 空数据处理
     */
    fun onEmpty()

    /**
     * 删除媒体文件
     */
    fun deleteMedia(url: String)
}
