/*
 * Shows a popup menu of review actions anchored to the clicked view. The context, actions and
 * review are fixed at construction and passed to each menu selection.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Review;

/** Shows the "more" popup menu for a review when clicked. */
final class ReviewMoreClickListener implements View.OnClickListener {
  private final Context context;
  private final ReviewActions reviewActions;
  private final Review review;

  ReviewMoreClickListener(Context context, ReviewActions reviewActions, Review review) {
    this.context = context;
    this.reviewActions = reviewActions;
    this.review = review;
  }

  @Override
  public final void onClick(View view) {
    Context context = this.context;
    PopupMenu menu = new PopupMenu(context, view);
    menu.inflate(R.menu.review_more_menu);
    ReviewActions actions = this.reviewActions;
    Review review = this.review;
    // The lambda captures local copies, so every item click reaches the shared static handler with
    // this listener's review.
    menu.setOnMenuItemClickListener(
        item -> ReviewActions.onMoreMenuItemClick(context, actions, review, item));
    menu.show();
  }
}
