/*
 * Shows a full-screen dialog about a vendor and one map object tied to it: a marker, image,
 * measurement or track. The caller builds it with a context and vendor, passes the object through
 * a setter and then shows the dialog. onCreate reads those fields once and fills in the vendor's
 * name, phone, place, logo and website button, then the object's name, notes and picture. Pictures
 * load asynchronously through Glide, and three RequestListener fields hide progress bars or reveal
 * icons when a load ends.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.gone
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.LogUtil

/**
 * ctx is kept beyond construction because Glide loads and the dial and browser intents in click
 * handlers all use it.
 */
class VendorObjectDialog(val ctx: Context, val vendor: Vendor) :
    Dialog(ctx, R.style.vendor_dialog_full_screen) {

    /**
     * These four fields are only read in onCreate, so they must be set before the dialog is first
     * shown; later changes do not refresh the views.
     */
    var markerModel: MarkerModel? = null
    var imageModel: ImageModel? = null
    var measurement: Measurement? = null
    var track: Track? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_vendor_object_dialog)

        findViewById<TextView>(R.id.tvVendorName).text = vendor.companyName

        // The tap-to-dial listener is attached only when a phone exists, so a null phone leaves
        // the text view inert.
        vendor.contactPhone?.let { phone ->
            findViewById<TextView>(R.id.tvVendorPhone).setSafeOnClickListener {
                val callVendorIntent = Intent(
                    Intent.ACTION_DIAL, Uri.fromParts(
                        "tel",
                        phone,
                        null
                    )
                )

                // Checking for a handling activity first avoids ActivityNotFoundException on
                // devices with no dialer.
                if (callVendorIntent.resolveActivity(ctx.packageManager) != null) {
                    ContextCompat.startActivity(ctx, callVendorIntent, null)
                }
            }
        }

        // Assigned even when contactPhone is null, which leaves the TextView empty.
        findViewById<TextView>(R.id.tvVendorPhone).text =
            vendor.contactPhone
        findViewById<TextView>(R.id.tvVendorPlace).text =
            vendor.operatingState

        vendor.logoUrl?.let {
            // The spinner stays visible until requestListener's onResourceReady hides it and
            // reveals the logo view.
            findViewById<ProgressBar>(R.id.pbVendorLogo).visibility = View.VISIBLE
            Glide.with(ctx).load(it)
                .listener(requestListener)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(findViewById(R.id.ivVendorLogo))
        }

        vendor.website?.let {
            var url = it
            // Prepend a scheme when the website has none
            if (!url.contains("https://", true) and !url.contains("http://", true)) {
                url = String.format("https://%s", url)
            }

            findViewById<Button>(R.id.btnWebsite).setSafeOnClickListener {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(url)
                }

                if (intent.resolveActivity(ctx.packageManager) != null) {
                    ctx.startActivity(intent)
                }
            }
        } ?: findViewById<Button>(R.id.btnWebsite).gone()


        findViewById<Button>(R.id.btnOk).setSafeOnClickListener {
            dismiss()
        }

        when {
            markerModel != null -> {
                findViewById<TextView>(R.id.tvName).text = markerModel?.name
                findViewById<TextView>(R.id.tvNotes).text = markerModel?.notes
            }
            imageModel != null -> {
                findViewById<TextView>(R.id.tvName).text = imageModel?.name
                findViewById<TextView>(R.id.tvNotes).text = imageModel?.notes
            }
            measurement != null -> {
                findViewById<TextView>(R.id.tvName).text = measurement?.name
                findViewById<TextView>(R.id.tvNotes).text = measurement?.notes
            }
            track != null -> {
                findViewById<TextView>(R.id.tvName).text = track?.name
                findViewById<TextView>(R.id.tvNotes).text = track?.notes
            }
        }


        // The picture uses a different priority: measurement, marker, image, track. If both a
        // marker and a measurement are set, the name comes from the marker but the picture is the
        // measurement thumbnail.
        if (measurement != null) {
            // The thumbnail is never cached, so every opening reloads it from getThumbNailUri.
            Glide.with(ctx)
                .load(measurement?.getThumbNailUri(ctx))
                .listener(imageListener)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                ).into(findViewById(R.id.ivObjectImage))

        } else if (markerModel != null) {
            // A marker without latLng gets neither a map thumbnail nor a marker icon.
            markerModel?.latLng?.let { latLng ->
                val url = Layer.getStaticGoogleMapThumbnailUrl(
                    latLng,
                    600,
                    800,
                    "YOUR_GOOGLE_MAPS_API_KEY"
                )
                // markerListener, not imageListener, handles this load, so a failure also hides
                // pbImageProgress and a success reveals ivMarkerIcon.
                Glide.with(ctx).load(url)
                    .listener(markerListener)
                    .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(findViewById(R.id.ivObjectImage))

                markerModel?.let { markerModel ->
                    if (markerModel.markerType != null) {
                        // The default marker drawable shows while iconUrl loads.
                        markerModel.markerType!!.iconUrl.let { url ->
                            Glide.with(ctx)
                                .load(url)
                                .apply(
                                    RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.basemap_default_marker)
                                )
                                .into(findViewById(R.id.ivMarkerIcon))
                        }
                    } else {
                        // With no marker type the icon view is shown as laid out, with no image
                        // loaded into it.
                        findViewById<ImageView>(R.id.ivMarkerIcon).visibility = View.VISIBLE
                    }
                }
            }
        } else if (imageModel != null) {
            Glide.with(ctx).load(imageModel?.imageUrl)
                .listener(imageListener)
                .apply(
                    RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(findViewById(R.id.ivObjectImage))

        } else if (track != null) {
            // A track without a photo passes a null model to Glide.
            Glide.with(ctx).load(track?.photo?.thumbnailUrl)
                .listener(imageListener)
                .apply(
                    RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(findViewById(R.id.ivObjectImage))

        }
    }

    /**
     * Like the other setters, this only stores the object and must be called before show() to
     * affect the content.
     */
    fun setMarker(marker: MarkerModel) {
        markerModel = marker
    }

    fun setImage(image: ImageModel) {
        imageModel = image
    }

    fun setShape(measurement: Measurement) {
        this.measurement = measurement
    }

    /**
     * Accepts null, so passing null clears the track and onCreate then skips its branches.
     */
    fun setTrackModel(track: Track?) {
        this.track = track
    }

    /**
     * Used only for the vendor logo; a failed load is logged and leaves the spinner visible.
     */
    private val requestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            LogUtil.d(e?.message)
            // Returning false lets Glide run its normal failure handling on the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: com.bumptech.glide.load.DataSource,
            isFirstResource: Boolean
        ): Boolean {
            findViewById<ProgressBar>(R.id.pbVendorLogo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivVendorLogo).visibility = View.VISIBLE
            // Returning false lets Glide still set the drawable into the target image view.
            return false
        }
    }

    /**
     * Ends the map thumbnail load. Both outcomes stop pbImageProgress, so the spinner does not
     * spin forever when the static map URL fails.
     */
    private val markerListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            LogUtil.d(e?.message)
            findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: com.bumptech.glide.load.DataSource,
            isFirstResource: Boolean
        ): Boolean {
            findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
            // The marker icon stays hidden until the map thumbnail arrives, so the icon overlays a
            // loaded map.
            findViewById<ImageView>(R.id.ivMarkerIcon).visibility = View.VISIBLE
            return false
        }
    }

    /**
     * Shared by the measurement, image and track loads. Both outcomes hide pbImageProgress; a
     * failure also logs.
     */
    private val imageListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            LogUtil.d(e?.message)
            findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: com.bumptech.glide.load.DataSource,
            isFirstResource: Boolean
        ): Boolean {
            findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
            return false
        }
    }


}
