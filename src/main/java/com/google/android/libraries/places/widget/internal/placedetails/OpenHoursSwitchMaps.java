/*
 * Builds two lookup tables, indexed by ordinal, that turn constants of OpenStatus and DayOfWeek into
 * fixed case numbers starting at 1. Each entry is set in its own try block, so a constant missing
 * at runtime is skipped and its slot stays 0 instead of failing class initialization.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import java.time.DayOfWeek;

/** Ordinal lookup tables for switches over {@link OpenStatus} and {@link DayOfWeek}. */
public final class OpenHoursSwitchMaps {
  /**
   * Example: OPEN_NOW has ordinal 1, so index 1 holds 1; UNKNOWN, ordinal 0, holds 6.
   */
  public static final int[] $SwitchMap$com$google$android$libraries$places$widget$internal$placedetails$OpenStatus;
  /**
   * MONDAY through SUNDAY hold 1 through 7, one more than their ordinal.
   */
  public static final int[] $SwitchMap$java$time$DayOfWeek;

  static {
    // Sized from values() so every constant present at runtime has a slot, even one not listed
    // below.
    int[] statusMap = new int[OpenStatus.values().length];
    try {
      statusMap[OpenStatus.OPEN_NOW.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      statusMap[OpenStatus.CLOSED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      statusMap[OpenStatus.OPEN_24_HOURS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      statusMap[OpenStatus.TEMPORARILY_CLOSED.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      statusMap[OpenStatus.PERMANENTLY_CLOSED.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      statusMap[OpenStatus.UNKNOWN.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$google$android$libraries$places$widget$internal$placedetails$OpenStatus = statusMap;
    int[] dayMap = new int[DayOfWeek.values().length];
    try {
      dayMap[DayOfWeek.MONDAY.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.TUESDAY.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.WEDNESDAY.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.THURSDAY.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.FRIDAY.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.SATURDAY.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      dayMap[DayOfWeek.SUNDAY.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$java$time$DayOfWeek = dayMap;
  }
}
