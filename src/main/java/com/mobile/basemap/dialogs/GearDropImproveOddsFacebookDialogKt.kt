/*
 * Holds a single compile-time request code for a share action.
 */
package com.mobile.basemap.dialogs

/**
 * As a top-level const, it is inlined wherever it is referenced.
 */
const val REQUEST_CODE_SHARE_TO_FACEBOOK = 400
