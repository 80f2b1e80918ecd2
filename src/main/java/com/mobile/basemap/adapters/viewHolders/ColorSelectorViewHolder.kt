/*
 * Shows one color swatch per row, painting its background from a color string and passing that
 * same string to the dialog's listener when tapped.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.dialogs.ColorSelectorListDialog

class ColorSelectorViewHolder(val view: View, val listener: ColorSelectorListDialog.Listener?) : RecyclerView.ViewHolder(view) {

    private var color: String? = null

    /**
     * Bind color value to the color selector item
     */
    fun bind(color: String?) {
        this.color = color
        // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException for
        // text it cannot parse.
        view.findViewById<View>(R.id.lytColorItem).setBackgroundColor(Color.parseColor(color))
        view.findViewById<View>(R.id.lytColorItem).setOnClickListener {
            listener?.onColorSelected(color!!)
        }
    }
}
