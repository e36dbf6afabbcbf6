/*
 * Builds the view holder for a planning event card, inflating item_planning_event or wrapping an
 * existing view. It finds one image view and three text views by ID and keeps them as final fields
 * beside the MaterialCardView root. Both inflate overloads end in bind, the only place that checks
 * the views exist. On failure it throws a NullPointerException naming the first missing ID.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemPlanningEventBinding implements ViewBinding {
  /**
   * bind casts the given view to MaterialCardView, and the cast runs only after all four lookups
   * succeed. A view of any other type therefore fails with ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView scheduleChevron;

  @NonNull
  public final TextView tvAppartement;

  @NonNull
  public final TextView tvLocataire;

  @NonNull
  public final TextView tvType;

  private ItemPlanningEventBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView scheduleChevron, @NonNull TextView tvAppartement,
      @NonNull TextView tvLocataire, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.scheduleChevron = scheduleChevron;
    this.tvAppartement = tvAppartement;
    this.tvLocataire = tvLocataire;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanningEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanningEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params and the inflater never attaches, so root is the card
    // and not the parent. Attaching happens through addView when attachToParent is true.
    View root = inflater.inflate(R.layout.item_planning_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanningEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, from scheduleChevron to tvType, and id always holds the ID being
    // searched. The exception therefore names the first absent view in that order.
    missingId: {
      id = R.id.scheduleChevron;
      ImageView scheduleChevron = ViewBindings.findChildViewById(rootView, id);
      if (scheduleChevron == null) {
        break missingId;
      }

      id = R.id.tvAppartement;
      TextView tvAppartement = ViewBindings.findChildViewById(rootView, id);
      if (tvAppartement == null) {
        break missingId;
      }

      id = R.id.tvLocataire;
      TextView tvLocataire = ViewBindings.findChildViewById(rootView, id);
      if (tvLocataire == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      return new ItemPlanningEventBinding((MaterialCardView) rootView, scheduleChevron,
          tvAppartement, tvLocataire, tvType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
