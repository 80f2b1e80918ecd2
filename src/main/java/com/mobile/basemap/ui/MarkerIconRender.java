package com.mobile.basemap.ui;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.mobile.basemap.datamodel.MarkerModel;

/**
 * A cluster renderer that shows each item with the icon of its Marker Type.
 */
public class MarkerIconRender extends DefaultClusterRenderer<MarkerModel> {

	public MarkerIconRender(Context context, GoogleMap googleMap, ClusterManager<MarkerModel> clusterManager) {
		super(context, googleMap, clusterManager);
	}

	/**
	 * Two or more items are drawn as a cluster, and a single item gets its own marker.
	 */
	@Override
	protected boolean shouldRenderAsCluster(Cluster<MarkerModel> cluster) {
		return cluster.getSize() > 1;
	}

	@Override
	protected void onBeforeClusterItemRendered(MarkerModel markerModel, MarkerOptions markerOptions) {
		// Use the marker type's bitmap as icon when there is one, otherwise the default marker
		BitmapDescriptor icon = markerModel.getMarkerType() == null || markerModel.getMarkerType().getBitmap() == null ?
				BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.fromBitmap(markerModel
				.getMarkerType().getBitmap());

		markerOptions.icon(icon);

		// The icon is set before the call passes on to the default renderer with the same options.
		super.onBeforeClusterItemRendered(markerModel, markerOptions);
	}
}
