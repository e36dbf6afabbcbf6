/*
 * Six place status constants; OpenHoursSwitchMaps maps their ordinals to case numbers.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

enum OpenStatus {
  UNKNOWN,
  OPEN_NOW,
  OPEN_24_HOURS,
  CLOSED,
  TEMPORARILY_CLOSED,
  PERMANENTLY_CLOSED,
}
