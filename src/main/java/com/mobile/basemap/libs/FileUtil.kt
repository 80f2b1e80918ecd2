/*
 * Manages the app's on-disk storage. It finds, and creates when missing, cache directories in
 * app-private internal storage and app-specific external storage, reports free and total space,
 * and reads and writes style, sprite and text files. Its largest path imports an offline cache:
 * unzipCacheFile extracts an archive into a per-cache-id folder, passes nested shapefile archives
 * to unzipShapeFile, and for vector caches groups tiles per layer and loads them into an .mbtiles
 * database through generateMBTiles. Failures in that path are reported through the shared
 * lastCacheError, which is reset at the start of each import, so callers should read it right
 * after a null result.
 */
package com.mobile.basemap.libs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.icu.text.DecimalFormat
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import com.mobile.basemap.db.MBTileHelper
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.LogUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.math.pow
import org.apache.commons.io.FileUtils

/**
 * This class assists in accessing the File system.
 */
object FileUtil {

    /**
     * The slashes around each name are normalized away when the name is joined as the child in
     * File(parent, child). Thumbnails, screenshots and kml live under the external app root; maps,
     * styles, marker types and gear drops live under internal filesDir.
     */
    private const val THUMBNAIL_DIR: String = "/Thumbnails/"
    private const val APP_ROOT_DIR: String = "/BaseMap/"
    private const val SCREEN_SHOTS_CACHE_DIR: String = "/screenshots/"

    private const val MAPS_CACHE_DIR: String = "/maps/"
    private const val KML_CACHE_DIR: String = "/kml/"

    private const val STYLES_CACHE_DIR: String = "/styles/"

    private const val MARKER_TYPE_CACHE: String = "/markerTypes/"
    private const val GEAR_DROP_CACHE: String = "/gearDrops/"
    private const val SHP_CACHE_DIR: String = "/shp/"

    /**
     * Set when an unzip operation has been canceled.
     */
    var unzipCanceled: Boolean = false

