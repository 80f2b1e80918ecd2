package com.mobile.basemap

/**
 * Common parent of the host callbacks that fragments cast their activity to (ObjectDetailFragment's
 * IListener). It declares nothing of its own.
 */
interface BasemapListener
