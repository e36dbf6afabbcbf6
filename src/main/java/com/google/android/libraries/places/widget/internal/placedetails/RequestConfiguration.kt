/*
 * Settings for one place load: the media flag, the field list, and pixel sizes for thumbnails and
 * the full screen.
 */
package com.google.android.libraries.places.widget.internal.placedetails

internal data class RequestConfiguration(
  val mediaRequested: Boolean,
  val fieldsToLoad: List<*>,
  val thumbSizeDimensionInPixels: Int,
  val screenMaxDimensionInPixels: Int,
)
