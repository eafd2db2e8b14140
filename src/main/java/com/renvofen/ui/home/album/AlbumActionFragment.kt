/*
 * Base album page that finds its host delegate, trying the activity first and then the parent
 * fragment, and registers itself with that host as the current page whenever it becomes visible.
 * Detaching clears the registration on the host and drops the reference. The action callbacks are
 * empty, so subclasses override only the actions they handle.
 */
package com.renvofen.ui.home.album

import android.content.Context

import com.renvofen.ui.ViewPagerFragment

abstract class AlbumActionFragment : ViewPagerFragment(), AlbumChildPageActionDelegate {
    protected var actionDelegate: AlbumActionDelegate? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionDelegate = context as? AlbumActionDelegate
        if (actionDelegate == null) {
            actionDelegate = parentFragment as? AlbumActionDelegate
        }
        // The visibility hint may be set before attachment, when no delegate exists yet, so a page
        // that is already visible registers here.
        if (isVisibleToUser) {
            actionDelegate?.onSetActionDelegate(this)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            actionDelegate?.onSetActionDelegate(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        actionDelegate?.onSetActionDelegate(null)
        actionDelegate = null
    }

    override fun onSelectionModeAction(open: Boolean) {}
    override fun onSelectAllItemsAction(select: Boolean) {}
    override fun onDeleteAction() {}
    override fun onShareAction() {}
    override fun onDownloadAction() {}
}
