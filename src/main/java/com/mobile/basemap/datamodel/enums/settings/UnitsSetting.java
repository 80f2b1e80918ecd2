/*
 * Unit systems with a numeric id. getId and getById convert between constant and id in both
 * directions.
 */
package com.mobile.basemap.datamodel.enums.settings;

public enum UnitsSetting {
  IMPERIAL(1), METRIC(2);

  private int id;

  UnitsSetting(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  /**
   * Reverses getId, so getById(METRIC.getId()) is METRIC; any id other than 1 or 2 gives null.
   */
  public static UnitsSetting getById(int id) {
    for (UnitsSetting setting : UnitsSetting.values()) {
      if (setting.id == id)
        return setting;
    }

    return null;
  }
}
