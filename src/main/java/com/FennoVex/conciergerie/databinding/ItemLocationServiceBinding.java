/*
 * Builds the view holder for one location service row, either by inflating item_location_service
 * or by wrapping a view that already exists. Both inflate overloads end in bind, so every path
 * applies the same lookup and failure rule. bind finds five required child views by ID and keeps
 * them in final fields that never change afterwards.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.button.MaterialButton;

public final class ItemLocationServiceBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to LinearLayout, so the layout's top
   * element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout locationServiceActions;

  @NonNull
  public final MaterialButton locationServiceCancel;

  @NonNull
  public final MaterialButton locationServiceComplete;

  @NonNull
  public final TextView locationServiceName;

  @NonNull
  public final TextView locationServiceSummary;

  private ItemLocationServiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout locationServiceActions, @NonNull MaterialButton locationServiceCancel,
      @NonNull MaterialButton locationServiceComplete, @NonNull TextView locationServiceName,
      @NonNull TextView locationServiceSummary) {
    this.rootView = rootView;
    this.locationServiceActions = locationServiceActions;
    this.locationServiceCancel = locationServiceCancel;
    this.locationServiceComplete = locationServiceComplete;
    this.locationServiceName = locationServiceName;
    this.locationServiceSummary = locationServiceSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocationServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied and the row is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocationServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach, so root is always the row itself rather than the
    // parent, which is what bind needs. Attaching is done by addView only when asked. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_location_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocationServiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before searching, so the first missing view breaks out with id
    // still naming it. For example, if locationServiceComplete is absent, the last two lookups
    // never run and the message names locationServiceComplete.
    missingId: {
      id = R.id.locationServiceActions;
      LinearLayout locationServiceActions = ViewBindings.findChildViewById(rootView, id);
      if (locationServiceActions == null) {
        break missingId;
      }

      id = R.id.locationServiceCancel;
      MaterialButton locationServiceCancel = ViewBindings.findChildViewById(rootView, id);
      if (locationServiceCancel == null) {
        break missingId;
      }

      id = R.id.locationServiceComplete;
      MaterialButton locationServiceComplete = ViewBindings.findChildViewById(rootView, id);
      if (locationServiceComplete == null) {
        break missingId;
      }

      id = R.id.locationServiceName;
      TextView locationServiceName = ViewBindings.findChildViewById(rootView, id);
      if (locationServiceName == null) {
        break missingId;
      }

      id = R.id.locationServiceSummary;
      TextView locationServiceSummary = ViewBindings.findChildViewById(rootView, id);
      if (locationServiceSummary == null) {
        break missingId;
      }

      return new ItemLocationServiceBinding((LinearLayout) rootView, locationServiceActions,
          locationServiceCancel, locationServiceComplete, locationServiceName,
          locationServiceSummary);
    }
    // Reached only through a break. It turns the numeric ID into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
