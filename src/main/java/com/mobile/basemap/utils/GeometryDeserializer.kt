/*
 * Gson adapter for BaseMapGeometry that reads only geometries whose coordinates nest four arrays
 * deep, and writes every geometry as an empty JSON string.
 */
package com.mobile.basemap.utils

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.mobile.basemap.datamodel.BaseMapGeometry
import java.lang.reflect.Type

class GeometryDeserializer : JsonDeserializer<BaseMapGeometry>, JsonSerializer<BaseMapGeometry> {



    override fun deserialize(
        element: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BaseMapGeometry? {

        // coordinates[0][0][0] is an array for input shaped like [[[[x, y]]]], so parsing
        // continues. For [[[x, y]]] it is the number x, and null is returned.
        val geometryJsonStr = element.asJsonObject

        // Only nested coordinate arrays are parsed as a geometry
        if (geometryJsonStr.get("coordinates").asJsonArray.get(0).takeIf { it.isJsonArray }?.asJsonArray?.get(0)?.takeIf { it.isJsonArray }?.asJsonArray?.get(0)?.isJsonArray == true) {
            var geometry: BaseMapGeometry? = null
            try{
                // A fresh Gson has no adapter registered for BaseMapGeometry, so this call does
                // not re-enter deserialize; an IllegalStateException while mapping leaves the
                // result null.
                geometry = Gson().fromJson(element, BaseMapGeometry::class.java)
            }catch (e:IllegalStateException) {}
            return geometry
        }
        return null

    }

    override fun serialize(
        src: BaseMapGeometry?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Output never depends on src, which may be null.
        return JsonPrimitive("")
    }

    companion object {
        const val TAG: String = "GeometryDeserializer"
    }
}
