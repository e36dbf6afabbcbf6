/*
 * Whatever shows a loaded Place.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import com.google.android.libraries.places.api.model.Place

interface PlaceDetailsPresenter {
  fun updateUi(place: Place)
}
