/*
 * Models one node of a layer tree. Gson fills the @Expose fields, and each node holds its own map
 * layers plus child nodes in layerNodes. The node is handed to an expandable list as a
 * ParentListItem whose children are those child nodes. It also moves between Android components as
 * a Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. Child nodes are written and read recursively through CREATOR.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.adapters.ParentListItem;
import com.mobile.basemap.libs.maps.tiles.Layer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LayerNode implements Parcelable, ParentListItem {
    /**
     * Rebuilds nodes from a Parcel. The Parcel constructor also uses it to read the nested child
     * list, so a whole subtree comes back from one parcel.
     */
    public static final Creator<LayerNode> CREATOR = new Creator<LayerNode>() {
        @Override
        public LayerNode createFromParcel(Parcel in) {
            return new LayerNode(in);
        }

        @Override
        public LayerNode[] newArray(int size) {
            return new LayerNode[size];
        }
    };
    public static final int BASEMAP_OPTIONS = 5;
    public static final int LAYERS = 1;
    public static final int NATIONWIDE = 2;
    public static final int STATE = 3;
    /**
     * All eight low bits are set (255). This is the default for activityFlag until a Parcel or
     * deserialization replaces it.
     */
    public static final int ALL_ACTIVITIES_FLAG = 0b11111111;
    @Type
    @Expose
    private int activityFlag = ALL_ACTIVITIES_FLAG;
    @Expose
    private int id;
    @Expose
    private boolean enabled;
    @Expose
    private String order;
    @Expose
    private String updated;
    @Expose
    private String created;
    @Expose
    private String imageUrl;
    @Expose
    private String iconUrl;
    @Expose
    private int parentLayerNodeId;
    @Expose
    private ArrayList<Layer> layers;
    @Expose
    private String name;
    /**
     * Child nodes. getLayerNodes and getChildItemList return this same list object, so a change
     * made through either is seen by both.
     */
    @Expose
    private ArrayList<LayerNode> layerNodes = new ArrayList<>();
    @Expose
    private Integer vendorTypeId;
    @Expose
    private boolean showListBusinessHere;


    @Type
    public int getActivityFlag() {
        return activityFlag;
    }

    /**
     * Starts with both lists empty rather than null, so callers can iterate them straight away.
     */
    public LayerNode() {
        layerNodes = new ArrayList<>();
        layers = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side but not the other misaligns every later read.
     */
    protected LayerNode(Parcel in) {
        id = in.readInt();
        enabled = in.readByte() != 0;
        order = in.readString();
        updated = in.readString();
        created = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        parentLayerNodeId = in.readInt();
        layers = in.createTypedArrayList(Layer.CREATOR);
        name = in.readString();
        activityFlag = in.readInt();
        // Recurses through CREATOR for each child node, so the tree is rebuilt to the same depth
        // that was written.
        layerNodes = in.createTypedArrayList(CREATOR);
        showListBusinessHere = in.readByte() != 0;
        // readValue pairs with writeValue, so a null vendorTypeId survives the round trip, which a
        // plain int could not do.
        vendorTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getParentLayerNodeId() {
        return parentLayerNodeId;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<LayerNode> getLayerNodes() {
        return layerNodes;
    }

    public Integer getVendorTypeId() {
        return vendorTypeId;
    }

    public boolean getShowListBusinessHere() {
        return showListBusinessHere;
    }


    /**
     * Gives the list adapter the child nodes, not the layers, as this parent's children. The live
     * list is returned, not a copy.
     */
    @Override
    public List<?> getChildItemList() {
        return layerNodes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    /**
     * The field order here is the format the Parcel constructor reads back. Each boolean goes as
     * one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(order);
        dest.writeString(updated);
        dest.writeString(created);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeInt(parentLayerNodeId);
        dest.writeTypedList(layers);
        dest.writeString(name);
        dest.writeInt(activityFlag);
        dest.writeTypedList(layerNodes);
        dest.writeByte((byte) (showListBusinessHere ? 1 : 0));
        dest.writeValue(vendorTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always false, so a node never reports itself as expanded at the start.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * A source-only marker. It is dropped at compile time and changes nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
