/*
 * Binds the fragment_account layout: a toolbar, several text entry fields, action buttons, a
 * progress indicator and a status TextView, all under a LinearLayout root. inflate creates the
 * tree and passes its root to bind; bind can also be applied to a tree the fragment obtained
 * another way. bind checks fourteen ids in a fixed, alphabetical order, stopping at the first
 * missing one with a NullPointerException that carries its resource name. When all fourteen are
 * present, it builds the single immutable instance whose public fields the caller then uses
 * directly.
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
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding généré pour fragment_account.xml
 */
public final class FragmentAccountBinding implements ViewBinding {
    /**
     * Root of the tree, typed as LinearLayout so getRoot needs no cast.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * All public view fields are final and assigned once, from bind's successful lookups, so each
     * is non-null for the instance's lifetime. They point into the root's tree and stay valid only
     * as long as that tree is in use.
     */
    @NonNull
    public final MaterialButton accountChangePassword;

    @NonNull
    public final MaterialButton accountColor;

    /**
     * accountCurrentPassword, accountNewPassword and accountRepeatPassword are three separate
     * TextInputEditText views. The binding keeps them apart and never compares or reads their
     * contents.
     */
    @NonNull
    public final TextInputEditText accountCurrentPassword;

    @NonNull
    public final TextInputEditText accountEmail;

    @NonNull
    public final TextInputEditText accountFirstName;

    @NonNull
    public final TextInputEditText accountLastName;

    @NonNull
    public final MaterialButton accountLogout;

    @NonNull
    public final TextInputEditText accountNewPassword;

    @NonNull
    public final TextInputEditText accountPhone;

    /**
     * Held as a LinearProgressIndicator, so callers can use its Material indicator methods without
     * casting.
     */
    @NonNull
    public final LinearProgressIndicator accountProgress;

    @NonNull
    public final TextInputEditText accountRepeatPassword;

    @NonNull
    public final MaterialButton accountSave;

    @NonNull
    public final TextView accountStatus;

    @NonNull
    public final MaterialToolbar accountToolbar;

    /**
     * Private, with fourteen view arguments in the same order as the lookups in bind. A new view
     * in the layout needs a field, a parameter here and a lookup there.
     */
    private FragmentAccountBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton accountChangePassword,
            @NonNull MaterialButton accountColor,
            @NonNull TextInputEditText accountCurrentPassword,
            @NonNull TextInputEditText accountEmail,
            @NonNull TextInputEditText accountFirstName,
            @NonNull TextInputEditText accountLastName,
            @NonNull MaterialButton accountLogout,
            @NonNull TextInputEditText accountNewPassword,
            @NonNull TextInputEditText accountPhone,
            @NonNull LinearProgressIndicator accountProgress,
            @NonNull TextInputEditText accountRepeatPassword,
            @NonNull MaterialButton accountSave,
            @NonNull TextView accountStatus,
            @NonNull MaterialToolbar accountToolbar) {
        this.rootView = rootView;
        this.accountChangePassword = accountChangePassword;
        this.accountColor = accountColor;
        this.accountCurrentPassword = accountCurrentPassword;
        this.accountEmail = accountEmail;
        this.accountFirstName = accountFirstName;
        this.accountLastName = accountLastName;
        this.accountLogout = accountLogout;
        this.accountNewPassword = accountNewPassword;
        this.accountPhone = accountPhone;
        this.accountProgress = accountProgress;
        this.accountRepeatPassword = accountRepeatPassword;
        this.accountSave = accountSave;
        this.accountStatus = accountStatus;
        this.accountToolbar = accountToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the XML root's layout parameters are not
        // applied by the inflater.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater; parent only lends layout parameters. The
        // root is added manually below, so a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAccountBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so a break out of this labeled block leaves id naming
        // the failed view. The return inside runs only when all fourteen lookups succeed.
        missingId: {
            id = R.id.accountChangePassword;
            MaterialButton accountChangePassword = ViewBindings.findChildViewById(rootView, id);
            if (accountChangePassword == null) {
                break missingId;
            }

            id = R.id.accountColor;
            MaterialButton accountColor = ViewBindings.findChildViewById(rootView, id);
            if (accountColor == null) {
                break missingId;
            }

            id = R.id.accountCurrentPassword;
            TextInputEditText accountCurrentPassword = ViewBindings.findChildViewById(rootView, id);
            if (accountCurrentPassword == null) {
                break missingId;
            }

            id = R.id.accountEmail;
            TextInputEditText accountEmail = ViewBindings.findChildViewById(rootView, id);
            if (accountEmail == null) {
                break missingId;
            }

            id = R.id.accountFirstName;
            TextInputEditText accountFirstName = ViewBindings.findChildViewById(rootView, id);
            if (accountFirstName == null) {
                break missingId;
            }

            id = R.id.accountLastName;
            TextInputEditText accountLastName = ViewBindings.findChildViewById(rootView, id);
            if (accountLastName == null) {
                break missingId;
            }

            id = R.id.accountLogout;
            MaterialButton accountLogout = ViewBindings.findChildViewById(rootView, id);
            if (accountLogout == null) {
                break missingId;
            }

            id = R.id.accountNewPassword;
            TextInputEditText accountNewPassword = ViewBindings.findChildViewById(rootView, id);
            if (accountNewPassword == null) {
                break missingId;
            }

            id = R.id.accountPhone;
            TextInputEditText accountPhone = ViewBindings.findChildViewById(rootView, id);
            if (accountPhone == null) {
                break missingId;
            }

            id = R.id.accountProgress;
            LinearProgressIndicator accountProgress = ViewBindings.findChildViewById(rootView, id);
            if (accountProgress == null) {
                break missingId;
            }

            id = R.id.accountRepeatPassword;
            TextInputEditText accountRepeatPassword = ViewBindings.findChildViewById(rootView, id);
            if (accountRepeatPassword == null) {
                break missingId;
            }

            id = R.id.accountSave;
            MaterialButton accountSave = ViewBindings.findChildViewById(rootView, id);
            if (accountSave == null) {
                break missingId;
            }

            id = R.id.accountStatus;
            TextView accountStatus = ViewBindings.findChildViewById(rootView, id);
            if (accountStatus == null) {
                break missingId;
            }

            id = R.id.accountToolbar;
            MaterialToolbar accountToolbar = ViewBindings.findChildViewById(rootView, id);
            if (accountToolbar == null) {
                break missingId;
            }

            // The cast requires the root itself to be a LinearLayout. Otherwise ClassCastException
            // is thrown after every child lookup has passed.
            return new FragmentAccountBinding((LinearLayout) rootView, accountChangePassword,
                    accountColor, accountCurrentPassword, accountEmail, accountFirstName,
                    accountLastName, accountLogout, accountNewPassword, accountPhone,
                    accountProgress, accountRepeatPassword, accountSave, accountStatus,
                    accountToolbar);
        }
        // getResourceName gives the failing view's resource name. For example, with only
        // accountToolbar absent, the thirteen earlier lookups succeed, the fourteenth breaks with
        // id equal to R.id.accountToolbar, and the message ends with id/accountToolbar. With
        // accountEmail and accountPhone both absent, only accountEmail is reported, because it is
        // checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
