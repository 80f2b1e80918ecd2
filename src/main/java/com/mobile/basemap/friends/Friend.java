/*
 * Integer codes 1 to 4 for a friend's status; Status is a source-only IntDef that lets lint reject
 * other int values where it annotates.
 */
package com.mobile.basemap.friends;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Friend {

  public static final int PENDING = 1;
  public static final int ACCEPTED = 2;
  public static final int DECLINED = 3;
  public static final int REMOVED = 4;

  @IntDef({PENDING, ACCEPTED, DECLINED, REMOVED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Status {

  }
}
