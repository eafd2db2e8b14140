/*
 * Loads camera media on the IO dispatcher and hands the list to a callback. loadMediaList launches
 * a coroutine in this scope, builds a MediaRepository for the path inside Dispatchers.IO, maps
 * each entry to an AlbumItem, and then calls the callback with the result. release calls cancelJob
 * on the scope, and the fragment calls release from onDestroy.
 */
package com.renvofen.ui.home.album

import android.content.Context

import com.renvofen.a.NiceCoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumContentViewModel : NiceCoroutineScope(Dispatchers.Main) {
    fun release() {
        cancelJob()
    }

    fun loadMediaList(
        context: Context,
        path: String,
        type: Int,
        result: (List<AlbumItemView.AlbumItem>) -> Unit
    ) {
        // Only the application context is captured by the coroutine, so the caller's context is
        // not held while loading.
        val cx = context.applicationContext
        launch {
            val list = withContext(Dispatchers.IO) {
                MediaRepository(cx, path)
                    .run {
                        // Only TYPE_IMAGE selects images; every other type reads videos.
                        if (type == AlbumContentFragment.TYPE_IMAGE) {
                            getImage {
                                AlbumItemView.AlbumItem(
                                    it.path,
                                    it.isVideo,
                                    it.path,
                                    it.date
                                )
                            }
                        } else {
                            getVideo {
                                AlbumItemView.AlbumItem(
                                    it.path,
                                    it.isVideo,
                                    it.path,
                                    it.date
                                )
                            }
                        }
                    }
            }
            result(list)
        }.invokeOnCompletion {
            // Failed or cancelled loads report an empty list
            if (it != null) {
                result(listOf())
            }
        }
    }
}
