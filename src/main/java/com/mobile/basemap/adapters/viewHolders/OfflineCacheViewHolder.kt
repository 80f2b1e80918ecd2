/*
 * Binds one saved offline basemap entry to a RecyclerView row, choosing among downloading, paused,
 * pending, error and finished looks from the flags on a CachedBasemap. bind is the only entry
 * point: it logs the entry on development builds, hides the optional widgets, then shows only
 * those the entry's state needs. While a download runs, the setProgressString extension blends
 * three progress sources into one percentage, writes it back to the entry's totalProgress and
 * renders a colored size-and-percent label. Thumbnails go through loadCachedMapImageView, which
 * picks a source URI, loads it with Glide and greys it for limited entries. Pause and more-options
 * taps go to the row listener and, for pause, to an optional search listener.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.getBitmapFromVectorDrawable
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.toPx
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.adapters.SavedContentSearchAdapter
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.ui.CircleProgressBar
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil

/**
 * Holds one row view. listener is nullable, so every click callback uses a safe call and a null
 * listener just drops the tap. Views are looked up by id on each use rather than kept in fields.
 */
class OfflineCacheViewHolder(
    val listener: IHorizontalRecyclerviewListener?,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val defaultNameColors =
        itemView.findViewById<TextView?>(R.id.offlineCacheName)?.textColors

    /**
     * Builds the size-and-percent label for a downloading entry. It returns before touching
     * anything when zipFileSize is null, so totalProgress then keeps its old value. Progress is
     * the sum of three weighted parts scaled to 0..100. Example: serverPercentComplete 100,
     * mapBoxProgress 0.5 and no downloadedBytes give 1/3 + 1/6 + 0 = 0.5, so totalProgress is 50.
     * With a 90 MB estimate, the size shown is 90 MB × 0.5 × 2/3 = 30 MB.
     */
    private fun CachedBasemap.setProgressString(context: Context, textColor: Int) {
        if (zipFileSize == null) return
        //use the cacheSizeEstimate when there is a non-zero one, otherwise use the zipFileSize.
        //server processing, mapbox download and cloud download each make up about a third of the total progress

        val totalDownloadSize = if (cacheSizeEstimate != null && cacheSizeEstimate != 0L) {
            (zipFileSize as Long) + ((cacheSizeEstimate as Long) - (zipFileSize as Long))
        } else {
            zipFileSize as Long
        }
        // Server progress arrives as a percentage and is divided by 100 before weighting.
        // mapBoxProgress and downloadProgress are weighted as they are, so they must be on a 0..1
        // scale for the total to stay within 100.
        val serverProgress = serverPercentComplete / 100 * (1.0 / 3.0)
        val mapboxDownload = mapBoxProgress * (1.0 / 3.0)
        // Counts as zero until downloadedBytes is known, even if downloadProgress already holds a
        // value.
        val cloudDownload =
            if (downloadedBytes == null || zipFileSize == null) 0.0 else downloadProgress * 0.3343333333333333

        val totalRunProgress = (serverProgress + mapboxDownload + cloudDownload) * 100

        //downloaded size: total size scaled by the progress and by 2/3
        val humanReadableSize =
            FileUtil.bytesToHuman((totalDownloadSize * (totalRunProgress / 100) * 2 / 3).toLong())

        // Writes the blended percentage back onto the shared entry. bind sets the ring from
        // totalProgress before calling this, so the ring shows the value stored by the previous
        // bind.
        totalProgress = totalRunProgress

        // A null result from bytesToHuman leaves the label text untouched, so the row keeps
        // whatever it last showed.
        if (humanReadableSize != null) {
            val dataProgress = "$humanReadableSize (${totalProgress.toInt()}%)"
            // The size text is used as a regex pattern, and each match in the label gets a span
            // from its start for the size text's length.
            val matches = Regex(humanReadableSize).findAll(dataProgress)
            // Spannable.Factory makes a spannable copy of the string so color spans can be
            // attached to it.
            val spannable = Spannable.Factory.getInstance().newSpannable(dataProgress)
            matches.forEach {
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, textColor)),
                    it.range.first, it.range.first + humanReadableSize.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The text is set whether or not the view is visible; bind shows the view beforehand
            // when progress is under 100.
            itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress).text = spannable
        }
    }


    /**
     * Greys out a thumbnail. Saturation 0 turns the color matrix into grayscale, and an imageAlpha
     * of 128 out of 255 draws the image at about half opacity.
     */
    private fun setDisabledImageViewFilter(imageView: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        imageView.colorFilter = filter
        imageView.imageAlpha = 128
    }


    /**
     * Picks a preview source and loads it asynchronously, showing the spinner until Glide reports
     * either outcome. Later steps override earlier ones: the URI from getThumbNailUri;
     * localImageUri when thumbNailPath is null; thumbNailPath itself for synchronizable entries
     * with a remoteId above zero; and thumbNailUriOld when the chosen value is neither an https
     * address nor an existing local file. limited adds the grey filter after the request starts.
     */
    private fun loadCachedMapImageView(
        cachedBasemap: CachedBasemap,
        isCacheLimitExceeded: Boolean,
        cacheLimit: Int,
        limited: Boolean
    ) {
        itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var previewUri = cachedBasemap.getThumbNailUri(itemView.context)

        if (cachedBasemap.thumbNailPath == null) {
            previewUri = cachedBasemap.localImageUri
        }

        if (cachedBasemap.isSynchronizable && cachedBasemap.remoteId > 0) {
            previewUri = cachedBasemap.thumbNailPath
        }

        // Only non-https values are checked on disk; https addresses go to Glide as they are.
        if (previewUri != null && !previewUri.contains("https://") && !FileUtil.localFileExists(previewUri)) {
            previewUri = cachedBasemap.thumbNailUriOld
        }


        // The scale type is set back to CENTER_CROP here because bind's error branch switches it
        // to CENTER on this same view.
        itemView.findViewById<ImageView>(R.id.ivHorizontalImage).clipToOutline = true
        itemView.findViewById<ImageView>(R.id.ivHorizontalImage).scaleType =
            ImageView.ScaleType.CENTER_CROP
        //using glide async load bitmap while maintained original width height ratio & centered cropped

        Glide.with(itemView.findViewById<ImageView>(R.id.ivHorizontalImage).context)
            .asBitmap()
            .load(previewUri)
            .apply(
                RequestOptions().transforms(
                    CenterCrop(),
                    RoundedCorners(30)
                )
            )
            .listener(object : RequestListener<Bitmap> {
                // Both callbacks only hide the spinner and return false, so Glide still puts the
                // bitmap or its failure result into the ImageView itself.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    return false
                }
            })
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(itemView.findViewById<ImageView>(R.id.ivHorizontalImage))

        // The filter sits on the ImageView rather than on the bitmap, so it also applies to the
        // image Glide delivers after this call returns.
        val imageView = itemView.findViewById<ImageView>(R.id.ivHorizontalImage)
        if (limited) {
            setDisabledImageViewFilter(imageView)
        } else {
            imageView.clearColorFilter()
            imageView.imageAlpha = 255
        }
    }

    /**
     * Fills the row for viewType 0 or 2 (shared layout with progress ring, status and card), 1
     * (name, date and a cloud or error icon) or 3 (nothing). Any other value throws
     * IllegalStateException. For 0, 1 and 2, a null cachedBasemap returns without touching the
     * views. searchListener only receives pause taps.
     */
    fun bind(
        cachedBasemap: CachedBasemap?,
        viewType: Int,
        isLimited: Boolean,
        isCacheLimitExceeded: Boolean,
        cacheLimit: Int,
        searchListener: SavedContentSearchAdapter.Listener? = null
    ) {
        // Dumps every state flag and progress field to the debug log, only on development builds.
        if (BaseMap.isDevelopmentBuild() && cachedBasemap != null) {
            LogUtil.d(
                "OfflineCacheDebug: CachedBasemap:\n" +
                        "localId: ${cachedBasemap.localId} \n" +
                        "remoteId: ${cachedBasemap.remoteId} \n" +
                        "cacheName: ${cachedBasemap.name} \n" +
                        "usingVectorTiles: ${cachedBasemap.isVectorCache} \n" +
                        "isDownloading: ${cachedBasemap.isDownloading} \n" +
                        "isDownloadingMapbox: ${cachedBasemap.isDownloadingMapbox} \n" +
                        "isDownloadEnabled: ${cachedBasemap.isDownloadEnabled} \n" +
                        "isDownloaded: ${cachedBasemap.isDownloaded} \n" +
                        "downloadProgress: ${cachedBasemap.downloadProgress} \n" +
                        "downloadedBytes: ${cachedBasemap.downloadedBytes} \n" +
                        "mapboxProgress: ${cachedBasemap.mapBoxProgress} \n" +
                        "estimateCacheSize: ${cachedBasemap.cacheSizeEstimate} \n" +
                        "fileSize: ${cachedBasemap.fileSize} \n" +
                        "zipFileSize: ${cachedBasemap.zipFileSize} \n" +
                        "cachedStatus: ${cachedBasemap.cacheStatus} \n" +
                        "cacheStatusString: ${cachedBasemap.cacheStatusString} \n" +
                        "serverProgress: ${cachedBasemap.serverPercentComplete} \n" +
                        "updatedFrom: ${cachedBasemap.updatedFrom} \n" +
                        "totalProgress: ${cachedBasemap.totalProgress} \n" +
                        "isQueued: ${cachedBasemap.isQueued}"
            )
        }
        when (viewType) {
            0, 2 -> {
                // Nothing can be drawn without an entry, so a null returns early and the row keeps
                // its previous contents.
                cachedBasemap ?: return
                val context = itemView.context

                // isLimited also greys the thumbnail later through loadCachedMapImageView.
                if (isLimited) {
                    itemView.findViewById<TextView>(R.id.offlineCacheName)
                        .setTextColor(Color.LTGRAY)
                } else {
                    itemView.findViewById<TextView>(R.id.offlineCacheName)
                        .setTextColor(defaultNameColors)
                }

                itemView.findViewById<TextView>(R.id.offlineCacheName).text =
                    cachedBasemap.name

                // Every optional widget is hidden first because rows are reused, and each branch
                // below shows only what its state needs. The card is made invisible rather than
                // gone, so it keeps its space in the layout.
                gone(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))
                invisible(itemView.findViewById<CardView>(R.id.cardView))
                gone(itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate))

                gone(itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress))
                gone(itemView.findViewById<ProgressBar>(R.id.progress))
                gone(itemView.findViewById<ImageView>(R.id.ivPauseIcon))

                // The ring is reset only for entries that are not downloading, so a running
                // download keeps its ring while it is updated below.
                if (!cachedBasemap.isDownloading) {
                    itemView.findViewById<CircleProgressBar>(R.id.circle_progress).reset()
                }
                gone(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))

                // Synchronizable entries go through the download states below; all other entries
                // get the finished look with a creation date.
                if (cachedBasemap.isSynchronizable) {
                    // Either download stage counts as active. The requested text is always
                    // replaced below by downloading, paused or complete wording.
                    if (cachedBasemap.isDownloading || cachedBasemap.isDownloadingMapbox) {
                        itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                            itemView.context.resources.getString(
                                R.string.my_content_cache_status_requested
                            )
                        show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                        // The ring takes a 0..1 fraction, so the stored percentage is divided by
                        // 100.
                        itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                            .progress = cachedBasemap.totalProgress.toFloat() / 100
                        show(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))

                        val isPaused = cachedBasemap.isPaused

                        // Below 100 the row shows live progress and a pause or play control. At
                        // 100 or above it shows the complete text with a full ring.
                        if (cachedBasemap.totalProgress < 100) {
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress))

                            itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                itemView.context.resources.getString(
                                    R.string.my_content_cache_status_downloading
                                )

                            itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).setTextColor(
                                ContextCompat.getColor(context, R.color.basemapGreen)
                            )
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))

                            show(itemView.findViewById<ImageView>(R.id.ivPauseIcon))

                            // The same control pauses and resumes. Both the row listener and the
                            // optional search listener get onPauseDownload for each tap.
                            itemView.findViewById<ImageView>(R.id.ivPauseIcon).setSafeOnClickListener {
                                this.listener?.onPauseDownload(cachedBasemap)
                                searchListener?.onPauseDownload(cachedBasemap)
                            }

                            // Paused entries use the play icon and yellow for status, label and
                            // ring. Running entries use the pause icon and green.
                            if (isPaused) {
                                itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                    .progress = cachedBasemap.totalProgress.toFloat() / 100
                                itemView.findViewById<ImageView>(R.id.ivPauseIcon).setImageDrawable(
                                    ContextCompat.getDrawable(
                                        itemView.context,
                                        R.drawable.ic_play
                                    )
                                )

                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                    itemView.context.resources.getString(
                                        R.string.my_content_cache_status_paused
                                    )
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress).setTextColor(
                                    ContextCompat.getColor(context, R.color.gear_drop_yellow)
                                )
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).setTextColor(
                                    ContextCompat.getColor(context, R.color.gear_drop_yellow)
                                )

                                itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                    .changeProgressColor(
                                        ContextCompat.getColor(context, R.color.gear_drop_yellow)
                                    )
                                // Colors the size part of the label and stores the recomputed
                                // totalProgress on the entry.
                                cachedBasemap.setProgressString(context, R.color.gear_drop_yellow)
                            } else {
                                itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                    .progress = cachedBasemap.totalProgress.toFloat() / 100
                                itemView.findViewById<ImageView>(R.id.ivPauseIcon).setImageDrawable(
                                    ContextCompat.getDrawable(
                                        itemView.context,
                                        R.drawable.ic_pause
                                    )
                                )
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                    context.getText(
                                        R.string.my_content_cache_status_downloading
                                    )
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress).setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.basemapGreen
                                    )
                                )
                                itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                    .changeProgressColor(
                                        ContextCompat.getColor(context, R.color.basemapGreen)
                                    )
                                cachedBasemap.setProgressString(context, R.color.basemapGreen)
                            }
                        } else {
                            // A download flag that is still set with progress at or above 100
                            // reads as complete, with a full ring.
                            itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                itemView.context.resources.getString(
                                    R.string
                                        .my_content_cache_status_complete
                                )
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                            itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                .progress = 1f
                        }
                    } else if (!cachedBasemap.isDownloaded && !cachedBasemap.isDownloading && !cachedBasemap.isDownloadingMapbox) {
                        // Reached only for synchronizable entries that are neither downloaded nor
                        // downloading. Pending entries show 0% text beside a ring set from
                        // totalProgress. Here the pause icon calls onMoreClick with the adapter
                        // position instead of pausing.
                        if (!cachedBasemap.isComplete && !cachedBasemap.isOnError) {
                            show(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))
                            // isRequested picks between the requested and preparing wording.
                            if (cachedBasemap.isRequested) {
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                    context.resources.getString(R.string.my_content_cache_status_requested)
                            } else {
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                    context.resources.getString(R.string.my_content_cache_status_preparing)
                            }
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                            itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress).text =
                                "0%"
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress))

                            show(itemView.findViewById<CircleProgressBar>(R.id.circle_progress))
                            itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                .progress = cachedBasemap.totalProgress.toFloat() / 100
                            show(itemView.findViewById<ImageView>(R.id.ivPauseIcon))
                            itemView.findViewById<ImageView>(R.id.ivPauseIcon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.ic_pause
                                )
                            )
                            itemView.findViewById<ImageView>(R.id.ivPauseIcon).setSafeOnClickListener {
                                listener?.onMoreClick(
                                    adapterPosition
                                )
                            }
                        } else if (cachedBasemap.isOnError) {
                            // Errors show the card with a centered error icon of 40.toPx() on each
                            // side. Because the entry is not downloaded, the thumbnail load at the
                            // end is skipped, so the icon stays.
                            itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                context.resources.getString(R.string.my_content_cache_status_error)
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                            show(itemView.findViewById<CardView>(R.id.cardView))
                            itemView.findViewById<ImageView>(R.id.ivHorizontalImage).scaleType =
                                ImageView.ScaleType.CENTER

                            // If no bitmap comes back, the image is left empty.
                            Glide.with(itemView.context)
                                .clear(itemView.findViewById<ImageView>(R.id.ivHorizontalImage))
                            getBitmapFromVectorDrawable(
                                itemView.context,
                                R.drawable.ic_error,
                                40.toPx(),
                                40.toPx()
                            )?.let {
                                itemView.findViewById<ImageView>(R.id.ivHorizontalImage)
                                    .setImageBitmap(it)
                            }
                        } else if (cachedBasemap.isQueued) {
                            // Queued entries get the same pending look as unrequested ones, with
                            // the requested wording.
                            show(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))
                            if (cachedBasemap.isQueued) {
                                itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus).text =
                                    context.resources.getString(R.string.my_content_cache_status_requested)
                            }
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                            itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress).text =
                                "0%"
                            show(itemView.findViewById<TextView>(R.id.tvOfflineCacheProgress))

                            show(itemView.findViewById<CircleProgressBar>(R.id.circle_progress))
                            itemView.findViewById<CircleProgressBar>(R.id.circle_progress)
                                .progress = cachedBasemap.totalProgress.toFloat() / 100
                            show(itemView.findViewById<ImageView>(R.id.ivPauseIcon))
                            itemView.findViewById<ImageView>(R.id.ivPauseIcon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.ic_pause
                                )
                            )
                            itemView.findViewById<ImageView>(R.id.ivPauseIcon).setSafeOnClickListener {
                                listener?.onMoreClick(
                                    adapterPosition
                                )
                            }

                        }
                    } else if (cachedBasemap.isDownloaded) {
                        // Downloaded entries show the card and a short creation date instead of
                        // status text.
                        gone(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))
                        show(itemView.findViewById<CardView>(R.id.cardView))
                        gone(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                        itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate).text =
                            TimeUtil.formattedShortDateString(cachedBasemap.created)
                        show(itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate))
                    }
                } else {
                    gone(itemView.findViewById<ConstraintLayout>(R.id.clDownloadProgress))
                    show(itemView.findViewById<CardView>(R.id.cardView))
                    gone(itemView.findViewById<TextView>(R.id.tvOfflineCacheStatus))
                    itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate).text =
                        TimeUtil.formattedShortDateString(cachedBasemap.created)
                    show(itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate))
                }

                // Thumbnails load for non-synchronizable entries and for downloaded ones not in
                // the isDownloadingMapbox stage. Downloading, pending and error rows keep their
                // ring or icon instead.
                if (!cachedBasemap.isSynchronizable || (cachedBasemap.isSynchronizable && (cachedBasemap.isDownloaded && !cachedBasemap.isDownloadingMapbox))) {
                    loadCachedMapImageView(
                        cachedBasemap, isCacheLimitExceeded, cacheLimit,
                        isLimited
                    )
                }
            }
            1 -> {
                // This layout has no progress widgets; it shows only name, creation date and an
                // icon.
                cachedBasemap ?: return

                itemView.findViewById<TextView>(R.id.offlineCacheName).text =
                    cachedBasemap.name
                itemView.findViewById<TextView>(R.id.tvOfflineCacheCreatedDate).text =
                    TimeUtil.formattedShortDateString(cachedBasemap.created)

                // Errors show an error bitmap of 35.toPx() on each side. Otherwise the cloud
                // download drawable is set, which also replaces an error icon left over from the
                // row's last use.
                if (cachedBasemap.isOnError) {
                    getBitmapFromVectorDrawable(
                        itemView.context,
                        R.drawable.ic_error,
                        35.toPx(),
                        35.toPx()
                    )?.let {
                        itemView.findViewById<ImageView>(R.id.ivDownloadCloud)
                            .setImageBitmap(it)
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.ivDownloadCloud).setImageDrawable(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_cloud_download_solid_589500_svg
                        )
                    )
                }
            }
            3 -> {
                // nothing to bind for this view type
            }
            else -> throw IllegalStateException("OfflineMapAdapter could not bind view.")
        }

    }
}
