/*
 * Holds the permission request codes and the default map position shared by the main activity's
 * code, and JvmName fixes the generated class name for Java callers.
 */
@file:JvmName("MainActivityKt")

package com.mobile.basemap

import com.google.android.gms.maps.model.LatLng

/**
 * Each code is distinct, so a permission result can be matched to the request that caused it.
 */
const val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 12410
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO = 12411
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_PHOTO_FOR_PROFILE = 12416
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_ADD_SHAPE = 12417
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_START_TRACK = 12418
const val REQUEST_CODE_ASK_STORAGE_PERMISSIONS_FOR_OFFLINE_MAP = 12419
const val REQUEST_CODE_ASK_BACKGROUND_LOCATION_PERMISSION = 12420

/** The camera's and the gallery's answers for a new photo marker. */
const val REQUEST_ADD_PHOTO_CAMERA = 12421
const val REQUEST_ADD_PHOTO_GALLERY = 12422
/** The same answers for the picture of a log's details (ObjectDetailFragment's Add photo). */
const val REQUEST_DETAILS_PHOTO_CAMERA = 1111
const val REQUEST_DETAILS_PHOTO_GALLERY = 1112

/**
 * Fixed fallback LatLng used as the default map position.
 */
val DEFAULT_LATLNG = LatLng(40.38168, -99.829471)
