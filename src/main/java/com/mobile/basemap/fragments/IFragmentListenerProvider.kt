package com.mobile.basemap.fragments

/**
 * Interface to get a Fragment Listener.
 */
interface IFragmentListenerProvider {
    /**
     * Returns the listener registered for fragmentTag, typed as clazz.
     */
    fun <T: IFragmentListener> getFragmentListener(fragmentTag: String, clazz: Class<T>): T
}
