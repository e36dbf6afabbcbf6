/*
 * The view model factory under the name ReviewsFragment calls: PlaceDetailsViewModelFactories.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

final class zzau {
  private zzau() {
  }

  static ViewModelProvider.Factory zza(Application application) {
    return PlaceDetailsViewModelFactories.INSTANCE.createFactory(application);
  }
}
