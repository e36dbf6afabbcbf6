/*
 * Binds the registration screen's inflated layout to typed references, so callers reach its
 * thirteen views without repeated lookups. The inflate methods build the view tree from
 * R.layout.fragment_register and pass the root to bind. bind resolves each view by id in a fixed
 * order and either returns a fully populated instance or throws, naming the first id it could not
 * find. Every field is final and set once in the private constructor, so an instance always holds
 * non-null views from a single tree, and getRoot returns that tree's top FrameLayout.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnInscription;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView lblConcierge;

  @NonNull
  public final TextView lblErrorRegister;

  @NonNull
  public final TextView lblOwner;

  @NonNull
  public final EditText txtCodeSynchro;

  @NonNull
  public final TextView txtColor;

  @NonNull
  public final EditText txtEmail;

  @NonNull
  public final EditText txtName;

  @NonNull
  public final EditText txtPassword;

  @NonNull
  public final EditText txtPhone;

  @NonNull
  public final EditText txtSurname;

  @NonNull
  public final Switch userTypeSwitch;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentRegisterBinding(@NonNull FrameLayout rootView, @NonNull Button btnInscription,
      @NonNull FrameLayout frameLayout, @NonNull TextView lblConcierge,
      @NonNull TextView lblErrorRegister, @NonNull TextView lblOwner,
      @NonNull EditText txtCodeSynchro, @NonNull TextView txtColor, @NonNull EditText txtEmail,
      @NonNull EditText txtName, @NonNull EditText txtPassword, @NonNull EditText txtPhone,
      @NonNull EditText txtSurname, @NonNull Switch userTypeSwitch) {
    this.rootView = rootView;
    this.btnInscription = btnInscription;
    this.frameLayout = frameLayout;
    this.lblConcierge = lblConcierge;
    this.lblErrorRegister = lblErrorRegister;
    this.lblOwner = lblOwner;
    this.txtCodeSynchro = txtCodeSynchro;
    this.txtColor = txtColor;
    this.txtEmail = txtEmail;
    this.txtName = txtName;
    this.txtPassword = txtPassword;
    this.txtPhone = txtPhone;
    this.txtSurname = txtSurname;
    this.userTypeSwitch = userTypeSwitch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here and handled by addView below, so parent only supplies
    // layout parameters during inflation. When attachToParent is true, parent must be non-null or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id currently being looked up, so when a lookup returns null the break
    // leaves the block with id naming that view for the code after it.
    missingId: {
      id = R.id.btnInscription;
      Button btnInscription = ViewBindings.findChildViewById(rootView, id);
      if (btnInscription == null) {
        break missingId;
      }

      // A cast, not a lookup, so it never takes the missing-id path; a root that is not a
      // FrameLayout throws ClassCastException here instead.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.lblConcierge;
      TextView lblConcierge = ViewBindings.findChildViewById(rootView, id);
      if (lblConcierge == null) {
        break missingId;
      }

      id = R.id.lblErrorRegister;
      TextView lblErrorRegister = ViewBindings.findChildViewById(rootView, id);
      if (lblErrorRegister == null) {
        break missingId;
      }

      id = R.id.lblOwner;
      TextView lblOwner = ViewBindings.findChildViewById(rootView, id);
      if (lblOwner == null) {
        break missingId;
      }

      id = R.id.txtCodeSynchro;
      EditText txtCodeSynchro = ViewBindings.findChildViewById(rootView, id);
      if (txtCodeSynchro == null) {
        break missingId;
      }

      id = R.id.txtColor;
      TextView txtColor = ViewBindings.findChildViewById(rootView, id);
      if (txtColor == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      EditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtName;
      EditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      EditText txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      EditText txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      id = R.id.txtSurname;
      EditText txtSurname = ViewBindings.findChildViewById(rootView, id);
      if (txtSurname == null) {
        break missingId;
      }

      id = R.id.userTypeSwitch;
      Switch userTypeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTypeSwitch == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; rootView is cast again because the first
      // two constructor parameters are the same object.
      return new FragmentRegisterBinding((FrameLayout) rootView, btnInscription, frameLayout,
          lblConcierge, lblErrorRegister, lblOwner, txtCodeSynchro, txtColor, txtEmail, txtName,
          txtPassword, txtPhone, txtSurname, userTypeSwitch);
    }
    // Lookups stop at the first null, so only one missing view is ever reported. For example, if
    // txtEmail is absent, id is R.id.txtEmail here and the message ends with its resource name,
    // com.FennoVex.conciergerie:id/txtEmail.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of inflate and bind need no throws clause, and the
    // failure shows at binding time rather than on later use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
