/*
 * Turns a place ID into a loadPlace call on the view model, always with the configuration fixed at
 * construction.
 */
package com.google.android.libraries.places.widget.internal.placedetails

internal class PlaceIdCallback(
  private val viewModel: PlaceDetailsViewModel,
  private val requestConfiguration: RequestConfiguration,
) : (String) -> Unit {
  override fun invoke(placeId: String) {
    viewModel.loadPlace(placeId, requestConfiguration)
  }
}
