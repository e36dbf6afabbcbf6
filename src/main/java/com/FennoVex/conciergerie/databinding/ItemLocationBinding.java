/*
 * Gives typed access to one card built from R.layout.item_location: the MaterialCardView root,
 * also exposed as cardLocation, with text views tvDates, tvLocataire and tvStatut. inflate builds
 * the layout, and bind looks up the three text views in order. It returns a populated instance or
 * throws on the first missing id.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemLocationBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView, taken from the root by a cast rather than looked up.
   */
  @NonNull
  public final MaterialCardView cardLocation;

  @NonNull
  public final TextView tvDates;

  @NonNull
  public final TextView tvLocataire;

  @NonNull
  public final TextView tvStatut;

  private ItemLocationBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardLocation, @NonNull TextView tvDates,
      @NonNull TextView tvLocataire, @NonNull TextView tvStatut) {
    this.rootView = rootView;
    this.cardLocation = cardLocation;
    this.tvDates = tvDates;
    this.tvLocataire = tvLocataire;
    this.tvStatut = tvStatut;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent only supplies layout parameters. Attaching through addView
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast cannot break out of the block. A root of another type throws ClassCastException
      // instead of the missing-view exception.
      MaterialCardView cardLocation = (MaterialCardView) rootView;

      id = R.id.tvDates;
      TextView tvDates = ViewBindings.findChildViewById(rootView, id);
      if (tvDates == null) {
        break missingId;
      }

      id = R.id.tvLocataire;
      TextView tvLocataire = ViewBindings.findChildViewById(rootView, id);
      if (tvLocataire == null) {
        break missingId;
      }

      id = R.id.tvStatut;
      TextView tvStatut = ViewBindings.findChildViewById(rootView, id);
      if (tvStatut == null) {
        break missingId;
      }

      return new ItemLocationBinding((MaterialCardView) rootView, cardLocation, tvDates, tvLocataire,
          tvStatut);
    }
    // For a missing tvLocataire, id still holds R.id.tvLocataire, so its resource name ends the
    // message and tvStatut is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
