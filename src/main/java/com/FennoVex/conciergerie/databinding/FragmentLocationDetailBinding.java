/*
 * Inflates the fragment_location_detail layout and binds its root LinearLayout and ten required
 * children to public final fields. These are a toolbar, a ProgressBar, an error TextView, a
 * ScrollView, a LinearLayout and several text views. bind finds them one by one in a fixed order,
 * and the first absent id stops the process with a NullPointerException that carries that id's
 * resource name. When all ten are found, the private constructor stores them unchanged, so callers
 * can read any field without a null check.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentLocationDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView locationApartment;

  @NonNull
  public final TextView locationArrival;

  @NonNull
  public final TextView locationDeparture;

  @NonNull
  public final ScrollView locationDetailContent;

  @NonNull
  public final TextView locationDetailError;

  @NonNull
  public final ProgressBar locationDetailProgress;

  @NonNull
  public final MaterialToolbar locationDetailToolbar;

  @NonNull
  public final TextView locationNoServices;

  /**
   * Typed as a LinearLayout container, so any code that adds child views can reach it directly
   * from this field.
   */
  @NonNull
  public final LinearLayout locationServices;

  @NonNull
  public final TextView locationTenant;

  /**
   * The argument order must stay the same as the call in bind, because most of the parameters
   * share the TextView type. Swapping two of them would compile but bind the wrong views.
   */
  private FragmentLocationDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView locationApartment, @NonNull TextView locationArrival,
      @NonNull TextView locationDeparture, @NonNull ScrollView locationDetailContent,
      @NonNull TextView locationDetailError, @NonNull ProgressBar locationDetailProgress,
      @NonNull MaterialToolbar locationDetailToolbar, @NonNull TextView locationNoServices,
      @NonNull LinearLayout locationServices, @NonNull TextView locationTenant) {
    this.rootView = rootView;
    this.locationApartment = locationApartment;
    this.locationArrival = locationArrival;
    this.locationDeparture = locationDeparture;
    this.locationDetailContent = locationDetailContent;
    this.locationDetailError = locationDetailError;
    this.locationDetailProgress = locationDetailProgress;
    this.locationDetailToolbar = locationDetailToolbar;
    this.locationNoServices = locationNoServices;
    this.locationServices = locationServices;
    this.locationTenant = locationTenant;
  }

  /**
   * Returns the top LinearLayout, the same view bind received. It has no id lookup of its own.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is never attached by the inflater itself. The parent shapes the layout params, and
    // attachment follows only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_location_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block gives one exit for every failed lookup, so the error is built in a single
    // place after the block.
    missingId: {
      // Lookups run in the order the fields are declared. With locationArrival and locationTenant
      // both absent, locationArrival is reported.
      id = R.id.locationApartment;
      TextView locationApartment = ViewBindings.findChildViewById(rootView, id);
      if (locationApartment == null) {
        break missingId;
      }

      id = R.id.locationArrival;
      TextView locationArrival = ViewBindings.findChildViewById(rootView, id);
      if (locationArrival == null) {
        break missingId;
      }

      id = R.id.locationDeparture;
      TextView locationDeparture = ViewBindings.findChildViewById(rootView, id);
      if (locationDeparture == null) {
        break missingId;
      }

      id = R.id.locationDetailContent;
      // The lookup result is cast to ScrollView. A view with this id but of another class fails
      // with a ClassCastException rather than the missing-view error.
      ScrollView locationDetailContent = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailContent == null) {
        break missingId;
      }

      id = R.id.locationDetailError;
      TextView locationDetailError = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailError == null) {
        break missingId;
      }

      id = R.id.locationDetailProgress;
      // A ProgressBar is required like any other child. A layout without it cannot be bound at
      // all.
      ProgressBar locationDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailProgress == null) {
        break missingId;
      }

      id = R.id.locationDetailToolbar;
      MaterialToolbar locationDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailToolbar == null) {
        break missingId;
      }

      id = R.id.locationNoServices;
      TextView locationNoServices = ViewBindings.findChildViewById(rootView, id);
      if (locationNoServices == null) {
        break missingId;
      }

      id = R.id.locationServices;
      LinearLayout locationServices = ViewBindings.findChildViewById(rootView, id);
      if (locationServices == null) {
        break missingId;
      }

      id = R.id.locationTenant;
      TextView locationTenant = ViewBindings.findChildViewById(rootView, id);
      if (locationTenant == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after all ten lookups have succeeded.
      return new FragmentLocationDetailBinding((LinearLayout) rootView, locationApartment,
          locationArrival, locationDeparture, locationDetailContent, locationDetailError,
          locationDetailProgress, locationDetailToolbar, locationNoServices, locationServices,
          locationTenant);
    }
    // If locationTenant is the absent view, id still holds R.id.locationTenant. The message ends
    // in package:id/locationTenant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
