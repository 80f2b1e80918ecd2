/*
 * Shows a full-screen dialog listing hints in a vertical RecyclerView that closes on btnGotIt.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.GearDropHintModel

class GearDropHintsDialog(context: Context, val hints: List<GearDropHintModel>?) : Dialog(context, R.style.gear_drop_dialog_full_screen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_gear_drop_hints_dialog)

        findViewById<RecyclerView>(R.id.rvHintsContainer).layoutManager = LinearLayoutManager(context)
        // Locked hints are dropped before the adapter sees them, so the numbers shown count only
        // unlocked hints; a null list stays null and shows nothing.
        findViewById<RecyclerView>(R.id.rvHintsContainer).adapter = GearDropHintsAdapter(hints?.filter { !it.isLocked() })
        findViewById<Button>(R.id.btnGotIt).setOnClickListener { dismiss() }
    }
}
