/*
 * Gives the service editor screen typed access to its nine views under a LinearLayout root: four
 * text fields, a rate spinner, a status line, two buttons and a toolbar. Callers get an instance
 * either through inflate, which builds R.layout.fragment_service_editor and delegates to bind, or
 * through bind directly on an existing tree. bind resolves the ids one after another and stops at
 * the first that is absent, so an instance never exists with a null field. Every field is final,
 * so the references stay tied to the one tree they were found in.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentServiceEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton catalogServiceDelete;

  @NonNull
  public final TextInputEditText catalogServiceDescription;

  @NonNull
  public final TextInputEditText catalogServiceDuration;

  @NonNull
  public final TextInputEditText catalogServiceName;

  /**
   * Declared as a plain EditText, unlike the three TextInputEditText fields. The assignment in
   * bind throws ClassCastException if the view under this id is not an EditText.
   */
  @NonNull
  public final EditText catalogServicePrice;

  @NonNull
  public final MaterialButton catalogServicePrimary;

  /**
   * A Spinner, so its value is read as a selected item rather than as typed text.
   */
  @NonNull
  public final Spinner catalogServiceRate;

  @NonNull
  public final TextView catalogServiceStatus;

  @NonNull
  public final MaterialToolbar serviceEditorToolbar;

  /**
   * Private, so only bind constructs instances, after checking each view for null.
   */
  private FragmentServiceEditorBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton catalogServiceDelete,
      @NonNull TextInputEditText catalogServiceDescription,
      @NonNull TextInputEditText catalogServiceDuration, @NonNull TextInputEditText catalogServiceName,
      @NonNull EditText catalogServicePrice, @NonNull MaterialButton catalogServicePrimary,
      @NonNull Spinner catalogServiceRate, @NonNull TextView catalogServiceStatus,
      @NonNull MaterialToolbar serviceEditorToolbar) {
    this.rootView = rootView;
    this.catalogServiceDelete = catalogServiceDelete;
    this.catalogServiceDescription = catalogServiceDescription;
    this.catalogServiceDuration = catalogServiceDuration;
    this.catalogServiceName = catalogServiceName;
    this.catalogServicePrice = catalogServicePrice;
    this.catalogServicePrimary = catalogServicePrimary;
    this.catalogServiceRate = catalogServiceRate;
    this.catalogServiceStatus = catalogServiceStatus;
    this.serviceEditorToolbar = serviceEditorToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it supply layout parameters without attaching. The attach,
    // when requested, is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_service_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so breaking out carries the failed id to the code after
    // the block.
    missingId: {
      id = R.id.catalogServiceDelete;
      MaterialButton catalogServiceDelete = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceDelete == null) {
        break missingId;
      }

      id = R.id.catalogServiceDescription;
      // A view with this id that is not a TextInputEditText fails here with ClassCastException,
      // not with the missing-view exception.
      TextInputEditText catalogServiceDescription = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceDescription == null) {
        break missingId;
      }

      id = R.id.catalogServiceDuration;
      TextInputEditText catalogServiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceDuration == null) {
        break missingId;
      }

      id = R.id.catalogServiceName;
      TextInputEditText catalogServiceName = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceName == null) {
        break missingId;
      }

      id = R.id.catalogServicePrice;
      EditText catalogServicePrice = ViewBindings.findChildViewById(rootView, id);
      if (catalogServicePrice == null) {
        break missingId;
      }

      id = R.id.catalogServicePrimary;
      MaterialButton catalogServicePrimary = ViewBindings.findChildViewById(rootView, id);
      if (catalogServicePrimary == null) {
        break missingId;
      }

      id = R.id.catalogServiceRate;
      Spinner catalogServiceRate = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceRate == null) {
        break missingId;
      }

      id = R.id.catalogServiceStatus;
      TextView catalogServiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (catalogServiceStatus == null) {
        break missingId;
      }

      id = R.id.serviceEditorToolbar;
      MaterialToolbar serviceEditorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (serviceEditorToolbar == null) {
        break missingId;
      }

      // All nine lookups succeeded. The root itself is never checked, so the cast throws
      // ClassCastException if it is not a LinearLayout.
      return new FragmentServiceEditorBinding((LinearLayout) rootView, catalogServiceDelete,
          catalogServiceDescription, catalogServiceDuration, catalogServiceName,
          catalogServicePrice, catalogServicePrimary, catalogServiceRate, catalogServiceStatus,
          serviceEditorToolbar);
    }
    // Example: if catalogServiceRate is absent, the lookups stop there, catalogServiceStatus and
    // serviceEditorToolbar are never tried, and the message names only the rate id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
