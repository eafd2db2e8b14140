/*
 * Hosts the album screen, with a tab strip over a pager that holds one AlbumContentFragment for
 * videos and one for photos, plus a selection-mode toggle. Pressing the toggle flips its selected
 * state and forwards it to whichever AlbumChildPageActionDelegate registered through
 * onSetActionDelegate. It also shows the tools bar and hides the HomeActivity bottom navigation
 * while selection is on. A click on the tools bar asks that delegate to delete. Child pages can
 * drive the toggle through onSelectionModeAction, which just clicks the button.
 */
package com.renvofen.ui.home

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.pixstar.GPCamDemo.R
import com.renvofen.ui.BaseFragment
import com.renvofen.ui.TabLayout
import com.renvofen.ui.home.album.AlbumActionDelegate
import com.renvofen.ui.home.album.AlbumChildPageActionDelegate
import com.renvofen.ui.home.album.AlbumContentFragment

class AlbumFragment : BaseFragment(),AlbumActionDelegate {
    override fun layout(): Int {
        return com.renvofen.lton.R.layout.frg_album
    }

    /**
     * Set by a child page through onSetActionDelegate and null until then, so toggle and delete
     * clicks reach no page before that.
     */
    private var actionDelegate:AlbumChildPageActionDelegate? = null

    /**
     * Positions index both types and titles, with 0 for video and 1 for photo, so the two arrays
     * must stay the same length because getCount returns types.size.
     */
    class ViewPagerAdapter(fm: FragmentManager,private val context: Context):FragmentPagerAdapter(fm) {

        private val types = arrayOf(AlbumContentFragment.TYPE_VIDEO,AlbumContentFragment.TYPE_IMAGE)
        private val titles = arrayOf(com.renvofen.lton.R.string.video,com.renvofen.lton.R.string.photo)

        override fun getItem(position: Int): Fragment {
            return AlbumContentFragment.new(types[position])
        }

        override fun getCount(): Int {
            return types.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return context.getString(titles[position])
        }
    }

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<TabLayout>(R.id.tabLayoutView).apply {
            setTabs(com.renvofen.lton.R.string.video,com.renvofen.lton.R.string.photo)
        }.setupWithViewPager(requireView().findViewById(R.id.viewPager))

        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // childFragmentManager ties the page fragments to this fragment's lifecycle.
            adapter = ViewPagerAdapter(childFragmentManager,requireContext())
        }

        requireView().findViewById<ImageView>(R.id.btnSelectedModeView).setOnClickListener { v ->
            v.isSelected = !v.isSelected

            actionDelegate?.onSelectionModeAction(v.isSelected)

            requireView().findViewById<FrameLayout>(R.id.selectedToolsView).apply {
                visibility = if(v.isSelected) View.VISIBLE else View.GONE
            }

            (activity as? HomeActivity)?.setBottomNavDisplay(!v.isSelected)
        }

        requireView().findViewById<FrameLayout>(R.id.selectedToolsView).setOnClickListener {
            actionDelegate?.onDeleteAction()
        }
    }

    override fun onSetActionDelegate(actionDelegate: AlbumChildPageActionDelegate?) {
        this.actionDelegate = actionDelegate
    }

    override fun onSelectionModeActionEnable(enable: Boolean) {

    }

    override fun onSelectionModeAction(open: Boolean) {
        requireView().findViewById<ImageView>(R.id.btnSelectedModeView).performClick()
    }
}
