/*
 * Inflates the fragment_calendar layout and binds its root LinearLayout and five required child
 * views to public final fields. bind checks the children in a fixed order and stops at the first
 * one it cannot find, then reports that one's resource name in a NullPointerException. When every
 * lookup succeeds, the private constructor stores the views unchanged, and a caller reads them
 * straight from the fields.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.kizitonwose.calendar.view.CalendarView;

public final class FragmentCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView. It is exposed under the layout's own id as well as through
   * getRoot.
   */
  @NonNull
  public final LinearLayout calendarFragmentRoot;

  @NonNull
  public final TextView calendarStatus;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final RecyclerView recyclerDayEvents;

  @NonNull
  public final TextView tvCalendarMonth;

  @NonNull
  public final TextView tvDayEventsTitle;

  private FragmentCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout calendarFragmentRoot, @NonNull TextView calendarStatus,
      @NonNull CalendarView calendarView, @NonNull RecyclerView recyclerDayEvents,
      @NonNull TextView tvCalendarMonth, @NonNull TextView tvDayEventsTitle) {
    this.rootView = rootView;
    this.calendarFragmentRoot = calendarFragmentRoot;
    this.calendarStatus = calendarStatus;
    this.calendarView = calendarView;
    this.recyclerDayEvents = recyclerDayEvents;
    this.tvCalendarMonth = tvCalendarMonth;
    this.tvDayEventsTitle = tvDayEventsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the inflated root params suited to that parent.
    // Attaching then happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is taken by cast rather than looked up, because findChildViewById searches the
      // views below rootView, not rootView itself.
      LinearLayout calendarFragmentRoot = (LinearLayout) rootView;

      // id is assigned before each lookup so that, after a break, it names the view that failed.
      // If both calendarStatus and tvCalendarMonth are absent, only calendarStatus is reported,
      // because it is checked first.
      id = R.id.calendarStatus;
      TextView calendarStatus = ViewBindings.findChildViewById(rootView, id);
      if (calendarStatus == null) {
        break missingId;
      }

      id = R.id.calendarView;
      // The result is typed to the kizitonwose CalendarView, so a view with this id but of another
      // class would fail with a ClassCastException here rather than take the missing-view path.
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.recyclerDayEvents;
      RecyclerView recyclerDayEvents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDayEvents == null) {
        break missingId;
      }

      id = R.id.tvCalendarMonth;
      TextView tvCalendarMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendarMonth == null) {
        break missingId;
      }

      id = R.id.tvDayEventsTitle;
      TextView tvDayEventsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDayEventsTitle == null) {
        break missingId;
      }

      // The same rootView is cast twice and passed as both the first and the second argument, so
      // rootView and calendarFragmentRoot refer to one view.
      return new FragmentCalendarBinding((LinearLayout) rootView, calendarFragmentRoot,
          calendarStatus, calendarView, recyclerDayEvents, tvCalendarMonth, tvDayEventsTitle);
    }
    // getResourceName returns a name of the form package:id/tvDayEventsTitle, which is appended to
    // the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
