/*
 * Extension loaders for ImageView through the generated GlideApp. A null url clears the view's
 * current request; otherwise the image is center-cropped into the view.
 */
package com.renvofen.ui

import android.net.Uri
import android.widget.ImageView

fun ImageView.loadImage(url: String?) {
    if (url == null) GlideApp.with(context).clear(this)
    else GlideApp.with(context).load(url).centerCrop().into(this)
}

/**
 * Parses the string into a Uri before loading.
 */
fun ImageView.loadImageFormMjegAvi(url: String?) {
    if (url == null) GlideApp.with(context).clear(this)
    else GlideApp.with(context).load(Uri.parse(url)).centerCrop().into(this)
}

fun ImageView.loadImageDontAnimate(url: String?) {
    if (url == null) GlideApp.with(context).clear(this)
    else GlideApp.with(context)
            .load(url)
            .centerCrop()
            .dontAnimate()
            .into(this)
}
