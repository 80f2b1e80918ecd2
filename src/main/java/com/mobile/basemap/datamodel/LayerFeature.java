/*
 * Holds one map feature with its properties, geometry, season dates, harvest data, type and id,
 * mapped to and from JSON by Gson. It builds instances from Esri or Mapbox features by moving
 * their attribute entries into properties. It passes between Android components as a Parcelable
 * without putting the JSON in the parcel: writeToParcel writes the JSON to a temp file and parcels
 * only the path, and the Parcel constructor reads that file back. buildHashTable turns the
 * properties into a list of string hash codes, one per kept key and value pair.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.arcgisruntime.data.Feature;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;
import com.mobile.basemap.libs.api.HarvestData;
import com.mobile.basemap.libs.api.SeasonDate;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class LayerFeature implements Parcelable {

    @Expose
    private LinkedTreeMap properties;

    @Expose
    private String geometry_name;

    @Expose
    private BaseMapGeometry geometry;

    @Expose
    private ArrayList<SeasonDate> season_dates;

    @Expose
    private ArrayList<HarvestData> harvest_data;

    @Expose
    private String type;

    @Expose
    private String id;

    @Expose
    boolean sample_data;

    /**
     * Filled only by buildHashTable, one entry per kept property. Each call appends, so calling it
     * twice adds every entry again.
     */
    private ArrayList<Integer> hashCodes = new ArrayList<>();
    /**
     * The key-prefix:value strings whose hashes go into hashCodes, added in the same order so the
     * indexes of the two lists match.
     */
    private ArrayList<String> rawHash = new ArrayList<>();

    public void setGeometry_name(String geometry_name) {
        this.geometry_name = geometry_name;
    }

    public void setProperties(LinkedTreeMap properties) {
        this.properties = properties;
    }

    public String getGeometry_name() {
        return geometry_name;
    }

    public ArrayList<HarvestData> getHarvestData() {
        return this.harvest_data;
    }
    public void setType(String type) {
        this.type = type;
    }

    public LinkedTreeMap getProperties() { return properties; }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public BaseMapGeometry getGeometry() {
        return geometry;
    }

    public boolean isSampleData() {
        return sample_data;
    }

    public void setGeometry(BaseMapGeometry geometry) {
        this.geometry = geometry;
    }

    public static final Creator<LayerFeature> CREATOR = new Creator<LayerFeature>() {
        @Override
        public LayerFeature createFromParcel(Parcel in) {
            return new LayerFeature(in);
        }

        @Override
        public LayerFeature[] newArray(int size) {
            return new LayerFeature[size];
        }
    };

    public LayerFeature() { }

    /**
     * Expects the path written by writeToParcel. On a null path, a missing file or a read error it
     * logs and returns, leaving every field at its default.
     */
    protected LayerFeature(Parcel in) {
        String tempJsonFilePath = in.readString();
        if (tempJsonFilePath == null) {
            LogUtil.e("LayerFeature", "Temp file path not found");
            return;
        }

        File file = new File(tempJsonFilePath);
        if (!file.exists()) {
            LogUtil.e("LayerFeature", "Temp file does not exist");
            return;
        }

        StringBuilder sb = new StringBuilder();

        try (FileInputStream is = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException ex) {
            LogUtil.e(ex.toString());
            return;
        }

        // Parses into a second instance and copies id, type, geometry_name, season_dates,
        // harvest_data and geometry onto this one.
        LayerFeature data = JSONUtils.GSON.fromJson(sb.toString(), LayerFeature.class);
        this.id = data.id;
        this.type = data.type;
        this.geometry_name = data.geometry_name;
        this.season_dates = data.season_dates;
        this.harvest_data = data.harvest_data;
        this.geometry = data.geometry;
    }

    public ArrayList<Integer> getHashCodes() {
        return hashCodes;
    }

    /**
     * Builds a LayerFeature whose properties are the attributes of the given Esri feature.
     * Copied attributes are removed from the source feature.
     */
    public static LayerFeature fromEsriFeature(Feature feature) {

        // Loop through attribute list and filter out stuff we don't want.
        LinkedTreeMap<String, Object> properties = new LinkedTreeMap<>();

        LayerFeature layerFeature = new LayerFeature();

        // Each copied entry is removed from the feature's attribute map through the iterator, so a
        // copied entry appears only in the new properties.
        Iterator it = feature.getAttributes().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // A String value that contains a NUL character hits continue before the removal, so it
            // is not copied and stays in the source map.
            if (pair.getValue() instanceof String) { // skip values that contain invalid characters.
                if(((String) pair.getValue()).contains("\0")){
                    continue;
                }
            }
            properties.put((String)pair.getKey(), pair.getValue());
            it.remove();
        }
        layerFeature.setProperties(properties);

        return layerFeature;
    }

    /**
     * Builds a LayerFeature whose properties are the properties of the given Mapbox feature.
     * Copied properties are removed from the source feature.
     */
    public static LayerFeature fromMapboxFeature(com.mapbox.geojson.Feature mapboxFeature) {

        // Loop through attribute list and filter out stuff we don't want.
        LinkedTreeMap<String, Object> properties = new LinkedTreeMap<>();

        LayerFeature layerFeature = new LayerFeature();

        // Same move as fromEsriFeature, applied to the Mapbox feature's properties: NUL-containing
        // strings are skipped and left in place, and every other entry is moved.
        Iterator it = mapboxFeature.properties().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if (pair.getValue() instanceof String) { // skip values that contain invalid characters.
                if(((String) pair.getValue()).contains("\0")){
                    continue;
                }
            }
            properties.put((String)pair.getKey(), pair.getValue());
            it.remove();
        }
        layerFeature.setProperties(properties);

        return layerFeature;
    }

    public ArrayList<SeasonDate> getSeasonDates() {
        return this.season_dates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        File file;
        try {
            // A random UUID prefix keeps temp file names apart when many features are parcelled.
            // The reader must be able to open this path.
            file = File.createTempFile(UUID.randomUUID().toString(), ".layerfeature");
            try (Writer output = new BufferedWriter(new FileWriter(file))) {
                output.write(JSONUtils.GSON.toJson(this));
                output.flush();
            }

            dest.writeString(file.getAbsolutePath());
        } catch (IOException ie) {
            LogUtil.e(ie.toString());
            // A null path makes the Parcel constructor log and return an instance with default
            // fields.
            dest.writeString(null);
        }
    }

    /**
     * Builds one hash per property from its key, cut to 9 characters, and its value as text. It
     * expects properties to be set, and it skips any key that is not a String.
     */
    public LayerFeature buildHashTable() {
        for (Object key : this.properties.keySet()) {
            Object propertyValue = properties.get(key);
            String value;

            if (!(key instanceof String))
                continue;

            if (propertyValue instanceof String) {
                value = (String) propertyValue;
            } else  if (propertyValue instanceof JsonPrimitive) {
                // A JsonPrimitive gives its text, e.g. the number 5 becomes "5". Any other value
                // goes through String.valueOf, so a null value becomes "null" and is kept.
                value = ((JsonPrimitive) propertyValue).getAsString();
            } else {
                value = String.valueOf(propertyValue);
            }

            // Filter out the values we don't want.
            if ( ((String) key).isEmpty() ||
                    ((String) key).equalsIgnoreCase("fid") ||
                    ((String) key).equalsIgnoreCase("sourceidentifier") ||
                    value.isEmpty()) {
                // Empty keys, empty values, and the keys fid and sourceidentifier in any letter
                // case produce no hash.
                continue;
            }
            int substrLen = ((String) key).length();
            // Keys longer than 9 characters are cut, e.g. key "fieldname_long" with value "corn"
            // gives "fieldname:corn". Keys that share their first 9 characters and value therefore
            // produce the same entry.
            substrLen = substrLen > 9 ? 9 : substrLen;

            rawHash.add(((String) key).substring(0, substrLen) + ":" + value);
            int hashCode = (((String) key).substring(0, substrLen) + ":" + value).hashCode();
            this.hashCodes.add(hashCode);
        }
        // Returns this so the call can be chained onto the factory methods.
        return this;
    }

}
