/*
 * Activity types serialized by Gson as the decimal string of their number; 3 is unused, Fishing is
 * 4.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum ActivityEnum {

  @SerializedName("1") Hunting(1),
  @SerializedName("2") Hiking(2),
  @SerializedName("4") Fishing(4);

  private final int value;

  public int getValue() {
    return value;
  }

  ActivityEnum(int value) {
    this.value = value;
  }

}
