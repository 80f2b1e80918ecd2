/*
 * Gives any implementing object a string id, which IMap inherits.
 */
package com.mobile.basemap.libs.interfaces;

public interface IObject {
    String getId();
}
