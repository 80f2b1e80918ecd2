/*
 * Callbacks a bottom-sheet fragment uses to show the sheet, change its state or map mode, and pass
 * on saved images.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.map.MapController

interface IBottomSheetFragmentListener {
    fun showBottomSheet()
    fun setBottomSheetState(state: Int)
    fun setMapMode(mode: MapController.Mode, hasPro: Boolean, gearDropLayerId: Int)
    fun onImageSave(imageModel: ImageModel?)
}
