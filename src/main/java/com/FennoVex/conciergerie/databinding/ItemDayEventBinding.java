/*
 * Gives typed access to one entry built from R.layout.item_day_event: a MaterialCardView root with
 * ownerAccent, the scheduleChevron image, and text views tvAppartement, tvDates and
 * tvProprietaire. inflate builds the layout and hands it to bind. bind looks up the five children
 * in order and throws naming the first absent one, so a returned instance has every field set.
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

public final class ItemDayEventBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed only as View, so a view of any class under this id binds.
   */
  @NonNull
  public final View ownerAccent;

  @NonNull
  public final ImageView scheduleChevron;

  @NonNull
  public final TextView tvAppartement;

  @NonNull
  public final TextView tvDates;

  @NonNull
  public final TextView tvProprietaire;

  private ItemDayEventBinding(@NonNull MaterialCardView rootView, @NonNull View ownerAccent,
      @NonNull ImageView scheduleChevron, @NonNull TextView tvAppartement,
      @NonNull TextView tvDates, @NonNull TextView tvProprietaire) {
    this.rootView = rootView;
    this.ownerAccent = ownerAccent;
    this.scheduleChevron = scheduleChevron;
    this.tvAppartement = tvAppartement;
    this.tvDates = tvDates;
    this.tvProprietaire = tvProprietaire;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout parameters only. Attaching is left to addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_day_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so the message after the block names the failing view.
    missingId: {
      id = R.id.ownerAccent;
      View ownerAccent = ViewBindings.findChildViewById(rootView, id);
      if (ownerAccent == null) {
        break missingId;
      }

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

      id = R.id.tvDates;
      TextView tvDates = ViewBindings.findChildViewById(rootView, id);
      if (tvDates == null) {
        break missingId;
      }

      id = R.id.tvProprietaire;
      TextView tvProprietaire = ViewBindings.findChildViewById(rootView, id);
      if (tvProprietaire == null) {
        break missingId;
      }

      // Only reached with all five views found. The root cast throws ClassCastException if the top
      // view is not a MaterialCardView.
      return new ItemDayEventBinding((MaterialCardView) rootView, ownerAccent, scheduleChevron,
          tvAppartement, tvDates, tvProprietaire);
    }
    // With scheduleChevron absent, for example, the message names its id and the three text views
    // after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
