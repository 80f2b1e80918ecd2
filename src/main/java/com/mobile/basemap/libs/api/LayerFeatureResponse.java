/*
 * Carries a feature query result parsed by Gson: a bounding box, a list of LayerFeature, a total
 * count and type as text, the "layer" body, and a parentLayer that callers attach. It is
 * Parcelable without putting the data in the Parcel. writeToParcel dumps the object as JSON into a
 * temp file and parcels only the path. The Parcel constructor reads that file back through the
 * same Gson instance and copies each field onto the new object. parentLayer is the one field
 * without @Expose, so if that Gson instance skips unmarked fields it is lost on this round trip.
 */
package com.mobile.basemap.libs.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.datamodel.LayerFeature;
import com.mobile.basemap.libs.maps.tiles.Layer;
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
import java.util.UUID;

public class LayerFeatureResponse implements Parcelable {

	public LayerFeatureResponse() {
	}

	@Expose
	private String[] bbox;

	@Expose
	private ArrayList<LayerFeature> features;

	@Expose
	private String totalFeatures;

	@Expose
	private String type;

	@Expose
	@SerializedName("layer")
	private LayerBody layerBody;

	private Layer parentLayer;

	public void setTotalFeatures(String totalFeatures) {
		this.totalFeatures = totalFeatures;
	}

	public void setFeatures(ArrayList<LayerFeature> features) {
		this.features = features;
	}

	public ArrayList<LayerFeature> getFeatures() {
		return features;
	}

	public String getTotalFeatures() {
		return totalFeatures;
	}

	public void setBbox(String[] bbox) {
		this.bbox = bbox;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getBbox() {
		return bbox;
	}

	public String getType() {
		return type;
	}

	/**
	 * Sets parentLayer, not layerBody; the parsed "layer" body is read with getLayerBody.
	 */
	public void setLayer(Layer layer) {
		this.parentLayer = layer;
	}

	public Layer getLayer() {
		return parentLayer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the temp file path goes into the parcel, so the parcel size stays the same however many
	 * features there are. On IOException a null path is written, so the reader leaves every field
	 * null. The file is not deleted here.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			Writer output;
			File file = File.createTempFile(UUID.randomUUID().toString(), ".lfresponse");

			output = new BufferedWriter(new FileWriter(file));
			try {
				String json = JSONUtils.GSON.toJson(this);
				output.write(json);
				output.flush();
			} finally {
				output.close();
			}
			// The path is parcelled only after the write and close succeed; an IOException above
			// goes to the catch branch instead.
			out.writeString(file.getAbsolutePath());
		} catch (IOException e) {
			LogUtil.e(e.toString());
			out.writeString(null);
		}
	}

	/**
	 * Any early return leaves every field null. The temp file is not deleted after reading.
	 */
	protected LayerFeatureResponse(Parcel in) {
		String path = in.readString();
		if (path == null) {
			LogUtil.e("LayerFeatureResponse", "Temp file path not found");
			return;
		}

		File file = new File(path);

		if (!file.exists()) {
			LogUtil.e("LayerFeatureResponse", "Temp file does not exist");
			return;
		}

		StringBuilder builder = new StringBuilder();

		try {
			FileInputStream inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			try {
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			LogUtil.e(e.toString());
			return;
		}

		LayerFeatureResponse response = JSONUtils.GSON.fromJson(builder.toString(), LayerFeatureResponse.class);

		// A constructor cannot replace this, so the fields of the freshly parsed instance are
		// copied over one by one; a field added to the class must be added here too.
		this.bbox = response.bbox;
		this.features = response.features;
		this.type = response.type;
		this.totalFeatures = response.totalFeatures;
		this.parentLayer = response.parentLayer;
		this.layerBody = response.layerBody;
	}

	public static final Creator<LayerFeatureResponse> CREATOR = new Creator<LayerFeatureResponse>() {
		@Override
		public LayerFeatureResponse createFromParcel(Parcel in) {
			return new LayerFeatureResponse(in);
		}

		@Override
		public LayerFeatureResponse[] newArray(int size) {
			return new LayerFeatureResponse[size];
		}
	};

	public LayerBody getLayerBody() {
		return layerBody;
	}

	private static final String SEASON_DATES = "season_dates";

	/**
	 * Takes the season dates of the first feature only; features must be non-null and non-empty,
	 * or get(0) throws.
	 */
	public ArrayList<SeasonDate> getSeasonDates() {
		return getFeatures().get(0).getSeasonDates();
	}
}
