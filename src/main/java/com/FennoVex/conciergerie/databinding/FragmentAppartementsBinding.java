/*
 * Inflates the fragment_appartements layout and wraps it in an object that holds typed references
 * to its root FrameLayout and its one required RecyclerView. Both inflate overloads end in bind,
 * which finds the child by id and either builds the binding or throws. Any instance a caller
 * receives therefore holds non-null views.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class FragmentAppartementsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerAppartements;

  /**
   * Private, so bind is the only way in, and it passes only views it has already found.
   */
  private FragmentAppartementsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerAppartements) {
    this.rootView = rootView;
    this.recyclerAppartements = recyclerAppartements;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppartementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppartementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. Attaching is
    // done by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_appartements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppartementsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.recyclerAppartements;
      RecyclerView recyclerAppartements = ViewBindings.findChildViewById(rootView, id);
      // When the child is absent, control skips the return with id still naming the resource that
      // was not found.
      if (recyclerAppartements == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a FrameLayout.
      return new FragmentAppartementsBinding((FrameLayout) rootView, recyclerAppartements);
    }
    // If the recycler is missing, the message ends in a full resource name of the form
    // package:id/recyclerAppartements.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
