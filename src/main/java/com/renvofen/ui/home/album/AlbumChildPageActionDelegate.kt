/*
 * Page-side actions that the host forwards to whichever album page is currently registered.
 */
package com.renvofen.ui.home.album

interface AlbumChildPageActionDelegate {
    fun onSelectionModeAction(open: Boolean)
    fun onSelectAllItemsAction(select: Boolean)
    fun onDeleteAction()
    fun onShareAction()
    fun onDownloadAction()
}
