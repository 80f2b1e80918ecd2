/*
 * View properties of layout fragment_gear_drop_welcome_dialog, in the form the synthetic-views
 * plugin gave them for a Dialog (each looks its view up by id in the dialog's content).
 */
package kotlinx.android.synthetic.main.fragment_gear_drop_welcome_dialog

import android.app.Dialog
import android.widget.ImageView
import android.widget.ProgressBar
import com.mobile.basemap.R

val Dialog.ivYouTubeLogo: ImageView get() = findViewById(R.id.ivYouTubeLogo)
val Dialog.thumbnailProgress: ProgressBar get() = findViewById(R.id.thumbnailProgress)
val Dialog.ivPlayButton: ImageView get() = findViewById(R.id.ivPlayButton)
