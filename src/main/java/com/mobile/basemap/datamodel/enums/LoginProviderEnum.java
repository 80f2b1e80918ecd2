/*
 * Login providers numbered 0 to 8. With Gson, each constant is written and read as its number in
 * string form, and getValue returns the same number as an int. Unknown takes 0.
 */
package com.mobile.basemap.datamodel.enums;

import com.google.gson.annotations.SerializedName;

public enum LoginProviderEnum {
  @SerializedName("0") Unknown(0),
  @SerializedName("1") Legacy(1),
  @SerializedName("2") UserPw(2),
  @SerializedName("3") Facebook(3),
  @SerializedName("4") Google(4),
  @SerializedName("5") DeviceId(5),
  @SerializedName("6") Amp(6),
  @SerializedName("7") Partner(7),
  @SerializedName("8") Apple(8)
  ;

  private final int value;

  LoginProviderEnum(int value) {
    this.value = value;
  }

  public int getValue() { return value; }
}
