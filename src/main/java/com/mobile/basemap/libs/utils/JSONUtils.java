/*
 * Holds one shared, lenient Gson instance with project deserializers for Date and WeatherDateTime,
 * which writes NaN or Infinity instead of rejecting them.
 */
package com.mobile.basemap.libs.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.basemap.datamodel.WeatherDateTime;
import com.mobile.basemap.utils.BaseMapDateDeserializer;
import com.mobile.basemap.utils.WeatherDateTimeDeserializer;

import java.util.Date;

public class JSONUtils {
    public static final Gson GSON =  new GsonBuilder()
            .setLenient()
            .registerTypeAdapter(Date.class, new BaseMapDateDeserializer())
            .registerTypeAdapter(WeatherDateTime.class, new WeatherDateTimeDeserializer())
            .serializeSpecialFloatingPointValues()
            .create();
}
