/*
 * Profile completeness states that Gson maps to the strings "0" through "4". Unknown is 0 and
 * Complete is 4.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum ProfileStatusEnum {
  @SerializedName("0") Unknown(0),
  @SerializedName("1") Empty(1),
  @SerializedName("2") NameOnly(2),
  @SerializedName("3") EmailOnly(3),
  @SerializedName("4") Complete(4)
  ;

  private final int value;

  ProfileStatusEnum(int value) {
    this.value = value;
  }
}
