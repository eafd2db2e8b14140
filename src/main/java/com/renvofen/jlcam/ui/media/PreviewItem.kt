package com.renvofen.jlcam.ui.media

/**
 * One page of the media preview.
 */
interface PreviewItem {
    val previewCoverUrl: String?
    val previewUrl: String
    val isPreviewVideo: Boolean
}
