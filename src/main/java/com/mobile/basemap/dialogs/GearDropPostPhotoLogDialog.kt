/*
 * Shows a full-screen prompt to share a photo for one contest marker. The share button closes the
 * dialog and then hands the marker to the hosting context. The maybe-later text only closes it.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.GearDropContestMarkerModel

class GearDropPostPhotoLogDialog(
    context: Context,
    val contestMarker: GearDropContestMarkerModel
) : Dialog(context, R.style.gear_drop_dialog_full_screen) {
    /**
     * The cast runs at construction, so a context that does not implement ImproveOddsListener
     * throws ClassCastException before the dialog can show.
     */
    val listener = context as ImproveOddsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_gear_drop_post_photo_log_dialog)

        findViewById<Button>(R.id.btnShareNow).setOnClickListener {
            dismiss()
            postAPhoto()
        }

        findViewById<TextView>(R.id.tvMaybeLater).setOnClickListener {
            dismiss()
        }
    }

    private fun postAPhoto() {
        listener.storeGearDropPostAPhotoContestMarkerIdAndGearDropId(contestMarker)
    }
}
