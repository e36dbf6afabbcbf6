/*
 * Gives callers typed, direct references to the views of the dialog_add_location layout, so they
 * need no repeated lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind can also be called on a tree inflated elsewhere. It looks up the seven required
 * children by id in a fixed order, then either returns one immutable instance or throws, naming
 * the first view it could not find. getRoot returns the ScrollView at the top of that tree.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding généré pour dialog_add_location.xml
 */
public final class DialogAddLocationBinding implements ViewBinding {
    /**
     * Top of the inflated tree, kept as a ScrollView so that getRoot returns that type and callers
     * need no cast.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public view field is final and is filled only through the private constructor. bind
     * calls that constructor only after every lookup came back non-null, so none of these
     * references is null on a built instance.
     */
    @NonNull
    public final Spinner addLocationApartment;

    @NonNull
    public final MaterialButton addLocationEnd;

    @NonNull
    public final MaterialButton addLocationStart;

    @NonNull
    public final TextView addLocationStatus;

    @NonNull
    public final TextInputEditText addLocationTenantFirstName;

    @NonNull
    public final TextInputEditText addLocationTenantName;

    @NonNull
    public final TextInputEditText addLocationTenantPhone;

    private DialogAddLocationBinding(@NonNull ScrollView rootView,
            @NonNull Spinner addLocationApartment,
            @NonNull MaterialButton addLocationEnd,
            @NonNull MaterialButton addLocationStart,
            @NonNull TextView addLocationStatus,
            @NonNull TextInputEditText addLocationTenantFirstName,
            @NonNull TextInputEditText addLocationTenantName,
            @NonNull TextInputEditText addLocationTenantPhone) {
        this.rootView = rootView;
        this.addLocationApartment = addLocationApartment;
        this.addLocationEnd = addLocationEnd;
        this.addLocationStart = addLocationStart;
        this.addLocationStatus = addLocationStatus;
        this.addLocationTenantFirstName = addLocationTenantFirstName;
        this.addLocationTenantName = addLocationTenantName;
        this.addLocationTenantPhone = addLocationTenantPhone;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching. With no parent, the inflater does not
        // apply the layout parameters declared on the XML root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so parent only supplies layout parameters and
        // attaching is done by hand below. Passing attachToParent as true therefore requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.dialog_add_location, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddLocationBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so when a break leaves the labeled block it still holds the
        // id of the view that was not found.
        int id;
        missingId: {
            id = R.id.addLocationApartment;
            Spinner addLocationApartment = ViewBindings.findChildViewById(rootView, id);
            if (addLocationApartment == null) {
                break missingId;
            }

            id = R.id.addLocationEnd;
            MaterialButton addLocationEnd = ViewBindings.findChildViewById(rootView, id);
            if (addLocationEnd == null) {
                break missingId;
            }

            id = R.id.addLocationStart;
            MaterialButton addLocationStart = ViewBindings.findChildViewById(rootView, id);
            if (addLocationStart == null) {
                break missingId;
            }

            id = R.id.addLocationStatus;
            TextView addLocationStatus = ViewBindings.findChildViewById(rootView, id);
            if (addLocationStatus == null) {
                break missingId;
            }

            id = R.id.addLocationTenantFirstName;
            TextInputEditText addLocationTenantFirstName = ViewBindings.findChildViewById(rootView, id);
            if (addLocationTenantFirstName == null) {
                break missingId;
            }

            id = R.id.addLocationTenantName;
            TextInputEditText addLocationTenantName = ViewBindings.findChildViewById(rootView, id);
            if (addLocationTenantName == null) {
                break missingId;
            }

            id = R.id.addLocationTenantPhone;
            TextInputEditText addLocationTenantPhone = ViewBindings.findChildViewById(rootView, id);
            if (addLocationTenantPhone == null) {
                break missingId;
            }

            // The cast requires the root itself to be a ScrollView. Any other root type fails here
            // with ClassCastException, after all seven children were already found.
            return new DialogAddLocationBinding((ScrollView) rootView, addLocationApartment,
                    addLocationEnd, addLocationStart, addLocationStatus, addLocationTenantFirstName,
                    addLocationTenantName, addLocationTenantPhone);
        }
        // getResourceName turns the numeric id back into its resource name for the message. For
        // example, if only addLocationStart is absent, the apartment and end lookups succeed and
        // the third breaks with id set to R.id.addLocationStart. The exception text then ends with
        // id/addLocationStart.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
