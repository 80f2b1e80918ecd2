/*
 * Storage locations for downloads, each keyed by a numeric id that getById resolves.
 */
package com.mobile.basemap.datamodel.enums.settings;

public enum DownloadLocationSetting {
  INTERNAL_STORAGE(1), SD_CARD(2);

  private int id;

  DownloadLocationSetting(int id) {
    this.id = id;
  }

  /**
   * Returns null when the id matches neither 1 nor 2, so callers must handle a missing setting.
   */
  public static DownloadLocationSetting getById(int id) {
    for (DownloadLocationSetting setting : DownloadLocationSetting.values()) {
      if (setting.id == id)
        return setting;
    }

    return null;
  }
}
