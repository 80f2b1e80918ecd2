/*
 * Network choices for syncing, each keyed by a numeric id that getById looks up.
 */
package com.mobile.basemap.datamodel.enums.settings;

public enum SyncingSetting {
  WIFI_AND_CELLULAR(1), WIFI_ONLY(2);

  private int id;

  SyncingSetting(int id) {
    this.id = id;
  }


  /**
   * getById(2) gives WIFI_ONLY; any id other than 1 or 2 gives null.
   */
  public static SyncingSetting getById(int id) {
    for (SyncingSetting setting : SyncingSetting.values()) {
      if (setting.id == id)
        return setting;
    }

    return null;
  }

}
