/*
 * A Gson adapter for MarkerExtendedData that hands both directions to a fresh default Gson, so
 * this adapter is not entered again. Unusable input becomes null instead of throwing.
 */
package com.mobile.basemap.utils

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData
import java.lang.reflect.Type

class MarkerExtendedDataDeserializer : JsonDeserializer<MarkerExtendedData>,
    JsonSerializer<MarkerExtendedData> {
    override fun serialize(
        src: MarkerExtendedData?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return Gson().toJsonTree(src)
    }

    override fun deserialize(
        element: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MarkerExtendedData? {

        // Arrays, primitives and JSON null all yield null.
        if (!element.isJsonObject) {
            return null
        }

        return try {
            Gson().fromJson(element, MarkerExtendedData::class.java)
        } catch (e: IllegalStateException) {
            null
        } catch (e: JsonParseException) {
            null
        }
    }


    companion object {
        const val TAG = "MarkerExtendedDataDeserializer"
    }
}
