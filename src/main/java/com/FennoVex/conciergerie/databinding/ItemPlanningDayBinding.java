/*
 * Builds the view holder for a planning day, inflating item_planning_day or wrapping an existing
 * view. It finds a title text view and an events container, and keeps both next to the
 * LinearLayout root. Every path goes through bind, which throws a NullPointerException naming the
 * first missing ID.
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

public final class ItemPlanningDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds only a reference to this container. Nothing in this class adds children to it.
   */
  @NonNull
  public final LinearLayout containerEvents;

  @NonNull
  public final TextView tvDayTitle;

  private ItemPlanningDayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerEvents, @NonNull TextView tvDayTitle) {
    this.rootView = rootView;
    this.containerEvents = containerEvents;
    this.tvDayTitle = tvDayTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanningDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanningDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards, so root stays the day layout
    // itself. Passing attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_planning_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanningDayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // containerEvents is checked before tvDayTitle, so if both are missing the message names
    // containerEvents.
    missingId: {
      id = R.id.containerEvents;
      LinearLayout containerEvents = ViewBindings.findChildViewById(rootView, id);
      if (containerEvents == null) {
        break missingId;
      }

      id = R.id.tvDayTitle;
      TextView tvDayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDayTitle == null) {
        break missingId;
      }

      return new ItemPlanningDayBinding((LinearLayout) rootView, containerEvents, tvDayTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
