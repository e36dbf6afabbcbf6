/*
 * The reviews list that ReviewsFragment shows: a ReviewsAdapter over the place's reviews.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.libraries.places.api.model.Review;
import com.google.android.libraries.places.internal.zzpt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

/**
 * Concrete subclass of the abstract ReviewsAdapter that adds no behavior. Each constructor
 * argument goes to the base unchanged. The image loader may be null, in which case rows show the
 * placeholder.
 */
final class ReviewsListAdapter extends ReviewsAdapter {
  ReviewsListAdapter(
      List<Review> reviews,
      zzpt.Loader imageLoader,
      CoroutineScope scope,
      int themeResId,
      Function0<Unit> onContentChanged) {
    super(reviews, imageLoader, scope, themeResId, onContentChanged);
  }
}
