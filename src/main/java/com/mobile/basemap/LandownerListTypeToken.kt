/*
 * Carries the generic type List<BasemapLandowner> so Gson can deserialize landowner lists.
 */
package com.mobile.basemap

import com.google.gson.reflect.TypeToken
import com.mobile.basemap.datamodel.BasemapLandowner

class LandownerListTypeToken : TypeToken<List<BasemapLandowner>>()
