/*
 * Inflates the fragment_location layout and binds its root FrameLayout, a status TextView and a
 * RecyclerView to final fields. The inflate overloads hand the inflated view to bind, which
 * requires both children to be present and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class FragmentLocationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView planningStatus;

  @NonNull
  public final RecyclerView recyclerPlanning;

  /**
   * Private, so only bind creates instances, and only after both lookups have returned non-null
   * views.
   */
  private FragmentLocationBinding(@NonNull FrameLayout rootView, @NonNull TextView planningStatus,
      @NonNull RecyclerView recyclerPlanning) {
    this.rootView = rootView;
    this.planningStatus = planningStatus;
    this.recyclerPlanning = recyclerPlanning;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. With attachToParent true, a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // planningStatus is checked before recyclerPlanning, so it is the one reported when both are
      // missing.
      id = R.id.planningStatus;
      TextView planningStatus = ViewBindings.findChildViewById(rootView, id);
      if (planningStatus == null) {
        break missingId;
      }

      id = R.id.recyclerPlanning;
      RecyclerView recyclerPlanning = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPlanning == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a FrameLayout. This
      // happens after both children have been found.
      return new FragmentLocationBinding((FrameLayout) rootView, planningStatus, recyclerPlanning);
    }
    // If recyclerPlanning is absent, the message ends in a name of the form
    // package:id/recyclerPlanning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
