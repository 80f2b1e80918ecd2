/*
 * Lets a bottom-sheet fragment take camera position updates and say whether parallax shows.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.libs.datamodel.BasemapCameraPosition

interface IBottomSheetFragment {

    fun updateCameraPosition(basemapCameraPosition: BasemapCameraPosition)

    fun showBottomSheetParalaxView(): Boolean
}
