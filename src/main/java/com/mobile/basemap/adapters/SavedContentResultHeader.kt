/*
 * Plain view holder that exposes its item view as view.
 */
package com.mobile.basemap.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SavedContentResultHeader(val view: View) : RecyclerView.ViewHolder(view)
