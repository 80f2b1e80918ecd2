/*
 * Coordinate display formats, each with a numeric id that getById turns back into a constant.
 */
package com.mobile.basemap.datamodel.enums.settings;

public enum CoordsSetting {
  DECIMAL_DEGREES(1), DEGREES_MINUTES_SECONDS(2), UTM(3);

  private int id;

  CoordsSetting(int id) {
    this.id = id;
  }

  /**
   * Scans values() in order. For example, getById(3) gives UTM, but getById(4) finds no match and
   * gives null.
   */
  public static CoordsSetting getById(int id) {
    for (CoordsSetting setting : CoordsSetting.values()) {
      if (setting.id == id) {
        return setting;
      }
    }

    return null;
  }
}
