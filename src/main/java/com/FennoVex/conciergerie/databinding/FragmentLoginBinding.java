/*
 * Inflates the fragment_login layout and binds its root FrameLayout and eight required children to
 * public final fields. These are two Buttons, a Guideline, two EditTexts and three TextViews. bind
 * checks the children in declaration order and throws a NullPointerException naming the first one
 * absent. Otherwise it passes all eight to the private constructor, so every field of a returned
 * binding is non-null.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button accountLinkHelp;

  @NonNull
  public final Button btnLogin;

  /**
   * Guideline is a View, so it is bound like any other child and must carry its id in the layout
   * for bind to succeed.
   */
  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView lblError;

  @NonNull
  public final EditText pEmail;

  @NonNull
  public final EditText pPassword;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  /**
   * Parameters follow the order of the lookups in bind. Several share a type, so a reordering
   * would compile but misassign views.
   */
  private FragmentLoginBinding(@NonNull FrameLayout rootView, @NonNull Button accountLinkHelp,
      @NonNull Button btnLogin, @NonNull Guideline guideline5, @NonNull TextView lblError,
      @NonNull EditText pEmail, @NonNull EditText pPassword, @NonNull TextView textView,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.accountLinkHelp = accountLinkHelp;
    this.btnLogin = btnLogin;
    this.guideline5 = guideline5;
    this.lblError = lblError;
    this.pEmail = pEmail;
    this.pPassword = pPassword;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens below, and attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every break in this block lands on the single throw that follows. No binding is built with a
    // null field.
    missingId: {
      // accountLinkHelp is checked first, so it is reported whenever it is missing, even if later
      // views are missing too.
      id = R.id.accountLinkHelp;
      Button accountLinkHelp = ViewBindings.findChildViewById(rootView, id);
      if (accountLinkHelp == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.lblError;
      TextView lblError = ViewBindings.findChildViewById(rootView, id);
      if (lblError == null) {
        break missingId;
      }

      id = R.id.pEmail;
      // The result is cast to EditText. A view with this id but of another class fails with a
      // ClassCastException, not the missing-view error.
      EditText pEmail = ViewBindings.findChildViewById(rootView, id);
      if (pEmail == null) {
        break missingId;
      }

      id = R.id.pPassword;
      EditText pPassword = ViewBindings.findChildViewById(rootView, id);
      if (pPassword == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a FrameLayout. That
      // check runs only after all eight children have been found.
      return new FragmentLoginBinding((FrameLayout) rootView, accountLinkHelp, btnLogin,
          guideline5, lblError, pEmail, pPassword, textView, textView2);
    }
    // If textView2 is missing, id still holds R.id.textView2, and the message ends in a name of
    // the form package:id/textView2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
