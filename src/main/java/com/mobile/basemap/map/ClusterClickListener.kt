/*
 * Centers the camera on a tapped cluster's position at the default zoom.
 */
package com.mobile.basemap.map

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager

object ClusterClickListener: ClusterManager.OnClusterClickListener<BaseMapClusterItem> {


    override fun onClusterClick(cluster: Cluster<BaseMapClusterItem>): Boolean {

        MapController.centerCameraOnLocationDefaultZoom(cluster.position, true)

        // Returning true consumes the click and skips the cluster manager's default handling.
        return true
    }
}
