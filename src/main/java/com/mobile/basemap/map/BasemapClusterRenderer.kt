/*
 * Chooses marker and cluster icons for a Google Maps cluster manager, and decides when nearby
 * items are drawn as one cluster. For a single item, onBeforeClusterItemRendered picks an icon by
 * the item's type: a decoded file image, a resource drawable, or a hidden marker. For a group,
 * shouldRenderAsCluster decides using item flags, the wrapper's zoom level and its bounds. A
 * clustered group hides its items and shows a count badge. onClustersChanged shows the items again
 * for groups that are not clustered. Click and info-window state is read from MapController's
 * shared fields.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.ui.BasemapCluster
import com.mobile.basemap.libs.ui.ViewUtils
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.ImageUtils

/**
 * The map wrapper supplies the GoogleMap given to the library renderer, along with the zoom,
 * bounds, gear drop data and the past drop used below.
 */
internal class BasemapClusterRenderer(context: Context?, private val map: GoogleMapWrapper,
                                      clusterManager: ClusterManager<BaseMapClusterItem>) : DefaultClusterRenderer<BaseMapClusterItem>(context, map.map, clusterManager) {

  /**
   * Kept nullable, so every dimension lookup in this class falls back to 0 when no context is
   * given.
   */
  val context = context

  /**
   * The image view becomes the icon generator's content view in init; rendering branches only
   * change its visibility.
   */
  private val mImageView: ImageView = ImageView(context)
  private val mIconGenerator: IconGenerator = IconGenerator(context)

  private val dimen = 50
  private val padding = 2
  /**
   * Pixel sizes read once from the marker dimension resources and truncated to Int; both stay 0
   * without a context.
   */
  private val height: Int
  private val width: Int

  init {
    height = context?.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
    width = context?.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0
    mImageView.layoutParams = ViewGroup.LayoutParams(width, height)
    mImageView.setPadding(padding, padding, padding, padding)
    mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
    mIconGenerator.setContentView(mImageView)
  }

  /**
   * Reads the marker dimensions again and draws the default marker drawable at that size.
   */
  private fun renderDefaultMarkerType(markerOptions: MarkerOptions) {
    val height = context?.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
    val width = context?.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0
    // The icon is drawn right away, so it is on the marker options before the marker is created.
    context?.let {
      markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(it.resources.getDrawable(R.drawable.basemap_default_marker), width, height)))
    }
  }

  /**
   * Same as renderDefaultMarkerType, but uses the blank gear drop drawable.
   */
  private fun renderDefaultGearDropMarkerType(markerOptions: MarkerOptions) {
    val height = context?.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
    val width = context?.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0
    loadIcon(R.drawable.ic_geardropmarker_blank, width, height) { icon ->
      markerOptions.icon(icon)
    }
  }

  override fun onBeforeClusterItemRendered(item: BaseMapClusterItem, markerOptions: MarkerOptions) {
    when (item) {
      is MarkerWrapper -> {
        val markerType = item.marker.markerType
        // A marker with no type, or no context, falls back to the default marker.
        if (markerType == null || context == null) {
          renderDefaultMarkerType(markerOptions)
        } else {
          val bitmap = BitmapFactory.decodeFile(markerType.getImageFilePath(context))
          if (bitmap == null) {
            renderDefaultMarkerType(markerOptions)
          } else {
            val height = context.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
            // Only images taller than the marker height are resized, and both sides are forced to
            // the marker dimensions without filtering. For example, with a height of 60, a 120x80
            // bitmap becomes width x 60, while a 40-pixel-tall one is used unchanged.
            if (height < bitmap.height) {
              val width = context.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0
              val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
              markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))
            } else {
              markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
          }
        }
      }
      is ImageModel -> {
        // Photo items always show the same photo drawable, drawn at the image marker dimensions.
        val imageViewHeight = context!!.resources.getDimension(R.dimen.image_marker_height).toInt()
        val imageViewWidth = context.resources.getDimension(R.dimen.image_marker_width).toInt()
        val icon = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(context.resources.getDrawable(R.drawable.icon_marker_photo), imageViewWidth, imageViewHeight))
        markerOptions.icon(icon)
      }
      is GearDropMarkerWrapper -> {
        val gearDropMarker = item.gearDropMarker
        // Past markers take the wrapper's pastDrop; others are looked up by gearDropId in the
        // map's data model.
        val gearDropModel =
            if (gearDropMarker == null) {
              null
            } else {
              if (item.isPastMarker) {
                map.pastDrop
              } else {
                map.basemapDataModel.getGearDrop(gearDropMarker.gearDropId)
              }
            }
        val gearDropImagePath =
            if (context == null) {
              null
            } else {
              gearDropModel?.getImageFilePath(context)
            }
        val bitmap =
            if (gearDropImagePath == null) {
              null
            } else {
              BitmapFactory.decodeFile(gearDropModel?.getImageFilePath(context))
            }
        // A null at any step (marker, model, context, path or decode) leads to the default gear
        // drop icon.
        if (bitmap == null) {
          renderDefaultGearDropMarkerType(markerOptions)
        } else {
          // Uses the same resize rule as the MarkerWrapper branch.
          val height = context?.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
          if (height < bitmap.height) {
            val width = context?.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))
          } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
          }
        }
      }
      is MeasurementWrapper -> {
        // Measurements and tracks get an invisible marker, so they are never shown through
        // clustering.
        mImageView.visibility = View.GONE
        markerOptions.visible(false)
      }
      is TrackWrapper -> {
        mImageView.visibility = View.GONE
        markerOptions.visible(false)
      }
      else -> {
        // Any other item type gets the default marker resource, with its title as the marker
        // title.
        mImageView.visibility = View.GONE
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.basemap_default_marker))
                .title(item.title)
      }
    }
  }

  /**
   * After re-rendering, this reopens the info window for the item that had it, matched by localId,
   * and records that item as clicked. Nothing happens while clicks are disabled.
   */
  override fun onClusterItemRendered(clusterItem: BaseMapClusterItem, marker: Marker) {
    if (!MapController.clickEnabled) {
      return
    }
    MapController.activeInfoWindowClusterItem?.let { activeClusterItem ->
      if (clusterItem.localId == activeClusterItem.localId) {
        MapController.clickedClusterItem = clusterItem
        marker.showInfoWindow()
      }
    }
  }

  override fun shouldRenderAsCluster(cluster: Cluster<BaseMapClusterItem>): Boolean {
    val zoomLevel: Float = map.currentZoomLevel
    // Vendor items and gear drops are never clustered; an item flagged as not clustering keeps
    // small clusters apart once, then the flag is reset.
    cluster.items.forEach {
      // A single vendor item or gear drop in the group stops clustering for the whole group.
      if (it.isVendorItem() == true) {
        return false
      }
      if (it is GearDropMarkerWrapper) {
        return false
      }
      // A flagged item is reset to cluster on later passes. For example, a flagged item in a group
      // of 12 keeps that group apart once, and the next evaluation applies the normal rules. In a
      // group of 30 or more, the flag is cleared and the checks go on.
      if (it.shouldCluster == false) {
        it.shouldCluster = true
        if (cluster.items.size < MAX_UNCLUSTER_SIZE) {
          return false
        }
      }
    }

    // Inside the bounds, or with no bounds, a group needs more than 5 items and a zoom below 11: 6
    // items cluster at zoom 10 but not at zoom 12. Outside the bounds, only the count matters.
    return if (map.latLngBounds == null) {
      cluster.size > MIN_CLUSTER_COUNT && zoomLevel < CLUSTER_ZOOM_LEVEL
    } else {
      if (map.latLngBounds?.contains(cluster.position) ?: false) {
        cluster.size > MIN_CLUSTER_COUNT && zoomLevel < CLUSTER_ZOOM_LEVEL
      } else {
        cluster.size > MIN_CLUSTER_COUNT
      }
    }
  }

  override fun onBeforeClusterRendered(cluster: Cluster<BaseMapClusterItem>, markerOptions: MarkerOptions) {
    super.onBeforeClusterRendered(cluster, markerOptions)

    // The items are copied into a list before each one is hidden from the map.
    val items = ArrayList(cluster.items)
    items.forEach { item ->
      item.hide(map)
    }
    // The badge view shows the item count and is drawn to a bitmap; the marker title carries the
    // cluster size.
    val view = BasemapCluster(context)
    view.setClusterCount(items.size.toString())
    val icon = BitmapDescriptorFactory.fromBitmap(ViewUtils.loadBitmapFromView(view))
    markerOptions.icon(icon).title(cluster.size.toString())
  }

  /**
   * Redraws the badge on the marker once the library has rendered the cluster, so the count
   * matches the current items.
   */
  override fun onClusterRendered(cluster: Cluster<BaseMapClusterItem>, marker: Marker) {
    super.onClusterRendered(cluster, marker)

    val view = BasemapCluster(context)
    view.setClusterCount(cluster.items.size.toString())
    val bitmap = ViewUtils.loadBitmapFromView(view)
    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    marker.title = cluster.size.toString()

  }

  override fun onClustersChanged(clusters: Set<out Cluster<BaseMapClusterItem>>?) {
    super.onClustersChanged(clusters)
    val flaggedItems = clusters?.flatMap { it.items }?.filter { it.shouldCluster == false }

    // Items in groups that are not drawn as clusters are shown again, which undoes the hiding done
    // in onBeforeClusterRendered.
    clusters?.forEach { cluster ->
      if (!shouldRenderAsCluster(cluster)) {
        cluster.items.forEach { item ->
          item.show(map)
        }
      }
    }
    flaggedItems?.forEach { it.shouldCluster = false }
  }

  /**
   * Returns the library's marker for the item, or null when no item is passed.
   */
  fun getMarkerFromCluster(clusterItem: BaseMapClusterItem?): Marker? {
    clusterItem?.run {
      return getMarker(this)
    }
    return null
  }

  private fun loadIcon(resourceId: Int,
                       width: Int,
                       height: Int,
                       callback: (BitmapDescriptor) -> Unit) {
    // Without a context, nothing is loaded and the callback never runs.
    context?.apply {
      Glide.with(this)
          .asBitmap()
          .load(resourceId)
          .into(object : CustomTarget<Bitmap>(width, height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
              val icon = BitmapDescriptorFactory.fromBitmap(resource)
              callback.invoke(icon)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
              super.onLoadFailed(errorDrawable)
              // On failure, only a toast is made; the marker options keep whatever icon they had.
              BaseMapToast.makeText(this@apply, R.string.share_facebook_error_during_loading_image_from_url, Toast.LENGTH_LONG)
            }

            // Nothing is kept by this target; the descriptor was already passed to the callback.
            override fun onLoadCleared(placeholder: Drawable?) {

            }
          })
    }
  }

  /**
   * Thresholds used by shouldRenderAsCluster: the minimum count to cluster, the zoom level below
   * which clustering applies, and the group size up to which a flagged item can keep items apart.
   */
  companion object {
    private const val MARKER_FRACTION = 0.9
    private const val MIN_CLUSTER_COUNT = 5
    private const val CLUSTER_ZOOM_LEVEL = 11F
    private const val MAX_UNCLUSTER_SIZE = 30
  }
}
