/*
 * Six place status constants; zzaf maps their ordinals to case numbers.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

enum zzae {
  UNKNOWN,
  OPEN_NOW,
  OPEN_24_HOURS,
  CLOSED,
  TEMPORARILY_CLOSED,
  PERMANENTLY_CLOSED,
}
