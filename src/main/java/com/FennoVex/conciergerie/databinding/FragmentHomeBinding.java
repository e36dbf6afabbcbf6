/*
 * Inflates the fragment_home layout and exposes its ConstraintLayout root, app bar, toolbar, tab
 * layout, view pager, three action buttons with their container, a toggle button, a scrim view and
 * a status text as typed final fields. The inflate overloads pass through bind, which resolves the
 * eleven children one at a time in a fixed order. bind stops at the first child it cannot find and
 * throws. Otherwise it passes every view, plus the root twice, to the private constructor. The
 * object keeps no other state and never swaps a view after construction.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.FennoVex.conciergerie.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialButton homeActionAddApartment;

  @NonNull
  public final MaterialButton homeActionAddRental;

  @NonNull
  public final MaterialButton homeActionManageServices;

  @NonNull
  public final LinearLayout homeActions;

  @NonNull
  public final View homeActionsScrim;

  @NonNull
  public final FloatingActionButton homeActionsToggle;

  @NonNull
  public final TextView homeSyncStatus;

  @NonNull
  public final TabLayout homeTabLayout;

  @NonNull
  public final MaterialToolbar homeToolbar;

  @NonNull
  public final ViewPager2 homeViewPager;

  /**
   * Holds the same object as rootView. bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  /**
   * Takes thirteen views in the same order that bind collects them. Changing the parameter order
   * means changing the call in bind to match.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton homeActionAddApartment,
      @NonNull MaterialButton homeActionAddRental,
      @NonNull MaterialButton homeActionManageServices, @NonNull LinearLayout homeActions,
      @NonNull View homeActionsScrim, @NonNull FloatingActionButton homeActionsToggle,
      @NonNull TextView homeSyncStatus, @NonNull TabLayout homeTabLayout,
      @NonNull MaterialToolbar homeToolbar, @NonNull ViewPager2 homeViewPager,
      @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.homeActionAddApartment = homeActionAddApartment;
    this.homeActionAddRental = homeActionAddRental;
    this.homeActionManageServices = homeActionManageServices;
    this.homeActions = homeActions;
    this.homeActionsScrim = homeActionsScrim;
    this.homeActionsToggle = homeActionsToggle;
    this.homeSyncStatus = homeSyncStatus;
    this.homeTabLayout = homeTabLayout;
    this.homeToolbar = homeToolbar;
    this.homeViewPager = homeViewPager;
    this.main = main;
  }

  /**
   * Returns the top ConstraintLayout, which a caller places on screen. The child fields are only
   * meaningful while this hierarchy is in use.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view by itself. parent supplies only the layout params here,
    // and attachment happens below only when asked for, with a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup inside this labelled block either yields a non-null view or breaks out to the
    // throw that follows. No partially filled binding is ever built.
    missingId: {
      // The order of these lookups decides which id is reported when several are absent. For
      // example, if both homeActions and homeToolbar are gone, homeActions is named because it is
      // checked first.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.homeActionAddApartment;
      MaterialButton homeActionAddApartment = ViewBindings.findChildViewById(rootView, id);
      if (homeActionAddApartment == null) {
        break missingId;
      }

      id = R.id.homeActionAddRental;
      MaterialButton homeActionAddRental = ViewBindings.findChildViewById(rootView, id);
      if (homeActionAddRental == null) {
        break missingId;
      }

      id = R.id.homeActionManageServices;
      MaterialButton homeActionManageServices = ViewBindings.findChildViewById(rootView, id);
      if (homeActionManageServices == null) {
        break missingId;
      }

      id = R.id.homeActions;
      LinearLayout homeActions = ViewBindings.findChildViewById(rootView, id);
      if (homeActions == null) {
        break missingId;
      }

      id = R.id.homeActionsScrim;
      // The scrim is typed as a plain View, so any view class carrying this id satisfies the
      // lookup.
      View homeActionsScrim = ViewBindings.findChildViewById(rootView, id);
      if (homeActionsScrim == null) {
        break missingId;
      }

      id = R.id.homeActionsToggle;
      // The generic lookup is cast to the declared type, so a view with this id but of another
      // class fails with a ClassCastException, not the missing-view NullPointerException.
      FloatingActionButton homeActionsToggle = ViewBindings.findChildViewById(rootView, id);
      if (homeActionsToggle == null) {
        break missingId;
      }

      id = R.id.homeSyncStatus;
      TextView homeSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (homeSyncStatus == null) {
        break missingId;
      }

      id = R.id.homeTabLayout;
      TabLayout homeTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeTabLayout == null) {
        break missingId;
      }

      id = R.id.homeToolbar;
      MaterialToolbar homeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeToolbar == null) {
        break missingId;
      }

      id = R.id.homeViewPager;
      ViewPager2 homeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (homeViewPager == null) {
        break missingId;
      }

      // The root cast comes after all the child lookups. A non-ConstraintLayout root is caught
      // only once every child has been found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new FragmentHomeBinding((ConstraintLayout) rootView, appBarLayout,
          homeActionAddApartment, homeActionAddRental, homeActionManageServices, homeActions,
          homeActionsScrim, homeActionsToggle, homeSyncStatus, homeTabLayout, homeToolbar,
          homeViewPager, main);
    }
    // If homeViewPager is missing, id still holds R.id.homeViewPager. The message then ends in
    // package:id/homeViewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
