/*
 * Holds one feature's id, type, geometry name and untyped properties as plain fields marked
 * @Expose, so a Gson instance limited to exposed fields reads and writes all four by field name.
 */
package com.mobile.basemap.libs.datamodel;

import com.google.gson.annotations.Expose;

public class Feature {

    @Expose
    private String geometry_name;
    @Expose
    private String id;
    /**
     * Declared as Object, so Gson has no target type and fills it with generic maps, lists or
     * primitives matching the JSON shape.
     */
    @Expose
    private Object properties;
    @Expose
    private String type;

    public void setGeometry_name(String geometry_name) {
        this.geometry_name = geometry_name;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }

    /**
     *
     * @return
     * The geometry_name
     */
    public String getGeometry_name() {
        return geometry_name;
    }

    /**
     *
     * @param type
     *     The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     *
     * @return
     * The properties
     */
    public Object getProperties() {
        return properties;
    }

    /**
     * @param id
     *          The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }
}
