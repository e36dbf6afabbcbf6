/*
 * Builds a RequestConfiguration from the caller's media flag and field list plus the current
 * screen size, read from the Context's resources.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.content.Context

internal object RequestConfigurationFactory {
  fun createRequestConfiguration(
    mediaRequested: Boolean,
    fieldsToLoad: List<*>,
    context: Context,
  ): RequestConfiguration {
    val density = context.resources.displayMetrics.density
    // Both values are pixels: dp times density, truncated by toInt. For example, a 360x800 dp
    // screen at density 3.0 gives 1080 and 2400.
    val screenMaxDimensionInPixels =
      maxOf(
        (context.resources.configuration.screenWidthDp.times(density)).toInt(),
        (context.resources.configuration.screenHeightDp.times(density)).toInt(),
      )

    // Taking min and max makes both sizes the same in portrait and landscape.
    val screenMinDimensionInPixels =
      minOf(
        (context.resources.configuration.screenWidthDp.times(density)).toInt(),
        (context.resources.configuration.screenHeightDp.times(density)).toInt(),
      )

    // Thumbnails are sized to the shorter side of the screen.
    return RequestConfiguration(
      mediaRequested = mediaRequested,
      fieldsToLoad = fieldsToLoad,
      thumbSizeDimensionInPixels = screenMinDimensionInPixels,
      screenMaxDimensionInPixels = screenMaxDimensionInPixels,
    )
  }
}
