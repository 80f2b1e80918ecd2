/*
 * Gives each listed name a fixed int id, with _all at 0 and the other names numbered 1 to 24 in
 * alphabetical order.
 */
package com.mobile.basemap;

public class BR {
  /**
   * Ids run from 0 to 24 with no gaps or repeats, so each name maps to exactly one value.
   */
  public static final int _all = 0;

  public static final int averageSpeed = 1;

  public static final int dataModel = 2;

  public static final int direction = 3;

  public static final int distanceUnit = 4;

  public static final int elevation = 5;

  public static final int elevationUnit = 6;

  public static final int email = 7;

  public static final int emailAddress = 8;

  public static final int firstName = 9;

  public static final int forgotEmail = 10;

  public static final int forgotEmailValidation = 11;

  public static final int highestElevation = 12;

  public static final int lastName = 13;

  public static final int location = 14;

  public static final int lowestElevation = 15;

  public static final int password = 16;

  public static final int passwordConfirmed = 17;

  public static final int rise = 18;

  public static final int speed = 19;

  public static final int speedUnit = 20;

  public static final int time = 21;

  public static final int topSpeed = 22;

  public static final int totalDistance = 23;

  public static final int viewModel = 24;
}
