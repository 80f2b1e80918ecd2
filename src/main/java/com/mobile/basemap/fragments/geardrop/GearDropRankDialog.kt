/*
 * A dialog whose two buttons forward the press to an optional Listener and then dismiss. When
 * gettingWarmer is true, onCreate swaps the title and info text and makes the whole content area
 * act like the add-marker button. setListener can be called before or after show, because each
 * click reads mListener at the moment it happens.
 */
package com.mobile.basemap.fragments.geardrop

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

class GearDropRankDialog(context: Context, private val gettingWarmer: Boolean) :
    Dialog(context, R.style.basemap_dialog_white) {
    /**
     * Stays null until setListener is called; presses made while it is null only dismiss the
     * dialog.
     */
    private var mListener: Listener? = null

    interface Listener {
        fun onViewHintsPressed()
        fun onAddMarkerPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.gear_drop_rank_dialog)
        findViewById<Button>(R.id.btnViewHints).setSafeOnClickListener {
            mListener?.onViewHintsPressed()
            dismiss()
        }
        findViewById<Button>(R.id.btnAddMarker).setSafeOnClickListener {
            mListener?.onAddMarkerPressed()
            dismiss()
        }

        if (gettingWarmer) {
            findViewById<TextView>(R.id.tvTitle).text =
                    context.getString(R.string.gear_drop_getting_warmer)
            findViewById<TextView>(R.id.tvInfo).text =
                    context.getString(R.string.gear_drop_getting_warmer_info)
            // Only in the getting-warmer state does a tap anywhere on the content count as an
            // add-marker press.
            findViewById<ConstraintLayout>(R.id.clContent).setSafeOnClickListener {
                mListener?.onAddMarkerPressed()
                dismiss()
            }
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

}
