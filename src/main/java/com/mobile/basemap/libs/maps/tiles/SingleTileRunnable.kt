/*
 * Downloads one tile image over HTTP using the stored token, decodes it into a Bitmap and hands
 * the result to the provider together with the cancel flag. onTileDownloadComplete is called on
 * every run, with a null bitmap when the request was canceled beforehand, the URL is null or an
 * IOException occurs.
 */
package com.mobile.basemap.libs.maps.tiles

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.libs.HttpFactory
import com.mobile.basemap.libs.maps.ISingleTileProvider
import com.mobile.basemap.utils.LogUtil
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL

class SingleTileRunnable(private val tileProvider: ISingleTileProvider)
    : Runnable {
    @Volatile
    private var canceled: Boolean = false
    @Volatile
    private var worker: Thread? = null

    override fun run() {
        worker = Thread.currentThread()
        try {
            val downloadedBitmap = downloadImage(tileProvider.getTileUrl())
            tileProvider.onTileDownloadComplete(downloadedBitmap,canceled)
        } finally {
            synchronized(this) { worker = null }
            Thread.interrupted()
        }
    }

    private fun downloadImage(imageURL: String?): Bitmap? {

        var bitmap: Bitmap? = null

        // The flag is checked only here, before a connection opens. Cancelling later does not stop
        // the download, but run still reports the flag as true.
        if (canceled) {
            LogUtil.d("SingleTileRunnable: skipped downloading, request was canceled!")
            return null
        }

        if (imageURL == null) {
            LogUtil.d("SingleTileRunnable: skipped downloading, invalid url!")
            return null
        }
        try {

            // The !! throws a NullPointerException when getConnection returns null; that is not an
            // IOException, so this catch does not handle it.
            val conn = HttpFactory.getConnection(URL(imageURL), BasemapLibs.getToken())!!
            val inputStream = conn.inputStream
            val imageStream = BufferedInputStream(inputStream)
            // decodeStream returns null when the data cannot be decoded, and that null is passed
            // on unchanged.
            bitmap = BitmapFactory.decodeStream(imageStream)

            imageStream.close()
            inputStream.close()
        } catch (ex: IOException) {
            LogUtil.e("SingleTileProvider Error getting the image from server : " + ex.message)
        }
        return bitmap
    }

    fun cancelRequest() {
        LogUtil.d("SingleTileRunnable: Request canceled!")
        canceled = true
        synchronized(this) { worker?.interrupt() }
    }
}
