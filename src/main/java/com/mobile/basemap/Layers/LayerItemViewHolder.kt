/*
 * Fills one RecyclerView row from a Layer, with two kinds of row. Vendor layers (vendorId set) get
 * a location marker, an info button, a vendor logo and a thumbnail. Other layers get a favorite
 * toggle and a more-info button. bind reads the vendor field, so setVendor must be called before
 * bind for vendor details to appear. Glide loads the images, and the two request listeners hide
 * each progress bar when its load succeeds. Row taps flip the green border at once and then pass
 * the layer to the click listener.
 */
package com.mobile.basemap.Layers

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show

class LayerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Both listeners are created once per holder and reused on every bind; they keep the row view
     * so they can change its progress bars.
     */
    private val logoListener = LogoRequestListener(itemView)
    private val imageListener = ImageRequestListener(itemView)
    private var clickListener: LayerItemClickListener? = null
    /**
     * Set only by setVendor and never cleared by bind, so it keeps whatever value setVendor last
     * gave this holder.
     */
    private var vendor: Vendor? = null

    fun bind(layer: Layer, listener: LayerItemClickListener?) {
        this.clickListener = listener

        itemView.findViewById<TextView>(R.id.tvLayerName).text = layer.name
        showGreenBackGround(layer.isActive)
        // The border flips only for enabled, subscribed layers, using layer.isActive as it is when
        // tapped; e.g. an active layer hides its border. The listener is told in every case.
        itemView.setOnClickListener {
            if (!layer.isDisabledNow && layer.isSubscribed) {
                showGreenBackGround(!layer.isActive)
            }
            clickListener?.onClick(layer)
        }
        // Holders are recycled, so every optional indicator is reset first; the branches below
        // then turn on only what this layer needs.
        itemView.findViewById<RelativeLayout>(R.id.lytDisabled).visibility = View.GONE
        itemView.findViewById<RelativeLayout>(R.id.lytPaid).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.ivHuntBadge).visibility = View.INVISIBLE
        itemView.findViewById<ImageView>(R.id.ivProBadge).visibility = View.INVISIBLE
        itemView.findViewById<ProgressBar>(R.id.pbOutfitterLogo).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.btnMarker).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.btnFavorite).visibility = View.INVISIBLE

        if (layer.isDisabledNow) {
            itemView.findViewById<RelativeLayout>(R.id.lytDisabled).visibility = View.VISIBLE
        }


        if (!layer.isSubscribed) {
            // A flag of 8 shows the hunt badge; any other value shows the pro badge.
            if (layer.subscriptionPlanIdFlag == 8) {
                itemView.findViewById<ImageView>(R.id.ivHuntBadge).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivProBadge).visibility = View.VISIBLE
            }
            itemView.findViewById<RelativeLayout>(R.id.lytPaid).visibility = View.VISIBLE
        }
        // For vendor layers the paid overlay and the favorite button are hidden even when the
        // layer is unsubscribed, overriding the branch above.
        if (layer.vendorId != null) {
            itemView.findViewById<ImageView>(R.id.btnFavorite).visibility = View.INVISIBLE
            itemView.findViewById<RelativeLayout>(R.id.lytPaid).visibility = View.GONE
            if (vendor != null) {
                // The marker needs both coordinates to be non-null and nonzero; a latitude of 0.0
                // hides it. With no vendor it stays GONE from the reset.
                if (vendor!!.latitude != null && vendor!!.longitude != null &&
                        vendor!!.latitude != 0.0 && vendor!!.longitude != 0.0) {
                    itemView.findViewById<ImageView>(R.id.btnMarker).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.btnMarker).setSafeOnClickListener {
                        // A layerNodeId that is not numeric is passed as null.
                        clickListener?.onVendorLocationClick(layer.vendorId, layer.layerNodeId.toIntOrNull())
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.btnMarker).visibility = View.GONE
                }
            }
            itemView.findViewById<ImageButton>(R.id.btnMoreInfo).setOnClickListener {
                clickListener?.onVendorInfoClick(layer.vendorId, layer.layerNodeId.toIntOrNull())
            }
            // The spinner shows only when there is a logo URL, but the load below runs anyway.
            // Only LogoRequestListener makes the logo view visible, and it does so only on
            // success.
            if (vendor?.logoUrl != null) { //show outfitter logo
                itemView.findViewById<ProgressBar>(R.id.pbOutfitterLogo).visibility = View.VISIBLE
            }
            Glide.with(itemView.findViewById<ImageView>(R.id.ivOutfitterLogo).context)
                    .load(vendor?.logoUrl)
                    .listener(logoListener)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(itemView.findViewById<ImageView>(R.id.ivOutfitterLogo))

            // Thumbnail order: the vendor image, then largeImageUrl if it is non-empty, then
            // imageUrl. E.g. no vendor image and largeImageUrl "" loads imageUrl.
            val thumbUrl = if (vendor?.imageUrl != null) {
                vendor?.imageUrl // use the outfitter's image when it has one
            } else {
                if (layer.largeImageUrl.isNullOrEmpty()) {
                    layer.imageUrl
                } else {
                    layer.largeImageUrl
                }
            }
            // Only a successful load hides this spinner, through ImageRequestListener.
            itemView.findViewById<ProgressBar>(R.id.pbImageProgress).show()
            Glide.with(itemView.findViewById<ImageView>(R.id.ivImageThumbNail).context)
                    .asBitmap()
                    .load(thumbUrl)
                    .listener(imageListener)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(itemView.findViewById<ImageView>(R.id.ivImageThumbNail))
        } else {
            val thumbUrl = if (layer.largeImageUrl.isNullOrEmpty()) {
                layer.imageUrl
            } else {
                layer.largeImageUrl
            }
            itemView.findViewById<ProgressBar>(R.id.pbImageProgress).show()
            Glide.with(itemView.findViewById<ImageView>(R.id.ivImageThumbNail).context)
                    .asBitmap()
                    .load(thumbUrl)
                    .listener(imageListener)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(itemView.findViewById<ImageView>(R.id.ivImageThumbNail))
            itemView.findViewById<ImageView>(R.id.btnFavorite).setOnClickListener {
                // The model flag flips before saving or removing. itemView.context must implement
                // LayerCategoryAdapter.Listener, or the cast throws ClassCastException.
                layer.isFavorite = !layer.isFavorite
                if (layer.isFavorite) {
                    (itemView.context as LayerCategoryAdapter.Listener).saveLayerToFavorites(layer)
                } else { //remove from favorites
                    (itemView.context as LayerCategoryAdapter.Listener).removeFromLayerFavorites(layer)

                    // adapterPosition is read when tapped, not at bind time, so it follows any
                    // moves since binding.
                    clickListener?.onRemoveLayerFromList(adapterPosition)
                }
                setFavoriteBackground(layer)
            }
            // Run at bind time so non-vendor rows always show a tinted favorite button.
            setFavoriteBackground(layer)
            itemView.findViewById<ImageButton>(R.id.btnMoreInfo).setOnClickListener {
                clickListener?.onMoreLayerInformationClick(layer)
            }
            itemView.findViewById<ImageView>(R.id.ivOutfitterLogo).visibility = View.GONE
        }
    }

    fun setVendor(vendor: Vendor?) {
        this.vendor = vendor
    }

    private fun setFavoriteBackground(layer: Layer) {
        // Making the button visible here undoes the INVISIBLE reset in bind. SRC_ATOP tints only
        // the icon's own pixels: green for a favorite, white otherwise.
        itemView.findViewById<ImageView>(R.id.btnFavorite).visibility = View.VISIBLE
        if (layer.isFavorite) {
            itemView.findViewById<ImageView>(R.id.btnFavorite).setColorFilter(ContextCompat.getColor(itemView.findViewById<ImageView>(R.id.btnFavorite).context, R.color.basemapGreen), android.graphics.PorterDuff.Mode.SRC_ATOP)
        } else {
            itemView.findViewById<ImageView>(R.id.btnFavorite).setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun showGreenBackGround(show: Boolean) {
        if (show) {
            // INVISIBLE rather than GONE keeps the border's space, so the row layout does not
            // shift when toggled.
            itemView.findViewById<View>(R.id.vGreenBoarder).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.vGreenBoarder).visibility = View.INVISIBLE
        }
    }
}
