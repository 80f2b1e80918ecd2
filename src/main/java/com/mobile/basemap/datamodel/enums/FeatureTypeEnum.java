/*
 * Feature types that Gson maps to and from the string of their number, read back with getValue; 4
 * is skipped.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum FeatureTypeEnum {
  @SerializedName("1") Map(1),
  @SerializedName("2") Trail(2),
  @SerializedName("3") Marker(3),
  @SerializedName("5") Track(5);

  private final int value;

  public int getValue() {
    return value;
  }

  FeatureTypeEnum(int value) {
    this.value = value;
  }
}
