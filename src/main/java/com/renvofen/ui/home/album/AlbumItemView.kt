/*
 * Square grid cell that shows one album entry's cover through Glide and, in edit mode, a checkbox
 * for multi-select. Setting data draws the cover and check state, and setting checkView shows or
 * hides the checkbox. A tap flips a visible checkbox and then reports false to clickEventListener,
 * while a long press reports true; both pass the current data, so the owner decides what each
 * gesture means.
 */
package com.renvofen.ui.home.album

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView

import com.renvofen.jlcam.ui.media.PreviewItem
import com.renvofen.lton.R
import com.renvofen.ui.GlideApp

/**
　　* class description：展示图片视频的view
*/
class AlbumItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    var data: AlbumItem? = null
        set(value) {
            field = value
            // A null value is stored, but the cover and check state already on screen stay,
            // because this block is skipped.
            value?.run {
                val coverView = findViewById<ImageView>(com.pixstar.GPCamDemo.R.id.coverView)
                if (coverUrl == null) {
                    GlideApp.with(coverView.context).clear(coverView)
                } else {
                    // centerCrop fills the square cell by cropping the longer side of the image.
                    GlideApp.with(coverView.context).load(coverUrl).centerCrop().into(coverView)
                }
                val checkboxView = findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView)
                // The checkbox copies the item's select flag only when data is set, so later
                // changes to select show only after the next bind.
                checkboxView.isChecked = select
            }
        }

    //是否编辑模式
    var checkView: Boolean = false
        set(value) {
            field = value
            // The click handler in init reads this visibility to decide whether a tap flips the
            // checkbox.
            if (value) findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView).visibility = View.VISIBLE
            else findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView).visibility = View.GONE
        }

    /**
     * The first argument is true for a long press and false for a tap; the second is whatever item
     * is bound at that moment, possibly null.
     */
    var clickEventListener: ((Boolean, data: AlbumItem?) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_local_albumitem, this, true)
        setOnClickListener {
            // Only the checkbox display is flipped here; the item's select flag is left to the
            // listener.
            if ((findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView)).visibility == View.VISIBLE) {
                //执行checkbox选择任务
                findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView).isChecked =
                    !findViewById<CheckBox>(com.pixstar.GPCamDemo.R.id.checkboxView).isChecked
            }
            clickEventListener?.invoke(false, data)
        }
        setOnLongClickListener {
            clickEventListener?.invoke(true, data)
            // Returning true consumes the long press, so the normal click handler does not also
            // run.
            true
        }
    }

    // 以宽度为边长，保持正方形
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Children get the width spec for both dimensions, so in a 300px-wide cell the cover and
        // checkbox are measured within 300 by 300.
        measureChildren(widthMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(mWidth, mWidth)
    }

    data class AlbumItem(
        val coverUrl: String,
        val isVideo: Boolean,
        val filePath: String,
        val timestamp: Long
    ) : PreviewItem {
        /**
         * The preview cover and the preview URL both use the local file path, not coverUrl.
         */
        override val previewCoverUrl: String
            get() = filePath
        override val previewUrl: String
            get() = filePath
        override val isPreviewVideo: Boolean
            get() = isVideo

        /**
         * The adapter sets this to the bound position on each bind.
         */
        var itemPosition = 0
        /**
         * Selection flag, changed by the adapter's click handling and read by its getSelectItems.
         */
        var select = false
    }
}
