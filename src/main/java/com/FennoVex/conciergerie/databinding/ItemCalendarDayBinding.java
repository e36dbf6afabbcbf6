/*
 * Binds one cell built from R.layout.item_calendar_day: a FrameLayout root holding the tvDay label
 * and the layoutEvents container. inflate builds the layout, and bind looks up the two children,
 * returning an instance only when both exist and throwing with the missing id otherwise.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;

public final class ItemCalendarDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Only the container is bound; anything inside it is reached through this reference.
   */
  @NonNull
  public final LinearLayout layoutEvents;

  @NonNull
  public final TextView tvDay;

  private ItemCalendarDayBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutEvents, @NonNull TextView tvDay) {
    this.rootView = rootView;
    this.layoutEvents = layoutEvents;
    this.tvDay = tvDay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. addView attaches only on request, and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id names the lookup in progress, so the error after the block reports the view that was
    // absent.
    missingId: {
      id = R.id.layoutEvents;
      LinearLayout layoutEvents = ViewBindings.findChildViewById(rootView, id);
      if (layoutEvents == null) {
        break missingId;
      }

      id = R.id.tvDay;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a FrameLayout.
      return new ItemCalendarDayBinding((FrameLayout) rootView, layoutEvents, tvDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
