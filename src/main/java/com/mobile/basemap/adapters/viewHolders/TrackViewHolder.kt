/*
 * Adds nothing to CarouselViewHolder; it passes the listener and view straight to that base class.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View

import com.mobile.basemap.adapters.CarouselViewHolder
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener

class TrackViewHolder (listener: IHorizontalRecyclerviewListener?, view: View): CarouselViewHolder(listener, view) {


}
