/*
 * Pending location-sharing states that Gson reads and writes as "0", "1" or "2". None is 0.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum PendingLocationSharingStatusEnum {
  @SerializedName("0") None(0),
  @SerializedName("1") Off(1),
  @SerializedName("2") On(2);

  private final int value;

  PendingLocationSharingStatusEnum(int value) {
    this.value = value;
  }
}
