/*
 * Holds typed references to the service catalog screen: the catalogAdd button, catalogList,
 * catalogStatus text and catalogToolbar under a LinearLayout root. inflate builds the tree from
 * R.layout.fragment_service_catalog and passes it to bind. bind looks up the four views in
 * declaration order and either returns an instance with all of them set or throws on the first one
 * missing.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentServiceCatalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton catalogAdd;

  @NonNull
  public final ListView catalogList;

  @NonNull
  public final TextView catalogStatus;

  @NonNull
  public final MaterialToolbar catalogToolbar;

  private FragmentServiceCatalogBinding(@NonNull LinearLayout rootView,
      @NonNull ExtendedFloatingActionButton catalogAdd, @NonNull ListView catalogList,
      @NonNull TextView catalogStatus, @NonNull MaterialToolbar catalogToolbar) {
    this.rootView = rootView;
    this.catalogAdd = catalogAdd;
    this.catalogList = catalogList;
    this.catalogStatus = catalogStatus;
    this.catalogToolbar = catalogToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated without container layout parameters and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. Attaching happens in the next step only when asked
    // for, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_service_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceCatalogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so a break out of this block leaves the failing id for the
    // error message.
    missingId: {
      id = R.id.catalogAdd;
      ExtendedFloatingActionButton catalogAdd = ViewBindings.findChildViewById(rootView, id);
      if (catalogAdd == null) {
        break missingId;
      }

      id = R.id.catalogList;
      ListView catalogList = ViewBindings.findChildViewById(rootView, id);
      if (catalogList == null) {
        break missingId;
      }

      id = R.id.catalogStatus;
      TextView catalogStatus = ViewBindings.findChildViewById(rootView, id);
      if (catalogStatus == null) {
        break missingId;
      }

      id = R.id.catalogToolbar;
      MaterialToolbar catalogToolbar = ViewBindings.findChildViewById(rootView, id);
      if (catalogToolbar == null) {
        break missingId;
      }

      // Only reached when all four lookups returned non-null.
      return new FragmentServiceCatalogBinding((LinearLayout) rootView, catalogAdd, catalogList,
          catalogStatus, catalogToolbar);
    }
    // For a missing catalogList, for example, id is R.id.catalogList and its resource name goes
    // into the exception message; catalogStatus and catalogToolbar are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
