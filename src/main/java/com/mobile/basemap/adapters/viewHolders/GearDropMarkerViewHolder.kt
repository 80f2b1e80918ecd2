/*
 * Renders one gear-drop contest marker in a RecyclerView row. bind picks an icon from the marker's
 * lock state and lock type, loads it into the ivMarkerIcon image through Glide, and wires a tap on
 * that image. The tap either opens the contest or calls the unlock action for the lock type on the
 * listener supplied by the adapter. bindWinnerPeriod shows only the empty marker icon. Both
 * methods look their views up on every call, so a recycled row takes on the new item's state when
 * bind runs again.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.adapters.GearDropMarkerAdapter
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.openLink

class GearDropMarkerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(contestMarker: GearDropContestMarkerModel, gearDropAddMarkerListener: GearDropMarkerAdapter.GearDropAddMarkerListener) {
        // A null locked flag means the lock state is unknown, so the empty marker is used whatever
        // the lock type; e.g. locked = null with lock type VIEW_LINK still gives
        // gear_drop_marker_empty.
        val drawable: Any? = if (contestMarker.locked != null){
            // If the locked boolean is not null then continue
            when {
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.UNLOCKED.id -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_blank)
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.SHARE_TO_FACEBOOK.id -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_facebook)
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.SHARE_WITH_FRIEND.id -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_friend)
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.POST_PUBLIC_PHOTO.id -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_photo)
                // VIEW_LINK has two icons: the YouTube icon when youtubeVideoID is set, otherwise
                // the generic link icon, which SURVEY also uses.
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.VIEW_LINK.id -> {
                    when {
                        contestMarker.youtubeVideoID != null -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_youtube)
                        else -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_link)
                    }
                }
                contestMarker.gearDropLockTypeId == GearDropLockTypeId.SURVEY.id -> ContextCompat.getDrawable(view.context, R.drawable.ic_geardropmarker_link)
                // TODO add not allowed drawable
                else -> null
            } ?: ContextCompat.getDrawable(view.context, R.drawable.gear_drop_marker_empty)
        }else{
            ContextCompat.getDrawable(view.context, R.drawable.gear_drop_marker_empty)
          }

        // The empty marker doubles as the placeholder, so the row shows it until Glide delivers
        // the chosen drawable.
        Glide.with(view.context).load(drawable).apply(RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.gear_drop_marker_empty)).into(view.findViewById<ImageView>(R.id.ivMarkerIcon))

        view.findViewById<ImageView>(R.id.ivMarkerIcon).setOnClickListener {
            // Taps do nothing while locked is null, and an unlocked marker always opens the
            // contest fragment whatever its lock type.
            contestMarker.locked?.let { contestItemIsLocked ->
                if (contestItemIsLocked.not()){
                    // Unlocked State
                    gearDropAddMarkerListener.launchGearDropFragment(contestMarker)
                }else{
                    // Locked State
                    when {
                        // Each lock type maps to its own unlock action, and VIEW_LINK and SURVEY
                        // share the link dialog. Any lock type not listed here opens the marker's
                        // url through openLink.
                        contestMarker.gearDropLockTypeId == GearDropLockTypeId.SHARE_TO_FACEBOOK.id -> gearDropAddMarkerListener.launchShareToFacebookDialog(contestMarker)
                        contestMarker.gearDropLockTypeId == GearDropLockTypeId.SHARE_WITH_FRIEND.id -> gearDropAddMarkerListener.launchShareViaEmailDialog(contestMarker)
                        contestMarker.gearDropLockTypeId == GearDropLockTypeId.POST_PUBLIC_PHOTO.id -> gearDropAddMarkerListener.launchPostPhotoLogDialog(contestMarker)
                        contestMarker.gearDropLockTypeId == GearDropLockTypeId.VIEW_LINK.id -> gearDropAddMarkerListener.launchViewLinkDialog(contestMarker)
                        contestMarker.gearDropLockTypeId == GearDropLockTypeId.SURVEY.id -> gearDropAddMarkerListener.launchViewLinkDialog(contestMarker)
                        else -> view.context.openLink(contestMarker.url)
                    }
                }
            }
        }
    }

    fun bindWinnerPeriod(gearDropAddMarkerListener: GearDropMarkerAdapter.GearDropAddMarkerListener) {
        val drawable = ContextCompat.getDrawable(view.context, R.drawable.gear_drop_marker_empty)

        Glide.with(view.context).load(drawable).apply(RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.gear_drop_marker_empty)).into(view.findViewById<ImageView>(R.id.ivMarkerIcon))
    }
}
