/*
 * Shows one carousel item's thumbnail and hides its progress spinner once loading ends. Clicks on
 * the row and on its more icon go to the optional listener along with the item's adapter position.
 * loadImageView handles generic items: a hidden item gets an eye-slash icon, an item with no
 * thumbnail gets a green measurement or track icon, and any other item is loaded by Glide.
 * loadCachedMapImageView handles cached basemaps by picking a thumbnail source from several
 * fields, loading it with Glide, and greying the image out when the item is limited. Both methods
 * set the spinner to visible first, and the Glide listeners hide it on success and on failure.
 */
package com.mobile.basemap.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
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
import com.mobile.basemap.R
import com.mobile.basemap.toPx
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap

open class CarouselViewHolder(private val listener: IHorizontalRecyclerviewListener?, val view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * Corner radius of 24 scaled by screen density, rounded to the nearest pixel by adding 0.5
     * before truncating; at density 2.75 this gives 66.5, which becomes 66. Only rounded() uses
     * it.
     */
    private val mCornerRadius: Int = (24 * view.context.resources.displayMetrics.density + 0.5f).toInt()

    init {
        // adapterPosition is read when the click happens, not at bind time, so it follows later
        // moves; it can be RecyclerView.NO_POSITION while an update is pending. A null listener
        // makes both clicks do nothing.
        this.view.setOnClickListener { listener?.onRecyclerviewClick(adapterPosition) }
        (view.findViewById(R.id.ivMore) as ImageView).setOnClickListener { listener?.onMoreClick(adapterPosition) }
    }

    /**
     * If both isMeasurement and isTrack are true, the track icon wins because it is checked last.
     */
    fun loadImageView(thumbNailUri: String?, isVisible: Boolean, isMeasurement: Boolean = false, isTrack: Boolean = false) {
        if (isVisible) {
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            // CENTER_CROP is set again on every visible bind because the icon branches switch the
            // view to CENTER and holders are reused.
            view.findViewById<ImageView>(R.id.ivHorizontalImage).scaleType = ImageView.ScaleType.CENTER_CROP
            if (null == thumbNailUri) {
                var resource: Int? = null

                if (isMeasurement){
                    resource = R.drawable.ic_map_add_measure
                }

                if (isTrack){
                    resource = R.drawable.tools_menu_record_track
                }

                if (resource != null) {
                    view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    val drawable = resource.let { itemView.findViewById<ImageView>(R.id.ivHorizontalImage).context.getDrawable(it) }
                    // The vector icon is drawn into a square ARGB_8888 bitmap whose side is
                    // 80.toPx(), so CENTER scaling shows it at a fixed size without cropping.
                    val bitmap = drawable?.toBitmap(80.toPx(), 80.toPx(), Bitmap.Config.ARGB_8888)
                    itemView.findViewById<ImageView>(R.id.ivHorizontalImage).scaleType = ImageView.ScaleType.CENTER
                    itemView.findViewById<ImageView>(R.id.ivHorizontalImage).setImageDrawable(bitmap?.let { BitmapDrawable(itemView.resources, it) })
                    // SRC_ATOP paints basemapGreen only where the icon has pixels, so the icon's
                    // shape stays and only its colour changes.
                    itemView.findViewById<ImageView>(R.id.ivHorizontalImage).setColorFilter(
                        ContextCompat.getColor(view.context, R.color.basemapGreen),
                        PorterDuff.Mode.SRC_ATOP
                    )
                } else {
                    view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Glide.with(view.findViewById<ImageView>(R.id.ivHorizontalImage).context).clear(view.findViewById<ImageView>(R.id.ivHorizontalImage))
                    itemView.findViewById<ImageView>(R.id.ivHorizontalImage).setImageDrawable(null)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivHorizontalImage).clearColorFilter()
                // The image is center-cropped first and then given 30 px rounded corners, so the
                // rounding applies to the final cropped shape.
                Glide.with(view.findViewById<ImageView>(R.id.ivHorizontalImage).context)
                    .asBitmap()
                    .load(thumbNailUri)
                    .apply(
                        RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(30))
                    )
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            // Returning false lets Glide set the bitmap into the ImageView itself.
                            return false
                        }
                    })
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById<ImageView>(R.id.ivHorizontalImage))
            }
        }
        else {
            // Hidden items never start a load, so the spinner is hidden straight away.
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivHorizontalImage).scaleType = ImageView.ScaleType.CENTER
            itemView.findViewById<ImageView>(R.id.ivHorizontalImage).setImageDrawable(itemView.findViewById<ImageView>(R.id.ivHorizontalImage).context.getDrawable(R.drawable.ic_eye_slash_solid_959595_svg))
        }
    }

    /**
     * The thumbnail source is chosen in order: getThumbNailUri, then localImageUri if
     * thumbNailPath is null, then thumbNailPath for a synchronizable basemap with a positive
     * remoteId. A later match overrides an earlier one.
     */
    fun loadCachedMapImageView(cachedBasemap: CachedBasemap, isCacheLimitExceeded: Boolean, cacheLimit: Int, isLimited: Boolean) {
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        var uri: String? = cachedBasemap.getThumbNailUri(view.context)
        if (cachedBasemap.thumbNailPath == null) {
            uri = cachedBasemap.localImageUri
        }
        // A synced basemap always uses thumbNailPath, even when the earlier checks picked
        // something else.
        if (cachedBasemap.isSynchronizable && cachedBasemap.remoteId > 0) {
            uri = cachedBasemap.thumbNailPath
        }
        // Fall back to the old thumbnail when a local file is missing
        if (uri != null && !uri.contains("https://") && !FileUtil.localFileExists(uri)) {
            uri = cachedBasemap.thumbNailUriOld
        }

            // The placeholder defaultDrawable shows while the load runs. Unlike loadImageView, no
            // crop or corner transform is applied here.
            Glide.with(view.findViewById<ImageView>(R.id.ivHorizontalImage).context)
                .asBitmap()
                .load(uri)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        return false
                    }
                })
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(cachedBasemap.defaultDrawable))
                .into(view.findViewById<ImageView>(R.id.ivHorizontalImage))

        // The grey filter is applied right after the asynchronous load starts, and it stays on the
        // ImageView until something replaces it.
        if (isLimited){
            setDisabledImageViewFilter(view.findViewById<ImageView>(R.id.ivHorizontalImage))
        } else {
            view.findViewById<ImageView>(R.id.ivHorizontalImage).clearColorFilter()
            view.findViewById<ImageView>(R.id.ivHorizontalImage).imageAlpha = 255
        }
    }

    /**
     * Removes all colour with a zero-saturation matrix and draws the image at half opacity, out of
     * 255, so the item looks disabled.
     */
    private fun setDisabledImageViewFilter(v: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)
        v.colorFilter = cf
        v.imageAlpha = 128 // 128 = 0.5
    }

    /**
     * Decodes the file at the given path into a bitmap and wraps it in a drawable whose corners
     * use mCornerRadius.
     */
    private fun rounded(uri: String): Drawable {
        val bitmap = BitmapFactory.decodeFile(uri)
        val circularDrawable =
            RoundedBitmapDrawableFactory.create(view.findViewById<ImageView>(R.id.ivHorizontalImage).resources, bitmap)
        circularDrawable.cornerRadius = mCornerRadius.toFloat()
        return circularDrawable
    }
}
