/*
 * The reviews screen's consumer alert: bind hands the place on to ConsumerAlertSection.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.content.Context;
import android.view.View;

import com.google.android.libraries.places.api.model.Place;

final class ConsumerAlertViewController {
  private final ConsumerAlertSection section;

  ConsumerAlertViewController(Context context, int themeResId, View view) {
    section = new ConsumerAlertSection(context, themeResId, view);
  }

  void bind(Place place) {
    section.bind(place);
  }
}
