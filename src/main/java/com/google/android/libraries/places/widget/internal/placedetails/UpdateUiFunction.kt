/*
 * Adapts PlaceDetailsPresenter.updateUi into a plain (Place) -> Unit function, so it can be passed
 * wherever a function value is expected.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import com.google.android.libraries.places.api.model.Place

/** Function reference to [PlaceDetailsPresenter.updateUi]. */
private class UpdateUiFunction(private val receiver: PlaceDetailsPresenter) :
  (Place) -> Unit {
  override fun invoke(place: Place) {
    receiver.updateUi(place)
  }
}
