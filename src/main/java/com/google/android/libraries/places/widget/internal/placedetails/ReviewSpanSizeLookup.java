/*
 * Sets grid span sizes from the adapter's view type at each position.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ReviewSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  final ReviewsAdapter adapter;

  ReviewSpanSizeLookup(ReviewsAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  @Override
  public int getSpanSize(int position) {
    // View type 0 takes two spans, and any other type takes one; type 3 gives 1.
    return this.adapter.getItemViewType(position) != 0 ? 1 : 2;
  }
}
