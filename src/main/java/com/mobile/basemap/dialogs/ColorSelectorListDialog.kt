/*
 * Presents a horizontal row of colour choices and reports the one tapped. onViewCreated builds a
 * fixed list of colour strings from resources and hands it to an inner adapter. That adapter also
 * acts as the Listener for every ColorSelectorViewHolder. A tap flows from the holder to the
 * adapter, which forwards it to the target fragment, stores it in MapController and closes the
 * dialog.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.ColorSelectorViewHolder
import com.mobile.basemap.map.MapController

class ColorSelectorListDialog: DialogFragment() {

    // region Listener
    interface Listener {
        fun onColorSelected(color: String)
    }

    private fun getListener(): Listener? {
        // Safe cast: yields null when no target fragment is set or it does not implement Listener,
        // and selections then still reach MapController.
        return targetFragment as? Listener
    }
    // endregion Listener

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.color_selector_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvColorSelector).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // List order is the left-to-right display order; each string is passed unchanged to the
        // holders and on to MapController.
        val colors = listOf<String>(
            resources.getString(R.string.Red),
            resources.getString(R.string.Yellow),
            resources.getString(R.string.basemapOrange),
            resources.getString(R.string.basemapGreenBright),
            resources.getString(R.string.Blue),
            resources.getString(R.string.basemapGreen)
        )
        requireView().findViewById<RecyclerView>(R.id.rvColorSelector).adapter =
            ColorSelectorAdapter(colors)
    }
    // endregion Lifecycle

    private inner class ColorSelectorAdapter(private val colors: List<String>) :
        RecyclerView.Adapter<ColorSelectorViewHolder>(), Listener {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorSelectorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_item_color_selector, parent, false)
            // Passing the adapter as the holder's listener routes every tap into onColorSelected
            // below.
            return ColorSelectorViewHolder(view, this)
        }

        override fun onBindViewHolder(holder: ColorSelectorViewHolder, position: Int) {
            holder.bind(colors[position])
        }

        override fun getItemCount(): Int {
            return colors.size
        }

        override fun onColorSelected(color: String) {
            // The target fragment is notified before the shared shape colour changes and the
            // dialog closes.
            getListener()?.onColorSelected(color)
            MapController.setCurrentShapeColor(color)
            dialog?.dismiss()
        }
    }

    companion object {
        const val TAG = "ColorSelectorListDialog"

        fun newInstance(): ColorSelectorListDialog {
            return ColorSelectorListDialog()
        }
    }
}
