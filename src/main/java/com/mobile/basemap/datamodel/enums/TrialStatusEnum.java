/*
 * Trial states that Gson serializes as "0" through "4". Unknown is 0, followed by Never, Current,
 * Expired and Canceled.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum TrialStatusEnum {
  @SerializedName("0") Unknown(0),
  @SerializedName("1") Never(1),
  @SerializedName("2") Current(2),
  @SerializedName("3") Expired(3),
  @SerializedName("4") Canceled(4);

  private final int value;

  TrialStatusEnum(int value) {
    this.value = value;
  }
}
