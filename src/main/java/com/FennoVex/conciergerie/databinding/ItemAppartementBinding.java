/*
 * Gives typed access to one card built from R.layout.item_appartement: the card itself plus text
 * views tvAdresse, tvKits, tvNom, tvNomProprio and tvStatut. The root is a MaterialCardView that
 * also serves as cardAppartement, so only five views are looked up by id. inflate builds the
 * layout and passes the result to bind, which returns an instance only when all five are found.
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

public final class ItemAppartementBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView; bind takes it from the root instead of searching for it.
   */
  @NonNull
  public final MaterialCardView cardAppartement;

  @NonNull
  public final TextView tvAdresse;

  @NonNull
  public final TextView tvKits;

  @NonNull
  public final TextView tvNom;

  @NonNull
  public final TextView tvNomProprio;

  @NonNull
  public final TextView tvStatut;

  private ItemAppartementBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardAppartement, @NonNull TextView tvAdresse,
      @NonNull TextView tvKits, @NonNull TextView tvNom, @NonNull TextView tvNomProprio,
      @NonNull TextView tvStatut) {
    this.rootView = rootView;
    this.cardAppartement = cardAppartement;
    this.tvAdresse = tvAdresse;
    this.tvKits = tvKits;
    this.tvNom = tvNom;
    this.tvNomProprio = tvNomProprio;
    this.tvStatut = tvStatut;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppartementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppartementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. addView attaches the root only
    // when attachToParent is true, and a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_appartement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppartementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Runs before any id is set, which is fine because this step cannot break. A root that is
      // not a MaterialCardView throws ClassCastException here.
      MaterialCardView cardAppartement = (MaterialCardView) rootView;

      id = R.id.tvAdresse;
      TextView tvAdresse = ViewBindings.findChildViewById(rootView, id);
      if (tvAdresse == null) {
        break missingId;
      }

      id = R.id.tvKits;
      TextView tvKits = ViewBindings.findChildViewById(rootView, id);
      if (tvKits == null) {
        break missingId;
      }

      id = R.id.tvNom;
      TextView tvNom = ViewBindings.findChildViewById(rootView, id);
      if (tvNom == null) {
        break missingId;
      }

      id = R.id.tvNomProprio;
      TextView tvNomProprio = ViewBindings.findChildViewById(rootView, id);
      if (tvNomProprio == null) {
        break missingId;
      }

      id = R.id.tvStatut;
      TextView tvStatut = ViewBindings.findChildViewById(rootView, id);
      if (tvStatut == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as cardAppartement.
      return new ItemAppartementBinding((MaterialCardView) rootView, cardAppartement, tvAdresse,
          tvKits, tvNom, tvNomProprio, tvStatut);
    }
    // If tvKits is missing, for instance, id is still R.id.tvKits and the exception carries its
    // resource name; tvNom, tvNomProprio and tvStatut are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
