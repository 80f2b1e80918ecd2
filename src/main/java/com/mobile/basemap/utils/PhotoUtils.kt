/*
 * Writes a bitmap as a JPEG into the screenshot cache directory from FileUtil and returns its file
 * name and full path. It returns null when the bitmap is null or the file cannot be created or
 * written.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.graphics.Bitmap
import com.mobile.basemap.libs.FileUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object PhotoUtils {
    fun saveBitmapToFile(bm: Bitmap?, context: Context): Pair<String, String>? {
        bm ?: return null
        // A random UUID name keeps successive saves from overwriting each other.
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val fileDirectory: File = FileUtil.getScreenShotsCache(context)
        val imageFile = File(fileDirectory, fileName)
        return try {
            val out = FileOutputStream(imageFile)
            val written = bm.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            if (written) Pair(fileName, imageFile.path) else null
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
