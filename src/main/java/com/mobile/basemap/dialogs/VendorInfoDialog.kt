/*
 * Builds a full-screen dialog that fills a vendor detail layout from one Vendor object. The phone
 * text is wired to the dialer, the website button opens a browser, the logo loads through Glide,
 * and an analytics event is logged. All of this binding happens once, in onCreate. The class-level
 * requestListener serves only the logo load: when the image arrives, it hides the progress bar and
 * reveals the logo.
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
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.gone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.LogUtil

class VendorInfoDialog(val ctx: Context, val vendor: Vendor) :
    Dialog(ctx, R.style.vendor_dialog_full_screen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_vendor_info_dialog)

        val tvVendorTitle = findViewById<TextView>(R.id.tvVendorName)
        val tvVendorPhone = findViewById<TextView>(R.id.tvVendorPhone)
        val tvVendorPlace = findViewById<TextView>(R.id.tvVendorPlace)
        val tvUnitNumbers = findViewById<TextView>(R.id.tvUnits)
        val tvDescription = findViewById<TextView>(R.id.tvDescription)
        val tvUnitsHeader = findViewById<TextView>(R.id.tvUnitsHeader)
        val tvHunts = findViewById<TextView>(R.id.tvHunts)
        val tvServices = findViewById<TextView>(R.id.tvServices)
        val tvSpecies = findViewById<TextView>(R.id.tvSpecies)
        val btnWebsite = findViewById<Button>(R.id.btnWebsite)
        val ivVendorLogo = findViewById<ImageView>(R.id.ivVendorLogo)

        tvVendorTitle.text = vendor.companyName

        // The dial action is attached only when a phone number exists, but the text is set in
        // either case below, so a null number leaves an empty field with no click action.
        vendor.contactPhone?.let { phone ->
            tvVendorPhone.setSafeOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.fromParts("tel", phone, null)
                // Starting only when some activity resolves the intent avoids an
                // ActivityNotFoundException on devices with no dialer.
                if (intent.resolveActivity(ctx.packageManager) != null)
                    ContextCompat.startActivity(ctx, intent, null)
            }
        }
        tvVendorPhone.text = vendor.contactPhone
        tvVendorPlace.text = vendor.operatingState
        tvUnitNumbers.text = vendor.huntAreas
        tvDescription.text = vendor.tagline
        tvHunts.text = vendor.huntTypes
        tvServices.text = vendor.services
        tvSpecies.text = vendor.species
        // Only the header is hidden when the areas text is null or empty; the value field keeps
        // its visibility.
        if (vendor.huntAreas.isNullOrEmpty()) {
            tvUnitsHeader.visibility = View.GONE
        }

        vendor.logoUrl?.let {
            // The spinner is shown before the request starts, and requestListener hides it again
            // once the drawable is ready.
            findViewById<ProgressBar>(R.id.pbVendorLogo).visibility = View.VISIBLE
            Glide.with(ctx).load(it).listener(requestListener)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(ivVendorLogo)
        }

        if (vendor.website == null) {
            btnWebsite.gone()
        }

        vendor.website?.let { url ->
            // Default to https when the address has no scheme
            val formattedUrl =
                if (url.contains("https://", true) || url.contains(
                        "http://",
                        true
                    )
                ) url else "https://%s".format(url)
            btnWebsite.setSafeOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW)
                // Only the scheme is lower-cased; the path and query keep their case.
                intent.data = Uri.parse(formattedUrl).normalizeScheme()
                // The browser intent is started only if some app can handle it, so a malformed or
                // unsupported address does nothing instead of throwing.
                if (intent.resolveActivity(ctx.packageManager) != null) {
                    ctx.startActivity(intent)
                }
            }
        }

        val btnOk = findViewById<Button>(R.id.btnOk)
        btnOk.setSafeOnClickListener {
            dismiss()
        }

        // Analytics
        BaseMapAnalytics.recordEvent(
            "Vendor Layer Info", vendor.companyName ?: "Vendor id: ${vendor.id}"
        )
    }

    /**
     * This is a property initialised when the dialog is constructed, so it already exists when
     * onCreate passes it to Glide. Its callbacks run only after setContentView, which means
     * findViewById finds the views.
     */
    private val requestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
        ): Boolean {
            LogUtil.d(e?.message)
            findViewById<ProgressBar>(R.id.pbVendorLogo).visibility = View.GONE
            // Returning false lets Glide carry on with its default failure handling on the target;
            // the failure is logged and the spinner hidden here.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            findViewById<ProgressBar>(R.id.pbVendorLogo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivVendorLogo).visibility = View.VISIBLE
            // Returning false lets Glide set the drawable into ivVendorLogo itself after the
            // visibility changes above.
            return false
        }
    }
}
