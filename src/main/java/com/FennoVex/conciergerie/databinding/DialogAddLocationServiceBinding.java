/*
 * Binds the dialog_add_location_service layout: a quantity field, a selector Spinner and a status
 * TextView under a LinearLayout root. inflate creates the tree and hands its root to bind, which
 * looks up the three views in that order. bind returns an instance only if all three exist and
 * otherwise throws with the missing view's resource name.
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

/**
 * Binding généré pour dialog_add_location_service.xml
 */
public final class DialogAddLocationServiceBinding implements ViewBinding {
    /**
     * Root of the layout, returned by getRoot without a cast.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText locationServiceQuantity;

    @NonNull
    public final Spinner locationServiceSelector;

    @NonNull
    public final TextView locationServiceStatus;

    private DialogAddLocationServiceBinding(@NonNull LinearLayout rootView,
            @NonNull EditText locationServiceQuantity,
            @NonNull Spinner locationServiceSelector,
            @NonNull TextView locationServiceStatus) {
        this.rootView = rootView;
        this.locationServiceQuantity = locationServiceQuantity;
        this.locationServiceSelector = locationServiceSelector;
        this.locationServiceStatus = locationServiceStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddLocationServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddLocationServiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded to the inflater; parent only supplies layout
        // parameters. Attaching happens manually below, so a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_add_location_service, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAddLocationServiceBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: a null lookup breaks out to the throw below, with id still holding the id
        // that failed. For example, a missing locationServiceSelector breaks on the second lookup.
        missingId: {
            id = R.id.locationServiceQuantity;
            EditText locationServiceQuantity = ViewBindings.findChildViewById(rootView, id);
            if (locationServiceQuantity == null) {
                break missingId;
            }

            id = R.id.locationServiceSelector;
            Spinner locationServiceSelector = ViewBindings.findChildViewById(rootView, id);
            if (locationServiceSelector == null) {
                break missingId;
            }

            id = R.id.locationServiceStatus;
            TextView locationServiceStatus = ViewBindings.findChildViewById(rootView, id);
            if (locationServiceStatus == null) {
                break missingId;
            }

            // The root view must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogAddLocationServiceBinding((LinearLayout) rootView,
                    locationServiceQuantity, locationServiceSelector, locationServiceStatus);
        }
        // Converts the failing numeric id into its resource name, so the NullPointerException
        // message names the absent view instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
