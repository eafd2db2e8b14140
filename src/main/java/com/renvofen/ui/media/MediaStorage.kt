/*
 * Keeps one album folder under the public DCIM directory, created when the object first
 * initializes, with rootDir set only if that worked; name helpers build files inside it. Other
 * helpers turn a path into a URI for a viewer intent, using a media store content URI from Android
 * N on and a file URI before, and deletions are followed by a media scan.
 */
package com.renvofen.ui.media

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File

object MediaStorage {

    private const val LOCAL_ALBUM_DIR = "JLWifiCamera"

    private const val OLD_LOCAL_ALBUM_DIR = "JLWifiCamera"

    /**
     * Stays null if the directory could not be created; getPath then returns "", exists returns
     * false and createMediaFile and getMediaFile throw.
     */
    private var rootDir: String? = null

    init {
        checkRootDir()
    }

    fun getPath(): String {
        return rootDir ?: ""
    }

    /**
     * Looks up the row whose DATA column equals path exactly and builds its content URI from the
     * _ID; no match or any query failure gives null, and the cursor is closed in every case.
     */
    private fun getUri(cr: ContentResolver, path: String): Uri? {
        var cursor: Cursor? = null

        try {

            cursor = cr.query(MediaStore.Files.getContentUri("external"),
                    arrayOf(MediaStore.Files.FileColumns._ID),
                    MediaStore.Files.FileColumns.DATA + "=?",
                    arrayOf(path),
                    null
            )
            return if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                MediaStore.Files.getContentUri("external", id.toLong())
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
    }

    fun getUri(context: Context, path: String): Uri? {
        // From Android N a file URI handed to another app is refused, so the media store is asked
        // for a content URI, which may be null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri(context.contentResolver, path)
        } else {
            Uri.fromFile(File(path))
        }
    }

    fun view(context: Context, path: String, isVideo: Boolean) {
        // If the lookup finds no row, uri is null and the intent carries only the MIME type.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri(context.contentResolver, path)
        } else {
            Uri.fromFile(File(path))
        }

        val i = Intent(Intent.ACTION_VIEW)
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // setData alone would clear the type, so both are set together.
        i.setDataAndType(uri, if (isVideo) "video/*" else "image/*")
        context.startActivity(i)
    }

    fun scan(context: Context, files: Array<String>) {
        // scan files
        MediaScannerConnection.scanFile(context, files, null, null)
    }

    private fun checkRootDir() {
        if (rootDir == null) {
            // create album path
            @Suppress("DEPRECATION") val externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

            val albumDir = File(externalDir, LOCAL_ALBUM_DIR)


            // If the folder is missing and mkdirs fails, rootDir stays null; checkRootDir runs
            // only from init, so nothing retries.
            if (!albumDir.exists()) {
                if (albumDir.mkdirs()) {
                    rootDir = albumDir.absolutePath
                }
            } else {
                rootDir = albumDir.absolutePath
            }
        }
    }

    fun getMediaFile(name: String): String {
        // Unlike createMediaFile, name is used as given, without stripping directories; like it,
        // this throws when the album directory could not be created.
        return "${rootDir ?: throw IllegalArgumentException("rootDir == null")}/$name"
    }

    fun exists(name: String): Boolean {
        return rootDir?.let { File(it, getFileName(name)).exists() } ?: false
    }

    fun createMediaFile(name: String): File {

        if (rootDir == null) {
            throw IllegalArgumentException("rootDir == null")
        }

        return File(this.rootDir, getFileName(name))
    }

    fun deleteMediaFile(context: Context, paths: Array<String>) {
        for (path in paths) {
            File(path).delete()
        }
        // Scanning the deleted paths lets the media store drop entries whose files are gone; a
        // failed delete is ignored and still scanned.
        scan(context, paths)
    }

    private fun getFileName(name: String): String {
        // Keeps the text after the last separator: a/b/c.jpg gives c.jpg, and a name with no
        // separator gives index 0, the whole name.
        val index = name.lastIndexOf(File.separatorChar) + 1
        return name.substring(index)
    }

    /**
     * Listener contract for reporting one added file path or a batch of deleted paths.
     */
    interface MediaDataChangeEvent {
        fun onMediaFileAdd(path: String)
        fun onMediaFileDelete(paths: Array<String>)
    }
}
