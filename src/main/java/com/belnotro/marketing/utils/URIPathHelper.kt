package com.belnotro.marketing.utils

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a picked image's URI into a file path that can be decoded and uploaded. A content URI is
 * copied into the app's cache folder, as its data may not lie in a readable file of its own.
 */
class URIPathHelper {

    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file.path
    }
}
