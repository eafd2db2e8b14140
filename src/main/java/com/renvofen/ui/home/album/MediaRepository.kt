/*
 * Loads image or video entries from the device media store on the IO dispatcher, newest first,
 * optionally limited to files whose stored path starts with a prefix. Both public getters pick a
 * content URI and pass it to one private query, which reads each row into Media; the caller's
 * mapping is then applied to every entry.
 */
package com.renvofen.ui.home.album

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaRepository(context: Context, private val path: String = "") {

    private val appContext: Context = context.applicationContext

    suspend fun <T> getImage(map: (Media) -> T): List<T> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return query(uri, map)
    }

    suspend fun <T> getVideo(map: (Media) -> T): List<T> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return query(uri, map)
    }

    private suspend fun <T> query(uri: Uri, map: (Media) -> T): List<T> {
        return withContext(Dispatchers.IO) { query(uri).map(map) }
    }

    private fun query(uri: Uri): List<Media> {

        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED)

        // The flag comes only from comparing against the video URI, so every row from any other
        // URI is marked as an image.
        val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // An empty path means no filter; a path of /sdcard/DCIM gives the argument /sdcard/DCIM%,
        // matching any stored path starting with that text, subfolders included.
        val where = if (path.isEmpty()) null else MediaStore.Images.Media.DATA + " like ?"

        val args = if (path.isEmpty()) null else arrayOf("$path%")

        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc"

        val contentResolver = appContext.contentResolver

        // A null cursor yields an empty list rather than an error.
        val cursor = contentResolver.query(
                uri,
                projection,
                where,
                args,
                sortOrder
        ) ?: return emptyList()

        val list = mutableListOf<Media>()

        // Read errors are ignored; whatever was read so far is returned
        try {
            cursor.use {
                while (it.moveToNext()) {
                    val localFile = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
                    val date = it.getLong(it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))

                    list.add(Media(localFile, date, isVideo))
                }
            }
        } catch (e: Exception) {
        }

        return list
    }

    data class Media(val path: String, val date: Long, val isVideo: Boolean)
}
