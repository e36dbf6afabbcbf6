/*
 * ConsumerAlertSection under the name ReviewsFragment calls: zza binds the place.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.content.Context;
import android.view.View;

import com.google.android.libraries.places.api.model.Place;

final class zzr {
  private final ConsumerAlertSection section;

  zzr(Context context, int themeResId, View view) {
    section = new ConsumerAlertSection(context, themeResId, view);
  }

  void zza(Place place) {
    section.bind(place);
  }
}
