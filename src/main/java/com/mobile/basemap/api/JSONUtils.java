/*
 * Holds two shared Gson instances: a default one and one that registers custom deserializers for
 * Date and MarkerExtendedData and pretty-prints its output.
 */
package com.mobile.basemap.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData;
import com.mobile.basemap.utils.DateDeserializer;
import com.mobile.basemap.utils.MarkerExtendedDataDeserializer;

import java.util.Date;

public class JSONUtils {

    public static final Gson GSON = new Gson();
    /**
     * Pretty-printing only changes output layout; the two adapters affect how those types are
     * read.
     */
    public static final Gson CUSTOMIZED_GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(MarkerExtendedData.class, new MarkerExtendedDataDeserializer())
            .setPrettyPrinting()
            .create();

}
