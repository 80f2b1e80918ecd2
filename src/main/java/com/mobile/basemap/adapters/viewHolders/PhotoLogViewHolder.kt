/*
 * Binds a photo activity-log row over the shared log layout: the photo, its name and notes, plus a
 * tap that opens the photo full size. A second bind overload reuses the first and then fills the
 * harvest section with state, species and weapon labels. Without the overload, the harvest section
 * stays hidden.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.LargePhotoActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract

class PhotoLogViewHolder(mPresenter: ActivityLogContract.Presenter?, view: View, friendProfile: Boolean) :
    AbstractLogViewHolder(
        mPresenter,
        view,
        view.context.getString(R.string.photo),
        friendProfile
    ) {

    override fun bind(singleActivityLog: ActivityLog, onClickListener: View.OnClickListener) {
        super.bind(singleActivityLog, onClickListener)

        // Only the first photo is shown, and an empty photo list throws here.
        var imageModel: ImageModel = singleActivityLog.getPhotos()[0]

        // Stored for the tap handler below, which reads this lateinit field when the photo is
        // tapped.
        context = itemView.findViewById<ImageView>(R.id.ivPhoto).context

        loadActivityLogImage(imageModel)

        setNotes(imageModel.notes)

        itemView.findViewById<ImageView>(R.id.ivPhoto).setOnClickListener {
            LargePhotoActivity.startNew(context, imageModel)
        }

        // Hidden by default, so a recycled row does not keep harvest labels from an earlier
        // harvest log.
        itemView.findViewById<View>(R.id.lytHarvestLog).visibility = View.GONE

    }

    fun bind(singleActivityLog: ActivityLog, onClickListener: View.OnClickListener, state: String?, species: String?, weapon: String?){
        // Must run first, because the plain bind hides lytHarvestLog, which is shown again on the
        // next line.
        bind(singleActivityLog, onClickListener)
        itemView.findViewById<View>(R.id.lytHarvestLog).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.lytHarvestLog).findViewById<TextView>(R.id.stateLabel).text = state
        itemView.findViewById<View>(R.id.lytHarvestLog).findViewById<TextView>(R.id.weaponLabel).text = weapon
        itemView.findViewById<View>(R.id.lytHarvestLog).findViewById<TextView>(R.id.speciesLabel).text = species
    }

    private lateinit var context: Context

    private fun loadActivityLogImage(imageModel: ImageModel) {
        // Loads imagePathForJournal centre-cropped, with full disk caching, into the photo view.
        Glide
            .with(itemView.findViewById<ImageView>(R.id.ivPhoto).context)
            .load(imageModel.imagePathForJournal)
            .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(itemView.findViewById<ImageView>(R.id.ivPhoto))

        itemView.findViewById<TextView>(R.id.tvPhotoName).text = imageModel.name
    }
}
