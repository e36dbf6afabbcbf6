/*
 * Holds typed references to every view of the add-apartment layout, so callers do not repeat id
 * lookups. inflate builds the layout without attaching it, optionally adds it to the parent, then
 * hands the root to bind. bind looks each required child up by id in a fixed order. It either
 * returns a fully populated binding or throws, naming the first id that was not found. The root
 * itself must be a ConstraintLayout, and it also serves as the main field.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

/**
 * All fields are final and non-null. A binding exists only after bind has found every view, so no
 * field ever needs a null check.
 */
public final class ActivityAddAppartmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAppartmentAdd;

  @NonNull
  public final TextView lblAddress;

  @NonNull
  public final TextView lblAppartmentName;

  @NonNull
  public final TextView lblOwnerAdd;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Declared as a plain Spinner with no adapter set here, so it shows no entries until the caller
   * supplies one.
   */
  @NonNull
  public final Spinner proprietaireSpinner;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText txtAddress;

  @NonNull
  public final EditText txtAppartmentName;

  @NonNull
  public final EditText txtAppartmentNumber;

  @NonNull
  public final EditText txtDoorCode;

  @NonNull
  public final EditText txtKeyCode;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ActivityAddAppartmentBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button btnAppartmentAdd, @NonNull final TextView lblAddress,
      @NonNull final TextView lblAppartmentName, @NonNull final TextView lblOwnerAdd,
      @NonNull final ConstraintLayout main, @NonNull final Spinner proprietaireSpinner,
      @NonNull final TextView textView3, @NonNull final TextView textView4,
      @NonNull final TextView textView7, @NonNull final Toolbar toolbar,
      @NonNull final EditText txtAddress, @NonNull final EditText txtAppartmentName,
      @NonNull final EditText txtAppartmentNumber, @NonNull final EditText txtDoorCode,
      @NonNull final EditText txtKeyCode) {
    this.rootView = rootView;
    this.btnAppartmentAdd = btnAppartmentAdd;
    this.lblAddress = lblAddress;
    this.lblAppartmentName = lblAppartmentName;
    this.lblOwnerAdd = lblOwnerAdd;
    this.main = main;
    this.proprietaireSpinner = proprietaireSpinner;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView7 = textView7;
    this.toolbar = toolbar;
    this.txtAddress = txtAddress;
    this.txtAppartmentName = txtAppartmentName;
    this.txtAppartmentNumber = txtAppartmentNumber;
    this.txtDoorCode = txtDoorCode;
    this.txtKeyCode = txtKeyCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAppartmentBinding inflate(@NonNull final LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAppartmentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent is always false here, so inflate returns the layout's own root rather than
    // the parent, and the root is attached by hand afterwards. A true attachToParent with a null
    // parent makes addView throw NullPointerException.
    final View root = inflater.inflate(R.layout.activity_add_appartment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAppartmentBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Views are checked in this order. If both txtAddress and txtKeyCode are absent, for
      // example, the exception names txtAddress, because it is reached first.
      id = R.id.btnAppartmentAdd;
      final Button btnAppartmentAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAppartmentAdd == null) {
        break missingId;
      }

      id = R.id.lblAddress;
      final TextView lblAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblAddress == null) {
        break missingId;
      }

      id = R.id.lblAppartmentName;
      final TextView lblAppartmentName = ViewBindings.findChildViewById(rootView, id);
      if (lblAppartmentName == null) {
        break missingId;
      }

      id = R.id.lblOwnerAdd;
      final TextView lblOwnerAdd = ViewBindings.findChildViewById(rootView, id);
      if (lblOwnerAdd == null) {
        break missingId;
      }

      // A cast, not a lookup: main is the root view itself. A root that is not a ConstraintLayout
      // throws ClassCastException, not the missing-view error.
      final ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.proprietaireSpinner;
      final Spinner proprietaireSpinner = ViewBindings.findChildViewById(rootView, id);
      if (proprietaireSpinner == null) {
        break missingId;
      }

      id = R.id.textView3;
      final TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      final TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView7;
      final TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtAddress;
      final EditText txtAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress == null) {
        break missingId;
      }

      id = R.id.txtAppartmentName;
      final EditText txtAppartmentName = ViewBindings.findChildViewById(rootView, id);
      if (txtAppartmentName == null) {
        break missingId;
      }

      id = R.id.txtAppartmentNumber;
      final EditText txtAppartmentNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtAppartmentNumber == null) {
        break missingId;
      }

      id = R.id.txtDoorCode;
      final EditText txtDoorCode = ViewBindings.findChildViewById(rootView, id);
      if (txtDoorCode == null) {
        break missingId;
      }

      id = R.id.txtKeyCode;
      final EditText txtKeyCode = ViewBindings.findChildViewById(rootView, id);
      if (txtKeyCode == null) {
        break missingId;
      }

      // Reached only after every lookup has succeeded.
      return new ActivityAddAppartmentBinding((ConstraintLayout) rootView, btnAppartmentAdd,
          lblAddress, lblAppartmentName, lblOwnerAdd, main, proprietaireSpinner, textView3,
          textView4, textView7, toolbar, txtAddress, txtAppartmentName, txtAppartmentNumber,
          txtDoorCode, txtKeyCode);
    }
    // id still holds the last value assigned, which is the id whose lookup returned null.
    // getResourceName turns it into a readable resource name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
