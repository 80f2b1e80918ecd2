package com.mobile.basemap

/**
 * Bound mutable reference to [MainActivity.mBottomSheetBehavior].
 */
internal fun bottomSheetBehaviorReference(receiver: MainActivity) = receiver::mBottomSheetBehavior
