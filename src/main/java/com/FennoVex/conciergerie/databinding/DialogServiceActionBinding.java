/*
 * Binds the dialog_service_action layout, a TextInputLayout and its TextInputEditText under a
 * FrameLayout root. inflate builds the tree and calls bind. bind checks both ids in turn and
 * either wraps them in an immutable instance or throws, naming the missing one.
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

/**
 * Binding généré pour dialog_service_action.xml
 */
public final class DialogServiceActionBinding implements ViewBinding {
    /**
     * Root returned by getRoot; the cast in bind requires a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * serviceActionField and serviceActionValue are looked up independently beneath the root. bind
     * does not check that the edit text is nested inside this layout.
     */
    @NonNull
    public final TextInputLayout serviceActionField;

    @NonNull
    public final TextInputEditText serviceActionValue;

    private DialogServiceActionBinding(@NonNull FrameLayout rootView,
            @NonNull TextInputLayout serviceActionField,
            @NonNull TextInputEditText serviceActionValue) {
        this.rootView = rootView;
        this.serviceActionField = serviceActionField;
        this.serviceActionValue = serviceActionValue;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogServiceActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogServiceActionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attached by the inflater; attachment, if requested, is done manually below and
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_service_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogServiceActionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.serviceActionField;
            TextInputLayout serviceActionField = ViewBindings.findChildViewById(rootView, id);
            if (serviceActionField == null) {
                break missingId;
            }

            id = R.id.serviceActionValue;
            TextInputEditText serviceActionValue = ViewBindings.findChildViewById(rootView, id);
            if (serviceActionValue == null) {
                break missingId;
            }

            // A root of any other type than FrameLayout throws ClassCastException here.
            return new DialogServiceActionBinding((FrameLayout) rootView, serviceActionField,
                    serviceActionValue);
        }
        // For example, if serviceActionValue is missing, the first lookup succeeds, id ends on
        // R.id.serviceActionValue, and the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
