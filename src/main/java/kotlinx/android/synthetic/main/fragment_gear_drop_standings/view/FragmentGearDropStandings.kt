/*
 * View properties of layout fragment_gear_drop_standings, in the form the synthetic-views plugin
 * gave them (each looks its view up by id under the receiver).
 */
package kotlinx.android.synthetic.main.fragment_gear_drop_standings.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.ui.SwippeableRelativeLayout

val View.gear_drop_standings_guideline: Guideline get() = findViewById(R.id.gear_drop_standings_guideline)
val View.rlHeader: SwippeableRelativeLayout get() = findViewById(R.id.rlHeader)
val View.ivPullIcon: ImageView get() = findViewById(R.id.ivPullIcon)
val View.ivPushIcon: ImageView get() = findViewById(R.id.ivPushIcon)
val View.tvCurrentRank: TextView get() = findViewById(R.id.tvCurrentRank)
val View.clExpandedView: ConstraintLayout get() = findViewById(R.id.clExpandedView)
val View.viewMe: View get() = findViewById(R.id.viewMe)
val View.viewField: View get() = findViewById(R.id.viewField)
val View.clStandingsMe: ConstraintLayout get() = findViewById(R.id.clStandingsMe)
val View.clStandingsField: ConstraintLayout get() = findViewById(R.id.clStandingsField)
val View.ivProfile: ImageView get() = findViewById(R.id.ivProfile)
val View.imageProgress: ProgressBar get() = findViewById(R.id.imageProgress)
val View.ivProBadge: ImageView get() = findViewById(R.id.ivProBadge)
val View.tvRankPercent: TextView get() = findViewById(R.id.tvRankPercent)
val View.pbRankLoading: ProgressBar get() = findViewById(R.id.pbRankLoading)
val View.ivLockIcon: ImageView get() = findViewById(R.id.ivLockIcon)
val View.ivRankInfoIcon: ImageView get() = findViewById(R.id.ivRankInfoIcon)
val View.tvAddMarker: TextView get() = findViewById(R.id.tvAddMarker)
val View.tvCalculating: TextView get() = findViewById(R.id.tvCalculating)
val View.ivIndicatorPointer: ImageView get() = findViewById(R.id.ivIndicatorPointer)
val View.tvStandingsBottom: TextView get() = findViewById(R.id.tvStandingsBottom)
val View.ivFireIcon: ImageView get() = findViewById(R.id.ivFireIcon)
val View.ivInfoIcon: ImageView get() = findViewById(R.id.ivInfoIcon)
val View.tvStreak: TextView get() = findViewById(R.id.tvStreak)
val View.tvStreakCount: TextView get() = findViewById(R.id.tvStreakCount)
val View.pbStreakLoading: ProgressBar get() = findViewById(R.id.pbStreakLoading)
val View.streakSupportView: View get() = findViewById(R.id.streakSupportView)
val View.rvGearDropRank: RecyclerView get() = findViewById(R.id.rvGearDropRank)
val View.pbFieldLoading: ProgressBar get() = findViewById(R.id.pbFieldLoading)
