/*
 * Binds the password-confirmation dialog layout: a FrameLayout root holding a TextInputLayout and
 * a TextInputEditText. bind checks the edit text first and the layout second, so if both are
 * absent the error names accountConfirmPassword. On success, callers get both views without
 * further lookups.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAccountPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by its own id, not through the TextInputLayout, so the layout file must give it this
   * exact id or bind throws.
   */
  @NonNull
  public final TextInputEditText accountConfirmPassword;

  @NonNull
  public final TextInputLayout accountConfirmPasswordLayout;

  private DialogAccountPasswordBinding(@NonNull final FrameLayout rootView,
      @NonNull final TextInputEditText accountConfirmPassword,
      @NonNull final TextInputLayout accountConfirmPasswordLayout) {
    this.rootView = rootView;
    this.accountConfirmPassword = accountConfirmPassword;
    this.accountConfirmPasswordLayout = accountConfirmPasswordLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountPasswordBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccountPasswordBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached and added to parent only when attachToParent is true. In that case parent
    // must not be null, or addView throws.
    final View root = inflater.inflate(R.layout.dialog_account_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccountPasswordBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.accountConfirmPassword;
      final TextInputEditText accountConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (accountConfirmPassword == null) {
        break missingId;
      }

      id = R.id.accountConfirmPasswordLayout;
      final TextInputLayout accountConfirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountConfirmPasswordLayout == null) {
        break missingId;
      }

      // The root is cast after both lookups succeed. A root other than a FrameLayout throws
      // ClassCastException here, not the missing-view error.
      return new DialogAccountPasswordBinding((FrameLayout) rootView, accountConfirmPassword,
          accountConfirmPasswordLayout);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
