/*
 * Photo kinds numbered 0 to 8, which Gson serializes as those numbers in string form. The stored
 * value equals the annotated name, but no accessor returns it.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum PhotoTypeEnum {
  @SerializedName("0") Unused(0),
  @SerializedName("1") UserPhoto(1),
  @SerializedName("2") ProfilePicture(2),
  @SerializedName("3") Measurement(3),
  @SerializedName("4") Layer(4),
  @SerializedName("5") MapBoundary(5),
  @SerializedName("6") ActivityLog(6),
  @SerializedName("7") Marketing(7),
  @SerializedName("8") OfflineCache(8)
  ;

  private final int value;

  PhotoTypeEnum(int value) {
    this.value = value;
  }
}
