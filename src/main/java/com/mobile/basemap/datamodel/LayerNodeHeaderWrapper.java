/*
 * Wraps a LayerNode as a header row, keeping its expanded state and a list of mixed child items
 * that callers fill through addItemToChildList.
 */
package com.mobile.basemap.datamodel;

import com.mobile.basemap.libs.maps.tiles.Layer;

import java.util.ArrayList;
import java.util.List;

public class LayerNodeHeaderWrapper {
  private boolean expanded;
  private List<Object> childList = new ArrayList<>();

  private final LayerNode layerNode;


  public LayerNodeHeaderWrapper(LayerNode layerNode) {
    this.layerNode = layerNode;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public LayerNode getLayerNode() {
    return layerNode;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  /**
   * Returns true as soon as one of the node's layers is active. A null or empty layer list gives
   * false.
   */
  public boolean hasAddedLayers() {
    if (layerNode.getLayers() != null) {
      for (Layer layer : layerNode.getLayers()) {
        if (layer.isActive()) {
          return true;
        }
      }
    }
    return false;
  }

  public void addItemToChildList(Object item) {
    childList.add(item);
  }

  public List<Object> getChildList() {
    return childList;
  }
}
