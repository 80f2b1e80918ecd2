/*
 * Returns a bound reference to the given activity's mBottomSheetBehavior property.
 */
package com.mobile.basemap

fun bottomSheetBehaviorRef(activity: MainActivity) = activity::mBottomSheetBehavior
