/*
 * Supplies PlaceDetailsViewModel instances, each bound to the given Application, to the lifecycle
 * ViewModelProvider.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PlaceDetailsViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return PlaceDetailsViewModel(application) as T
  }
}
