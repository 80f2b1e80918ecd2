/*
 * The view properties that `import kotlinx.android.synthetic.main.fragment_activity_log.view.*`
 * gave ActivityLogFragment: each one looks its view up by id under the receiver view.
 */
package kotlinx.android.synthetic.main.fragment_activity_log.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mobile.basemap.R

val View.rvLogs: RecyclerView get() = findViewById(R.id.rvLogs)
val View.swipe_container: SwipeRefreshLayout get() = findViewById(R.id.swipe_container)
val View.rlNoLogsFriendView: RelativeLayout get() = findViewById(R.id.rlNoLogsFriendView)
val View.rlNoPersonalLogs: RelativeLayout get() = findViewById(R.id.rlNoPersonalLogs)
val View.rlNoLogs: RelativeLayout get() = findViewById(R.id.rlNoLogs)
val View.tvActivities: TextView get() = findViewById(R.id.tvActivities)
val View.tvPeople: TextView get() = findViewById(R.id.tvPeople)
