/*
 * Host callbacks through which album pages register themselves and open or close selection mode.
 */
package com.renvofen.ui.home.album

interface AlbumActionDelegate {
    fun onSetActionDelegate(actionDelegate: AlbumChildPageActionDelegate?)
    fun onSelectionModeActionEnable(enable: Boolean)
    fun onSelectionModeAction(open: Boolean)
}
