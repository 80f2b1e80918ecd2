/*
 * Shows a full-screen giveaway dialog for one GearDropModel. onCreate inflates the layout, starts
 * two Glide loads (the product image and the sponsor logo) and wires clicks that open a link
 * through openLink and then dismiss. Each Glide load reports to its own RequestListener, which
 * calls gone() on the matching progress bar and, on success, show() on the image. The message line
 * is built from string resources with the sponsor name; when a value exists, getAttributedText
 * colors it from the '$' onward.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.openLink
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.utils.LogUtil

class GearDropGetTheGearDialog(val ctx: Context, val gearDrop: GearDropModel) : Dialog(ctx, R.style.gear_drop_dialog_full_screen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_gear_drop_get_the_gear_dialog)

        // DiskCacheStrategy.ALL keeps both the original data and the decoded resource on disk, so
        // reopening the dialog can reuse cached copies of the image.
        Glide.with(ctx).load(gearDrop.productImageUrl)
                .listener(marketingRequestListener)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(findViewById<ImageView>(R.id.gearDropGiveAwayInfoImage))

        Glide.with(ctx).load(gearDrop.sponsorLogoUrl)
                .listener(sponsorRequestListener)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(findViewById<ImageView>(R.id.ivSponsorLogo))

        // The logo, the whole message text and the learn-more link all open their link and then
        // dismiss; only btnContinue dismisses without navigating.
        findViewById<ImageView>(R.id.ivSponsorLogo).setSafeOnClickListener {
            ctx.openLink(gearDrop.sponsorUrl)
            dismiss()
        }

        findViewById<TextView>(R.id.tvLearnMore).setSafeOnClickListener {
            ctx.openLink(gearDrop.gearPageUrl)
            dismiss()
        }

        findViewById<Button>(R.id.btnContinue).setSafeOnClickListener { dismiss() }

        // A non-null value selects the two-argument format (name, value) plus coloring; otherwise
        // the one-argument format with just the sponsor name is shown uncolored.
        if (gearDrop.value != null) {
            val gearDropDialogText = String.format(ctx.getString(R.string.gear_drop_get_the_gear_with_value), gearDrop.sponsorName, gearDrop.value)
            findViewById<TextView>(R.id.tvGearDropDialogText).text = getAttributedText(gearDropDialogText)
        }
        else {
            findViewById<TextView>(R.id.tvGearDropDialogText).text = String.format(ctx.getString(R.string.gear_drop_get_the_gear_text), gearDrop.sponsorName)
        }

        // Setting onClick event on whole text
        findViewById<TextView>(R.id.tvGearDropDialogText).setSafeOnClickListener {
            ctx.openLink(gearDrop.sponsorUrl)
            dismiss()
        }
    }

    // Setting text color from the $ symbol to the end of the text
    private fun getAttributedText(text: String): SpannableStringBuilder {
        // The span starts at the first '$', so the formatted text must contain one. For "Prize
        // $25", endIndex is 6 and characters 6 to 9, "$25", turn basemapGreen. EXCLUSIVE_INCLUSIVE
        // also colors any text later appended at the end.
        val endIndex = text.indexOf("$")
        val spannableStringBuilder = SpannableStringBuilder(text)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.basemapGreen))
        spannableStringBuilder.setSpan(foregroundColorSpan, endIndex, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableStringBuilder
    }

    /**
     * This is initialized during construction, before onCreate runs, so the listener exists when
     * the Glide request is built. Returning false from both callbacks lets Glide continue its
     * normal handling of setting the drawable or error on the target.
     */
    private val marketingRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            LogUtil.d(e?.message)
            findViewById<ProgressBar>(R.id.marketingImageProgress).gone()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            findViewById<ProgressBar>(R.id.marketingImageProgress).gone()
            findViewById<ImageView>(R.id.gearDropGiveAwayInfoImage).show()
            return false
        }
    }

    private val sponsorRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            LogUtil.d(e?.message)
            findViewById<ProgressBar>(R.id.sponsorImageProgress).gone()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            findViewById<ProgressBar>(R.id.sponsorImageProgress).gone()
            findViewById<ImageView>(R.id.ivSponsorLogo).show()
            return false
        }
    }
}
