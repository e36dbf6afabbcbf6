/*
 * The reviews screen's view model factory, from PlaceDetailsViewModelFactories.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

final class PlaceDetailsViewModelFactoryProvider {
  /**
   * The private constructor stops instances; callers reach createFactory statically.
   */
  private PlaceDetailsViewModelFactoryProvider() {
  }

  /**
   * Passes the application to PlaceDetailsViewModelFactories.INSTANCE and returns its factory
   * unchanged; this holder keeps no state.
   */
  static ViewModelProvider.Factory createFactory(Application application) {
    return PlaceDetailsViewModelFactories.INSTANCE.createFactory(application);
  }
}
