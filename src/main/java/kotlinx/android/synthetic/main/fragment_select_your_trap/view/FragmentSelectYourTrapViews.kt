// View properties of layout fragment_select_your_trap, in the form the old synthetic-views plugin
// generated them (kotlinx.android.synthetic.main.fragment_select_your_trap.view.*).
package kotlinx.android.synthetic.main.fragment_select_your_trap.view

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

val View.rvTrapTypes: RecyclerView get() = findViewById(R.id.rvTrapTypes)
val View.btnBack: Button get() = findViewById(R.id.btnBack)
val View.btnNext: Button get() = findViewById(R.id.btnNext)
val View.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
