/*
 * Binds the day bottom-sheet layout, whose LinearLayout root contains a single RecyclerView.
 * inflate builds the tree and hands it to bind. bind finds the RecyclerView by id or throws with
 * the name of the missing id.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class BottomSheetDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * No adapter is set here. The caller must attach one before any rows appear.
   */
  @NonNull
  public final RecyclerView recyclerDayEvents;

  private BottomSheetDayBinding(@NonNull final LinearLayout rootView,
      @NonNull final RecyclerView recyclerDayEvents) {
    this.rootView = rootView;
    this.recyclerDayEvents = recyclerDayEvents;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDayBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDayBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated without attaching. It is attached afterwards only when attachToParent is true,
    // which then requires a non-null parent.
    final View root = inflater.inflate(R.layout.bottom_sheet_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDayBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.recyclerDayEvents;
      final RecyclerView recyclerDayEvents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDayEvents == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds. A root that is not a LinearLayout but
      // does contain the list throws ClassCastException here.
      return new BottomSheetDayBinding((LinearLayout) rootView, recyclerDayEvents);
    }
    // Reached only when recyclerDayEvents was not found, so id names that view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
