/*
 * Binds the dialog_edit_location layout: three Buttons and a date error TextView under a
 * LinearLayout root. Inflating and binding are split, so bind also works on an existing tree. bind
 * checks the four views in a fixed order, and the first one missing stops the process with a
 * NullPointerException that names it. On success, the same four references stay fixed for the life
 * of the instance.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

/**
 * Binding généré pour dialog_edit_location.xml
 */
public final class DialogEditLocationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * These fields are typed as plain Button, so any Button subclass placed under these ids in the
     * layout still binds.
     */
    @NonNull
    public final Button addLocationService;

    @NonNull
    public final Button editLocationArrival;

    @NonNull
    public final Button editLocationDeparture;

    @NonNull
    public final TextView locationDateError;

    private DialogEditLocationBinding(@NonNull LinearLayout rootView,
            @NonNull Button addLocationService,
            @NonNull Button editLocationArrival,
            @NonNull Button editLocationDeparture,
            @NonNull TextView locationDateError) {
        this.rootView = rootView;
        this.addLocationService = addLocationService;
        this.editLocationArrival = editLocationArrival;
        this.editLocationDeparture = editLocationDeparture;
        this.locationDateError = locationDateError;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogEditLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root unattached, and the root's XML layout parameters go
        // unapplied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogEditLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root. When attachToParent is true, the code adds it to
        // parent itself, which then must not be null.
        View root = inflater.inflate(R.layout.dialog_edit_location, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogEditLocationBinding bind(@NonNull View rootView) {
        int id;
        // The order of lookups decides which view is reported when several are absent. For
        // example, if both editLocationArrival and locationDateError are missing, only
        // editLocationArrival is named.
        missingId: {
            id = R.id.addLocationService;
            Button addLocationService = ViewBindings.findChildViewById(rootView, id);
            if (addLocationService == null) {
                break missingId;
            }

            id = R.id.editLocationArrival;
            Button editLocationArrival = ViewBindings.findChildViewById(rootView, id);
            if (editLocationArrival == null) {
                break missingId;
            }

            id = R.id.editLocationDeparture;
            Button editLocationDeparture = ViewBindings.findChildViewById(rootView, id);
            if (editLocationDeparture == null) {
                break missingId;
            }

            id = R.id.locationDateError;
            TextView locationDateError = ViewBindings.findChildViewById(rootView, id);
            if (locationDateError == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a LinearLayout, even
            // though all children were found.
            return new DialogEditLocationBinding((LinearLayout) rootView, addLocationService,
                    editLocationArrival, editLocationDeparture, locationDateError);
        }
        // id still holds the last attempted lookup, so getResourceName yields the name of the view
        // whose search returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
