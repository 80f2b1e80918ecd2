// View properties of layout activity_layer, in the form the old synthetic-views plugin generated them.
package kotlinx.android.synthetic.main.activity_layer

import android.app.Activity
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.R

val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.container: ViewPager get() = findViewById(R.id.container)
val Activity.ivCloseLayer: ImageButton get() = findViewById(R.id.ivCloseLayer)
