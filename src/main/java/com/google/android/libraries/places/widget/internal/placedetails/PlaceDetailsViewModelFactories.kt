/*
 * Hands out a ViewModelProvider.Factory for place details, wrapping the given Application in a new
 * factory on each call.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.app.Application

import androidx.lifecycle.ViewModelProvider

internal object PlaceDetailsViewModelFactories {
  fun createFactory(app: Application): ViewModelProvider.Factory {
    return PlaceDetailsViewModelFactory(app)
  }
}
