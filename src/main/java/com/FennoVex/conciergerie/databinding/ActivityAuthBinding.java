/*
 * Binds the authentication screen layout: a ConstraintLayout root holding a tab strip, a toolbar
 * and a ViewPager2. inflate creates the view tree and passes it to bind. bind resolves each child
 * by id and throws with the resource name of the first one missing. Callers therefore receive
 * either a complete binding or an exception, never a partly filled one.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.FennoVex.conciergerie.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only way to get an instance, and only after all three children are
   * found.
   */
  private ActivityAuthBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout main, @NonNull final TabLayout tabLayout,
      @NonNull final MaterialToolbar toolbar, @NonNull final ViewPager2 viewPager) {
    this.rootView = rootView;
    this.main = main;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated detached and added afterwards only when asked. A true attachToParent with a null
    // parent throws on addView.
    final View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // main is the root cast to ConstraintLayout before any lookup. A wrong root type therefore
      // fails with ClassCastException before any missing-id check runs.
      final ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tabLayout;
      final TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      final ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when tabLayout, toolbar and viewPager were all found. The root is cast again
      // for the private rootView field.
      return new ActivityAuthBinding((ConstraintLayout) rootView, main, tabLayout, toolbar,
          viewPager);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
