/*
 * View properties of layout fragment_gear_drop_past_drops, in the form the synthetic-views plugin
 * gave them (each looks its view up by id under the receiver).
 */
package kotlinx.android.synthetic.main.fragment_gear_drop_past_drops.view

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

val View.rvPastDrops: RecyclerView get() = findViewById(R.id.rvPastDrops)
val View.loadingProgress: ProgressBar get() = findViewById(R.id.loadingProgress)
