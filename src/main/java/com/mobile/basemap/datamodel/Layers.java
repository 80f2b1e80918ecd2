/*
 * Holds one layer record read by Jackson. Each annotated setter maps a snake_case JSON key to a
 * field, unknown keys are skipped, and most values stay as the strings sent. Two keys are renamed
 * on the way in: mobile_opacity becomes opacity and draw_order becomes drawOrder. Setting
 * animal_id also derives the animal image URL. The class is Serializable and prints all its fields
 * through reflection in toString.
 */
package com.mobile.basemap.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.StandardToStringStyle;

/**
 * ignoreUnknown lets records carry extra keys without failing the parse; those keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Layers implements Serializable {

    /**
     * Public flags, set either directly or from the isSelected and isCached keys. They have no
     * getters, so code reads the fields directly.
     */
    public boolean isSelected;
    public boolean isCached;
    private float opacity;
    private String label;
    private String type;
    private String value;
    private String group_name;
    private String display_name;
    /**
     * Stored as raw text like the other flag-like fields here; the class does no conversion.
     */
    private String visible;
    private String layer_type;
    private String layer_sub_type;
    private String rest_url;
    private String sex;
    private String layer_one_display_name;
    private String tag_license_permit_name;
    private String hunt_type_id;
    private String enable;
    private String weapon_id;
    private String kml_layer_name;
    private String state_id;
    private String layer_one_rest_api;
    /**
     * Kept as text from the _id key. Unlike animal_id, identifiers such as this, tag_id and
     * state_id are not parsed into numbers.
     */
    private String _id;
    private String owner;
    private String created_at;
    private String year;
    /**
     * A primitive int, so a record without animal_id leaves 0 and no image URL is derived.
     */
    private int animal_id;
    private String animal_name;
    private String animal_img_url;
    private String tag_id;
    /**
     * Filled from the draw_order key; a missing key leaves 0.
     */
    private int drawOrder;

    public String getLabel() {
        return label;
    }

    /**
     * The annotation, not the method name, decides which JSON key feeds each setter. A setter can
     * be renamed without affecting parsing, but changing the string changes which key is read.
     */
    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("isSelected")
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @JsonProperty("isCached")
    public void setCached(boolean cached) {
        isCached = cached;
    }

    @JsonProperty("group_name")
    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    @JsonProperty("display_name")
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    @JsonProperty("visible")
    public void setVisible(String visible) {
        this.visible = visible;
    }

    @JsonProperty("layer_type")
    public void setLayer_type(String layer_type) {
        this.layer_type = layer_type;
    }

    @JsonProperty("rest_url")
    public void setRest_url(String rest_url) {
        this.rest_url = rest_url;
    }

    @JsonProperty("layer_sub_type")
    public void setLayer_sub_type(String layer_sub_type) {
        this.layer_sub_type = layer_sub_type;
    }

    public String getRest_url() {
        return rest_url;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getVisible() {
        return visible;
    }

    public String getLayer_type() {
        return layer_type;
    }

    public String getLayer_sub_type() {
        return layer_sub_type;
    }

    public String getSex() {
        return sex;
    }

    @JsonProperty("sex")
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLayer_one_display_name() {
        return layer_one_display_name;
    }

    @JsonProperty("layer_one_display_name")
    public void setLayer_one_display_name(String layer_one_display_name) {
        this.layer_one_display_name = layer_one_display_name;
    }

    public String getTag_license_permit_name() {
        return tag_license_permit_name;
    }

    @JsonProperty("tag_license_permit_name")
    public void setTag_license_permit_name(String tag_license_permit_name) {
        this.tag_license_permit_name = tag_license_permit_name;
    }

    @JsonProperty("")
    public String getHunt_type_id() {
        return hunt_type_id;
    }

    @JsonProperty("hunt_type_id")
    public void setHunt_type_id(String hunt_type_id) {
        this.hunt_type_id = hunt_type_id;
    }

    public String getEnable() {
        return enable;
    }

    @JsonProperty("enable")
    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getWeapon_id() {
        return weapon_id;
    }

    @JsonProperty("weapon_id")
    public void setWeapon_id(String weapon_id) {
        this.weapon_id = weapon_id;
    }

    public String getKml_layer_name() {
        return kml_layer_name;
    }

    @JsonProperty("kml_layer_name")
    public void setKml_layer_name(String kml_layer_name) {
        this.kml_layer_name = kml_layer_name;
    }

    public String getState_id() {
        return state_id;
    }

    @JsonProperty("state_id")
    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getLayer_one_rest_api() {
        return layer_one_rest_api;
    }

    @JsonProperty("layer_one_rest_api")
    public void setLayer_one_rest_api(String layer_one_rest_api) {
        this.layer_one_rest_api = layer_one_rest_api;
    }

    public String get_id() {
        return _id;
    }

    @JsonProperty("_id")
    public void set_id(String _id) {
        this._id = _id;
    }

    public String getOwner() {
        return owner;
    }

    @JsonProperty("")
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCreated_at() {
        return created_at;
    }

    @JsonProperty("created_at")
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }


    public String getYear() {
        return year;
    }

    @JsonProperty("year")
    public void setYear(String year) {
        this.year = year;
    }

    public int getAnimal_id() {
        return animal_id;
    }

    /**
     * The image URL depends only on the id, so it comes out the same whatever order Jackson calls
     * the setters in. For animal_id 7, the URL ends in animal_7.png. An id of 0 or below leaves
     * any earlier URL unchanged, which is null by default.
     */
    @JsonProperty("animal_id")
    public void setAnimal_id(int animal_id) {
        this.animal_id = animal_id;
        if (animal_id > 0)
            this.animal_img_url =
                    "https://s3.amazonaws.com/basemap-prod/animal/animal_" + animal_id + ".png";
    }

    public String getAnimal_name() {
        return animal_name;
    }

    @JsonProperty("animal_name")
    public void setAnimal_name(String animal_name) {
        this.animal_name = animal_name;
    }

    /**
     * No setter or JSON key feeds this field; its only source is setAnimal_id.
     */
    public String getAnimal_img_url() {
        return animal_img_url;
    }

    public String getTag_id() {
        return tag_id;
    }

    @JsonProperty("tag_id")
    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    /**
     * Builds a fresh style on each call. The output shows the class name and every field,
     * separated by a comma and a space, without the identity hash.
     */
    @Override
    public String toString() {

        StandardToStringStyle style = new StandardToStringStyle();
        style.setFieldSeparator(", ");
        style.setUseClassName(true);
        style.setUseIdentityHashCode(false);

        return new ReflectionToStringBuilder(this, style).toString();
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Reads the mobile_opacity key, not opacity; a missing key leaves 0.
     */
    @JsonProperty("mobile_opacity")
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getDrawOrder() {
        return drawOrder;
    }

    /**
     * The JSON key draw_order maps here; nothing in this class sorts by it.
     */
    @JsonProperty("draw_order")
    public void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
    }
}
