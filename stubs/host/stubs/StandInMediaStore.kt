/*
 * Host stand-in for the phone's MediaStore, which Robolectric lacks: a ContentProvider that the
 * start example and the tests register for the authority "media". It answers from the files
 * really on the external storage: images (jpg, png) under .../images/..., videos (mp4, avi) under
 * .../video/..., any file under .../file; columns _id, _data and date_added (the file's time in
 * seconds); the selections "_data like ?" (a trailing % makes a prefix) and "_data=?", and the
 * order "date_added desc". It only reads.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import java.io.File

class StandInMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val extensions = when (uri.pathSegments.getOrNull(1)) {
            "images" -> setOf("jpg", "png")
            "video" -> setOf("mp4", "avi")
            else -> null
        }
        // The id is a file's place among all files, so every table gives a file the same id.
        var rows = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile }.sortedBy { it.path }
            .mapIndexed { index, file -> Row(index + 1L, file) }
            .filter { extensions == null || it.file.extension.lowercase() in extensions }
            .toList()
        val arg = selectionArgs?.firstOrNull()
        rows = when (selection?.replace(" ", "")) {
            null -> rows
            "_datalike?" -> rows.filter {
                if (arg!!.endsWith("%")) it.file.path.startsWith(arg.dropLast(1)) else it.file.path == arg
            }
            "_data=?" -> rows.filter { it.file.path == arg }
            else -> throw IllegalArgumentException("selection not supported: $selection")
        }
        when (sortOrder) {
            null -> {}
            "date_added desc" -> rows = rows.sortedByDescending { it.file.lastModified() }
            else -> throw IllegalArgumentException("order not supported: $sortOrder")
        }
        val columns = projection ?: arrayOf("_id", "_data", "date_added")
        return MatrixCursor(columns).apply {
            rows.forEach { row -> addRow(columns.map { row.value(it) }) }
        }
    }

    private class Row(val id: Long, val file: File) {
        fun value(column: String): Any = when (column) {
            "_id" -> id
            "_data" -> file.path
            "date_added" -> file.lastModified() / 1000
            else -> throw IllegalArgumentException("column not supported: $column")
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
