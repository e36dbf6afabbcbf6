/*
 * Three widget variants: compact place details, full place details, search.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

public enum WidgetVariant {
  PLACE_DETAILS_COMPACT,
  PLACE_DETAILS_FULL,
  PLACE_SEARCH,
}
