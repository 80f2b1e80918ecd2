/*
 * A dialog that shows a rank percentage and closes on OK. setRankPercent must run before the
 * dialog is shown, because onCreate reads mRankPercent only once.
 */
package com.mobile.basemap.fragments.geardrop

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.mobile.basemap.R

class GearDropRankInfoDialog(context: Context) : Dialog(context, R.style.basemap_dialog_white) {
    var mRankPercent: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_gear_drop_rank_info)
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
        }
        // When the value is null, the layout's own text is left in place. A value of 42 shows
        // "42%".
        mRankPercent?.let {
            findViewById<TextView>(R.id.tvRankPercent).text = "$mRankPercent%"
        }
    }

    fun setRankPercent(rank: Int?) {
        mRankPercent = rank
    }
}
