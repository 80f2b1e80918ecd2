/*
 * View properties of layout gear_drop_marker_menu, in the form the synthetic-views plugin gave them
 * (each looks its view up by id under the receiver).
 */
package kotlinx.android.synthetic.main.gear_drop_marker_menu.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mobile.basemap.R

val View.clWrapper: ConstraintLayout get() = findViewById(R.id.clWrapper)
val View.clHorizontalWrapper: ConstraintLayout get() = findViewById(R.id.clHorizontalWrapper)
val View.ivMarkerButton: ImageView get() = findViewById(R.id.ivMarkerButton)
val View.ivBonusMarker: ImageView get() = findViewById(R.id.ivBonusMarker)
val View.infoFab: FloatingActionButton get() = findViewById(R.id.infoFab)
val View.rvGearDropMarkers: RecyclerView get() = findViewById(R.id.rvGearDropMarkers)
val View.rlStatus: RelativeLayout get() = findViewById(R.id.rlStatus)
val View.tvBonus: TextView get() = findViewById(R.id.tvBonus)
val View.tvAvailableMarkers: TextView get() = findViewById(R.id.tvAvailableMarkers)
val View.tvAvailableBonusMarkers: TextView get() = findViewById(R.id.tvAvailableBonusMarkers)
