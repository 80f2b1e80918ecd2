/*
 * Declares a single onResume callback; each implementer decides what resuming does.
 */
package com.mobile.basemap.adapters.listeners

interface IPagerFragment {
    fun onResume()
}