    /**
     * Holds the reason for the most recent failure of unzipCacheFile or generateMBTiles, or null
     * after a clean import. JvmStatic lets Java callers read it as a static member of FileUtil.
     */
    @JvmStatic
    var lastCacheError: String? = null
    /**
     * Returns the root directory for the app. This is where the app stores all the files
     * accessible to the user.
     */
    fun getRootSdCardCache(context: Context): File {
        // mkdir creates only the last path level. This works because the parent returned by
        // getExternalFilesDir already exists when it is non-null.
        var dir = File(context.getExternalFilesDir(null), APP_ROOT_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Returns the old root directory for the app. This is where the app used to store the users files.
     */
    private fun getRootSdCardCacheOld(): File {
        // Points at the shared external storage root rather than an app-specific folder. It is
        // used only to locate the older screenshots folder.
        var dir = File(Environment.getExternalStorageDirectory(), APP_ROOT_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Provides the directory that caches the overall map snapshot thumbnails.
     */
    fun getThumbnailCacheDir(context: Context): File {
        // The root is resolved first so that its folder exists before mkdir creates this single
        // child level.
        var dir = File(getRootSdCardCache(context), THUMBNAIL_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        // Runs on every lookup. saveNoMediaFile writes the marker only when it is absent, so
        // repeated calls leave the file unchanged.
        saveNoMediaFile(dir)
        return dir
    }

    /**
     * Thumbnails get their .nomedia marker inside getThumbnailCacheDir. This method adds the same
     * marker to the screenshots folder, whose getter does not write it.
     */
    fun setNoMediaToDirectories(context: Context) {
        val screenshots = getScreenShotsCache(context)
        saveNoMediaFile(screenshots)
    }

    /**
     * Returns the root directory for storing all the maps that are cached for offline use.
     */
    fun getMapsCacheDir(context: Context): File {
        // Internal filesDir is private to the app. Offline tiles, shapefiles and the .mbtiles
        // databases built by generateMBTiles all live below this folder.
        var dir = File(context.filesDir, MAPS_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Returns the directory for storing all the styles that are cached for offline use.
     */
    fun getStylesCacheDir(context: Context): File {
        var dir = File(context.filesDir, STYLES_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Returns the directory for storing all the marker images that are cached for offline use.
     */
    fun getMarkerTypeCache(context: Context): File {
        var dir = File(context.filesDir, MARKER_TYPE_CACHE)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Returns the directory for storing all the GearDrop images that are cached for offline use.
     */
    fun getGearDropCache(context: Context): File {
        var dir = File(context.filesDir, GEAR_DROP_CACHE)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Tests if a file exists at a given file path.
     */
    fun localFileExists(path: String): Boolean {
        // Returns false for a missing path. It returns true for directories as well as for regular
        // files.
        return File(path).exists()
    }

    /**
     * Provides the directory to cache the overall map screenshots.
     */
    fun getScreenShotsCache(context: Context): File {
        var dir = File(getRootSdCardCache(context), SCREEN_SHOTS_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Provides the old directory to find all the screenshots the app has taken.
     */
    fun getScreenShotsCacheOld(): File {
        var dir = File(getRootSdCardCacheOld(), SCREEN_SHOTS_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }


    /**
     * Returns the directory for storing all the shapefiles that are cached for offline use.
     */
    fun getShapesCacheDir(context: Context): File {
        // Nested under the maps folder. getMapsCacheDir runs first, so the parent exists before
        // mkdir creates the "shp" level.
        var dir = File(getMapsCacheDir(context), SHP_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    fun getKmlDir(context: Context): File {
        var dir = File(getRootSdCardCache(context), KML_CACHE_DIR)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    private fun saveNoMediaFile(myDir: File) {
        // An empty file named .nomedia is the Android convention that tells the media scanner to
        // skip this folder, so cached images stay out of gallery apps.
        val file = File(myDir, ".nomedia")
        if (!file.exists()) {
            try {
                val writer = FileWriter(file)
                writer.append("")
                writer.flush()
                writer.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the available storage for the map cache as a pre-formatted string.
     */
    fun getAvailableMapsCacheStorageForHuman(context: Context): String? {
        // Free space is the block size times the blocks available to the app. For example,
        // 4096-byte blocks × 1000 = 4,096,000 bytes, which bytesToHuman formats as "3.91 MB".
        var iPath: StatFs = StatFs(context.filesDir.absolutePath)
        return bytesToHuman(iPath.blockSizeLong * iPath.availableBlocksLong)
    }

    /**
     * Returns the available storage for the map cache in bytes.
     */
    fun getAvailableMapsCacheStorage(context: Context): Long {
        var iPath: StatFs = StatFs(context.filesDir.absolutePath)
        return iPath.blockSizeLong * iPath.availableBlocksLong
    }

    /**
     * Returns the device's data directory capacity as a pre-formatted string.
     */
    fun getTotalInternalMemorySize(): String? {
        // Uses the total block count instead of available blocks, so this reports capacity, not
        // free space.
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize: Long = stat.blockSizeLong
        val totalBlocks: Long = stat.blockCountLong
        return bytesToHuman(blockSize * totalBlocks)
    }

    /**
     * Returns the device's data directory capacity in bytes
     */
    fun getTotalInternalMemorySizeAsLong(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize: Long = stat.blockSizeLong
        val totalBlocks: Long = stat.blockCountLong
        return blockSize * totalBlocks
    }

    /**
     * Picks the largest power-of-1024 unit that does not exceed size and divides by it. For
     * example, 1536 falls in [1024, 1048576) and becomes 1536 / 1024 = 1.5, formatted as "1.50
     * KB". A Long never reaches 1024^7, so the last branch always returns a string.
     */
    fun bytesToHuman(size: Long): String? {
        val Kb: Long = (1 * 1024).toLong()
        val Mb: Long = Kb * 1024
        val Gb = Mb * 1024
        val Tb = Gb * 1024
        val Pb = Tb * 1024
        val Eb = Pb * 1024
        if (size < Kb) return floatForm(size.toDouble()) + " byte"
        if (size >= Kb && size < Mb) return floatForm(size.toDouble() / Kb) + " KB"
        if (size >= Mb && size < Gb) return floatForm(size.toDouble() / Mb) + " MB"
        if (size >= Gb && size < Tb) return floatForm(size.toDouble() / Gb) + " GB"
        if (size >= Tb && size < Pb) return floatForm(size.toDouble() / Tb) + " TB"
        if (size >= Pb && size < Eb) return floatForm(size.toDouble() / Pb) + " PB"
        return if (size >= Eb) floatForm(size.toDouble() / Eb) + " Eb" else null
    }
    /**
     * On API 24 and later the ICU pattern "#.00" always prints two decimals and drops a leading
     * zero. Older versions use String.format, which also adds grouping separators in the default
     * locale. For example, 1234.5 becomes "1234.50" on the first path and "1,234.50" on the second
     * in an English locale.
     */
    fun floatForm(d: Double): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DecimalFormat("#.00").format(d)
        } else String.format("%,.2f", d)
    }

    /**
     * Maps a unit to its size in bytes as consecutive powers of 1024; EB = 1024^6 still fits in a
     * Long. A null unit gives 0, so a multiplication with it yields 0 instead of failing.
     */
    fun getUnitInBytes(unitOfCapacity: UnitOfCapacity?): Long {
        val byte: Long = 1L
        val KB: Long = (1 * 1024).toLong()
        val MB: Long = KB * 1024
        val GB = MB * 1024
        val TB = GB * 1024
        val PB = TB * 1024
        val EB = PB * 1024
        return when (unitOfCapacity) {
            UnitOfCapacity.BYTE -> byte
            UnitOfCapacity.KB -> KB
            UnitOfCapacity.MB -> MB
            UnitOfCapacity.GB -> GB
            UnitOfCapacity.TB -> TB
            UnitOfCapacity.PB -> PB
            UnitOfCapacity.EB -> EB
            null -> 0L
        }
    }
    enum class UnitOfCapacity {
        BYTE, KB, MB, GB, TB, PB, EB
    }

    @Throws(IOException::class)
    fun writeStringToFile(data: String, path: String) {
        // createNewFile makes an empty file when none exists. Opening FileOutputStream then
        // truncates any existing content, so the file ends up holding exactly data.
        var file = File(path)
        file.createNewFile()

        val outFile = FileOutputStream(File(path))
        val myOutWriter = OutputStreamWriter(outFile)

        myOutWriter.append(data)
        // Closing the writer flushes the buffered characters into outFile and closes it. The later
        // flush and close act on a stream that is already closed.
        myOutWriter.close()

        outFile.flush()
        outFile.close()
    }

    fun deleteTempFiles(extensions: Array<String>){
        val dir = FileUtils.getTempDirectoryPath()
        // Matches extensions without regard to case. For example, "TILE.TMP" matches "tmp" because
        // both sides are lowercased first. Only files directly inside the temp directory are
        // considered.
        val files =  File(dir).listFiles { _, name -> extensions.any { name.lowercase().endsWith(it.lowercase()) } }

        for (file in files){
            file.delete()
        }
    }

    fun convertImageToJPEG(imagePath: String, context: Context?): String {
        // With no context, or when the file cannot be decoded as an image, the original path is
        // returned unchanged. A caller can therefore always use the result as an image path.
        context ?: return imagePath

        val originalImage = BitmapFactory.decodeFile(imagePath)?: return imagePath
        // The output keeps the source's file name but goes into the app's external Pictures
        // folder, so an earlier conversion of an image with the same name is overwritten.
        val path = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imagePath.substringAfterLast("/"))

        val pathString = path.path

        // The orientation is read from the source before re-encoding and written onto the new file
        // afterwards, so the JPEG shows the same rotation as the original.
        val exif: ExifInterface = ExifInterface(imagePath)
        val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        val outStream = FileOutputStream(path)
        // Quality 90 on the 0–100 JPEG scale.
        originalImage.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
        outStream.flush()
        outStream.close()

        val convertedExif: ExifInterface = ExifInterface(pathString)
        convertedExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
        convertedExif.saveAttributes()

        return pathString
    }

    /**
     * Returns null when context or bitmap is missing. Otherwise the pixels pass through a
     * memory-mapped temp file so the source can be freed before the copy is built. The input
     * bitmap is recycled on the success path, so the caller must stop using it and use only the
     * returned bitmap.
     */
    fun convertToMutable(imgIn: Bitmap?, orientation: Int, context: Context?): Bitmap? {
        context?: return null
        imgIn?: return null
        var img = imgIn
        try { //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            val externalFilesDir = context.getExternalFilesDir(null) ?: return null
            // The same temp.tmp name is used on every call, so concurrent calls would share one
            // file.
            val tempFile =
                File(externalFilesDir.absolutePath + File.separator + "temp.tmp")

            //Open an RandomAccessFile
            val randomAccessFile = RandomAccessFile(tempFile, "rw")
            // get the width and height of the source bitmap.
            val width = imgIn!!.width
            val height = imgIn.height
            val type = imgIn.config
            //Copy the byte to the file
            val channel = randomAccessFile.channel
            // The mapping is exactly rowBytes × height bytes, the size of the pixel data. For
            // example, a 400×300 ARGB_8888 bitmap has 1600 row bytes and maps 480,000 bytes.
            // Mapping in READ_WRITE mode grows the file to that size.
            val map: MappedByteBuffer = channel.map(
                FileChannel.MapMode.READ_WRITE,
                0,  //Getting the amount of bytes the bitmap takes to
                //       be saved in memory
                (imgIn.rowBytes * height).toLong()
            )
            //Put the bitmap pixels into the ByteBuffer
            imgIn.copyPixelsToBuffer(map)

            //Free the bitmap
            //After copying the bytes to the map, the internal bitmap object is no longer needed.
            //Therefore, the bitmap can be freed in order to host space.
            imgIn.recycle()
            // Only a hint to the runtime to reclaim the recycled bitmap's memory before the new
            // bitmap is allocated.
            System.gc()

            //Recreate the bitmap. (Or produce an mutable bitmap)
            val matrix = Matrix()
            // The angle comes from getOrientationAngle, so codes other than 8, 3 and 6 give no
            // rotation.
            matrix.postRotate(getOrientationAngle(orientation))

            // Created with the source's width, height and config so the buffer's byte layout
            // matches when the pixels are copied back.
            val mutable = Bitmap.createBitmap(width, height, type)

            // Rewind the buffer before reading the pixels back.
            map.position(0)
            //Put the byte back into the bitmap.
            mutable.copyPixelsFromBuffer(map)
            // The filtered copy applies the rotation. For 90 or 270 degrees the result's width and
            // height swap, so a 400×300 input comes back as 300×400.
            img = Bitmap.createBitmap(mutable, 0,0,width, height, matrix, true);

            //Close the FileChannel.
            channel.close()

            //Close the Random Access File.
            randomAccessFile.close()

            // The channel and file are closed first, then the temporary file is removed. If an
            // IOException is raised earlier, img remains the input bitmap.
            tempFile.delete();
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return img

    }

    /**
     * Turns an orientation code, such as one returned by getOrientation, into a clockwise rotation
     * in degrees for convertToMutable. Every code other than 8, 3 and 6 gives 0.
     */
    fun getOrientationAngle(orientationCode: Int): Float{
        return when(orientationCode){
            8 -> 270f
            3 -> 180f
            6 -> 90f
            else -> 0f
        }
    }

    /**
     * Any failure to read the file or its tag, including a missing file, is treated as normal
     * orientation, so callers never see an exception.
     */
    fun getOrientation(imagePath: String): Int {
        return try
        {
            val exif: ExifInterface = ExifInterface(imagePath)
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }
        catch (e: Throwable)
        {
            return ExifInterface.ORIENTATION_NORMAL
        }
    }

    /**
     * Returns one (layer identifier, .shp entry name) pair for each nested shapefile archive,
     * possibly an empty list. It returns null on any failure, with lastCacheError set. Entries are
     * extracted below maps/<cacheId>/. Vector caches are then imported into per-layer .mbtiles
     * files, and a failure on any layer aborts the rest.
     */
    fun unzipCacheFile(context: Context,zipFile: String, cacheId: Long, cachedBasemap: CachedBasemap?): ArrayList<Pair<String?, String?>>?{
        lastCacheError = null
        cachedBasemap ?: run {
            lastCacheError = "Unzip failed because cachedBasemap is null!"
            return null
        }

        LogUtil.d("Unzip cache file $zipFile")
        // Every extracted path must stay inside this folder. isInsideDir enforces that for each
        // entry before anything is written.
        val _location = FileUtil.getMapsCacheDir(context).toString() + File.separator + cacheId + File.separator
        var zin: ZipInputStream? = null
        try {
            val shapeFiles = ArrayList<String>()
            val mbTiles = HashMap<String, ArrayList<String>>()

            val fin = FileInputStream(zipFile)
            zin = ZipInputStream(fin)
            var ze: ZipEntry?

            while (zin.nextEntry.also{ ze = it } != null) {
                Log.v("Decompress", "Unzipping " + ze!!.name)
                if (ze!!.isDirectory) {
                    dirChecker(_location, ze!!.name)
                } else {
                    // Chooses the extension to strip. ".png" stays if the name contains it,
                    // otherwise ".jpg" if present, otherwise ".pbf". A ".zip" entry matches none
                    // of these, so its name keeps ".zip".
                    var fileExtension = ".png"
                    if(!ze!!.name.contains(fileExtension)){
                        fileExtension = ".jpg"
                    }

                    if(!ze!!.name.contains(fileExtension)){
                        fileExtension = ".pbf"
                    }

                    val layerFileName = ze!!.name.replace(fileExtension, "")
                    // Tile names are hyphen-separated, and fields 1, 2, 4 and 3 become nested
                    // folders. For example, "t-roads-5-10-12.pbf" becomes "t-roads-5-10-12", which
                    // is split and stored at <location>roads/5/12/10. A tile name with fewer than
                    // five fields throws and fails the whole import.
                    val layerIdentifiers = layerFileName.split("-")
                    val fullPath =
                        when {
                            // Nested archives are extracted as-is to the cache root and remembered
                            // so unzipShapeFile can expand them after the outer archive is done.
                            layerFileName.contains(".zip") -> {
                                (_location + layerFileName).also {
                                    shapeFiles.add(it)
                                }
                            }
                            else -> _location + layerIdentifiers[1] + File.separator +
                                    layerIdentifiers[2] + File.separator + layerIdentifiers[4] +
                                    File.separator + layerIdentifiers[3]
                        }
                    // Compares canonical paths, so ".." segments or links in an entry name cannot
                    // place a file outside the cache folder.
                    if (!isInsideDir(_location, File(fullPath))) {
                        throw IOException("Zip entry is outside of the target directory: " + ze!!.name)
                    }

                    // For vector caches, the extracted tile files are collected per layer, field 1
                    // of the name, for the later .mbtiles import.
                    if(cachedBasemap.isVectorCache){
                        val filePath = unzipEntryToFile(zin, fullPath)
                        // Shapefile archives are kept out of the tile groups. They are handled
                        // only by unzipShapeFile.
                        if(!fullPath.contains(".zip")){
                            val layerId = layerIdentifiers[1]
                            if(mbTiles.containsKey(layerId)){
                                mbTiles[layerId]?.add(filePath)
                            }else{
                                mbTiles[layerId] = arrayListOf(filePath)
                            }
                        }
                        zin.closeEntry()
                    }else {
                        unzipEntryToFile(zin, fullPath)
                    }
                }
            }
            zin.close()

            LogUtil.d("Unzip cache file $zipFile finished")

            val shapeFilePaths = ArrayList<Pair<String?, String?>>()
            if (shapeFiles.isNotEmpty()) {
                for (shapeFile in shapeFiles) {
                    // A shapefile archive that fails to extract yields null and is skipped. It
                    // does not fail the overall import.
                    val shapeFilePath = unzipShapeFile(context,shapeFile, cacheId)
                    shapeFilePath?.let { shapeFilePaths.add(it) }
                }
            }

            if (mbTiles.isNotEmpty()) {
                LogUtil.d("Updating mbtiles")
                for (layerId in mbTiles) {
                    // Each layer's tiles go into that layer's database. If generateMBTiles left no
                    // message, a generic one naming the layer is stored. Otherwise the layer id is
                    // appended to the existing message.
                    if (!generateMBTiles(layerId.key, cachedBasemap, layerId.value, context)){
                        lastCacheError = if(lastCacheError == null){
                            "Unzip failed on layerId: " + layerId.key + ", unknown reason!"
                        }else{
                            lastCacheError + " Unzip failed on layerId: " + layerId.key
                        }
                        return null
                    }
                }
                LogUtil.d("Finished updating mbtiles")
            }

            return shapeFilePaths

        }catch (e: Exception){
            Log.e("Decompress", "unzip", e)
            // Any exception, including a path-escape IOException or a malformed tile name, ends
            // the import with null. The exception's message, or a fallback text, is kept in
            // lastCacheError.
            lastCacheError = e.message ?: "Unzip failed with exception!"
            return null
        } finally {
            try {
                zin?.close()
            } catch (e: IOException) {
                Log.e("Decompress", "close", e)
            }
        }
    }

    @Throws(IOException::class)
    private fun unzipEntryToFile(zin: ZipInputStream, fullPath: String): String {
        val unzippedFile = File(fullPath)
        unzippedFile.parentFile.mkdirs()
        unzippedFile.createNewFile()

        val fout = FileOutputStream(unzippedFile)
        val bufout = BufferedOutputStream(fout)
        try {
            var read: Int
            val buffer = ByteArray(1024)
            while (zin.read(buffer).also { read = it } != -1) {
                bufout.write(buffer, 0, read)
            }
            zin.closeEntry()
        } finally {
            bufout.close()
            fout.close()
        }
        return unzippedFile.absolutePath
    }

    /**
     * Loads one layer's extracted tiles into <maps>/<layer.id>.mbtiles. A missing database is
     * first copied from the bundled template. All inserts run in one transaction. Returns false
     * when the layer is unknown, the database cannot be opened or is invalid, or an insert fails.
     */
    private fun generateMBTiles(layerId: String, cachedBasemap: CachedBasemap, filePaths: ArrayList<String>, context: Context): Boolean {
        val layer: Layer? = cachedBasemap.getLayer(layerId)
        layer ?: run {
            lastCacheError = "Layer $layerId is null."
            return false
        }

        val dir = FileUtil.getMapsCacheDir(context)
        val mbTilesPath = dir.path + "/" + layer.id + ".mbtiles"
        // An existing database is reused, so tiles from several caches build up in the same
        // per-layer file.
        val success = localFileExists(mbTilesPath) || copyAssets("templates", "mbtile_template.mbtiles",layer.id + ".mbtiles", context)
        val helper: MBTileHelper? = if(success){ MBTileHelper(context,mbTilesPath, layer.id) }else{ null }
        helper ?: run {
            lastCacheError = "MBTiles database is null or is invalid!"
            return false
        }

        if(!helper.isValidMBTiles){
            lastCacheError = "MBTiles database is null or is invalid!"
            return false
        }
        helper.beginTransaction()
        var committed = false
        try {
            for (path in filePaths) {
                // Recovers the name fields from the extracted path. For example,
                // ".../maps/17/roads/5/12/10" gives info = [17, roads, 5, 12, 10], which yields
                // the key "roads/10/12/5".
                val info = path.substringAfter("maps/").split("/")

                val file = File(path)
                val bytes = file.readBytes()

                val fileName = layerId + "/" + info[4] + "/" + info[3] + "/" + info[2]
                // Empty tile files are skipped, but they are still deleted below, like every
                // processed file.
                if(bytes.isNotEmpty()) {
                    helper.insertImageRecord(bytes, fileName)
                    // Mirrors info[3] within the 2^info[2] range. For example, info[2] = 5 and
                    // info[3] = 12 give 2^5 − 1 − 12 = 19, which is passed as the third argument
                    // of insertMapRecord.
                    val tileRow = (2.0.pow(info[2].toDouble()) - 1 - info[3].toDouble()).toInt()
                    helper.insertMapRecord(info[2].toInt(),info[4].toInt(),tileRow,fileName)
                    helper.insertCacheRecord(fileName, cachedBasemap.getLocalId().toString())
                }
                // Each extracted tile file is removed once it has been handled, so the loose files
                // do not remain beside the database.
                delete(path)
            }
            helper.endTransaction(true)
            committed = true
        }catch (e: Exception){
            // On any exception the transaction is ended with false and the message is kept in
            // lastCacheError.
            helper.endTransaction(false)
            lastCacheError = e.message ?: "Unzip failed with exception while generating mbtiles!"
        }
        // Closing passes the cache's center, visible region and the layer's vector id to the
        // helper on both the success and the exception path.
        helper.close(cachedBasemap.center, cachedBasemap.visibleRegion, layer.vectorLayerId)
        return committed
    }

    /**
     * Expands one nested shapefile archive into <shp>/<cacheId>/<layer>/, then deletes the
     * archive. It returns null on any failure. Otherwise it returns a pair holding the layer
     * identifier and the .shp entry name, both null when the archive has no .shp entry.
     */
    private fun unzipShapeFile(context: Context, zipFile: String, cacheId: Long): Pair<String?, String?>? {
        var shapeFileLocalPath: String? = null
        var shapeFileNamePath: String? = null

        val _location = FileUtil.getShapesCacheDir(context).toString() + File.separator + cacheId + File.separator
        var zin: ZipInputStream? = null
        try {
            val fin = FileInputStream(zipFile)
            zin = ZipInputStream(fin)

            var ze: ZipEntry? = null

            while (zin.nextEntry.also { ze = it } != null) {
                when {
                    ze!!.isDirectory -> dirChecker(_location, ze!!.name)
                    else -> {
                        val zipFileName = ze!!.name
                        // The layer identifier comes from the archive's own path: the last
                        // extension is cut off, every dot is removed, and the text is split on
                        // hyphens. For example, ".../maps/17/t-parcels.zip" gives "parcels" at
                        // index 1, provided the only hyphen in the path is in the file name.
                        val layerFileName = zipFile.replaceAfterLast(".","").replace(".","")
                        val layerIdentifiers = layerFileName.split("-")
                        val fullPath = _location +  layerIdentifiers[1] + File.separator + zipFileName
                        if (!isInsideDir(_location, File(fullPath))) {
                            throw IOException("Zip entry is outside of the target directory: $zipFileName")
                        }
                        // When several entries contain ".shp", the last one seen is the one
                        // reported.
                        if(ze!!.name.contains(".shp")){
                            shapeFileLocalPath = layerIdentifiers[1]
                            shapeFileNamePath = ze!!.name
                        }
                        unzipEntryToFile(zin, fullPath)
                    }
                }
            }
            zin.close()

            delete(zipFile)
        }catch (e: Exception){
            Log.e("Decompress", "unzip shapefiles", e)
            return null
        } finally {
            try {
                zin?.close()
            } catch (e: IOException) {
                Log.e("Decompress", "close", e)
            }
        }
        return Pair(shapeFileLocalPath, shapeFileNamePath)
    }

    /**
     * Creates a folder for a directory entry only when it resolves inside location. Entries that
     * would escape are skipped silently, with no error.
     */
    private fun dirChecker(location: String?, dir: String?) {
        val f = File(location + dir)
        if (!isInsideDir(location ?: "", f)) {
            return
        }
        if (!f.isDirectory) {
            f.mkdirs()
        }
    }

    /**
     * The base is compared with the separator appended, so "/data/maps/17" accepts
     * "/data/maps/17/a" but not "/data/maps/170/a". The base itself also counts as inside.
     */
    private fun isInsideDir(baseDir: String, target: File): Boolean {
        val base = File(baseDir).canonicalPath
        val path = target.canonicalPath
        return path == base || path.startsWith(base + File.separator)
    }

    /**
     * Removes a file or a whole folder tree. Missing paths are ignored, and the success result is
     * discarded.
     */
    fun delete(fileName: String){
        val unzippedFile = File(fileName)
        unzippedFile.deleteRecursively()
    }

    fun delete(file: File?){
        file?.deleteRecursively()
    }

    /**
     * Copies the asset folder/fileName into the maps cache folder as newFileName. Returns false
     * when the folder cannot be listed or holds no asset with that exact name.
     */
    fun copyAssets(folder: String, fileName: String, newFileName: String, context: Context): Boolean{
        val assetManager = context.assets
        val files: Array<String>?
        try {
            files = assetManager.list(folder)
        } catch (e: IOException) {
            Log.e("FileUtil", "Failed to get asset file list.", e)
            return false
        }
        if(files != null) {
            for (filename in files) {
                if (filename != fileName) continue
                var inFile: InputStream? = null
                var out: OutputStream? = null
                var copied = false
                try {
                    inFile = assetManager.open("$folder/$filename")
                    out = FileOutputStream(File(getMapsCacheDir(context), newFileName))
                    copyFile(inFile, out)
                    copied = true
                } catch (e: IOException) {
                    Log.e("tag", "Failed to copy asset file: $folder/$filename", e)
                } finally {
                    // Both streams are closed; the result reports whether the copy and closing succeeded.
                    if (inFile != null) {
                        try {
                            inFile.close()
                        } catch (e: IOException) {
                            copied = false
                        }
                    }
                    if (out != null) {
                        try {
                            out.close()
                        } catch (e: IOException) {
                            copied = false
                        }
                    }
                }
                // True only when the copy completed and both streams were closed.
                return copied
            }
        }
        return false
    }

    @Throws(IOException::class)
    private fun copyFile(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (inputStream.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }

    fun storeLayerStyle(context: Context, layerId: String, style: String){
        // Saved as <styles>/<layerId>.json. An existing style for the layer is overwritten, and
        // readLayerStyle reads the same path.
        writeStringToFile(style, File(getStylesCacheDir(context), "$layerId.json").absolutePath)
    }

    fun getSpriteImagePath(context: Context, imageName: String): String{
        // Builds the same path that storeSpriteImage writes to, without checking that the file
        // exists.
        return File(getStylesCacheDir(context), "$imageName.png").absolutePath
    }

    /**
     * Writes the stream to <styles>/<imageName>.png, replacing any earlier sprite with that name.
     * The input stream is read to its end but is not closed here.
     */
    fun storeSpriteImage(context: Context, imageName: String, image: InputStream): Boolean{
        var out: OutputStream? = null
        var stored = false
        try {
            val file = File(getStylesCacheDir(context), "$imageName.png")
            out = FileOutputStream(file)
            copyFile(image, out)
            stored = true
        } catch (e: IOException) {
            Log.e("tag", "Failed to store sprite image: $imageName", e)
        } finally {
            // The result reports whether the image was written and the output stream could be closed.
            if (out != null) {
                return try {
                    out.close()
                    stored
                } catch (e1: IOException) {
                    false
                }
            }
        }
        return false
    }

    @Throws(FileNotFoundException::class)
    fun readLayerStyle(context: Context, layerId: String): String{
        // Reads the file that storeLayerStyle wrote. It throws FileNotFoundException when no style
        // was stored for this layer.
        return File(getStylesCacheDir(context), "$layerId.json").readText()
    }
}
