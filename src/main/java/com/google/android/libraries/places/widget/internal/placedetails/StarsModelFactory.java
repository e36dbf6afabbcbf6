/*
 * Converts a numeric rating into a star count and a half-star flag for StarsModel.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import kotlin.ranges.RangesKt;

/** Factory for creating {@link StarsModel} instances from a rating. */
public final class StarsModelFactory {
  public static final StarsModel fromRating(double rating) {
    int wholeStars = (int) rating;
    // Fraction under 0.25 rounds down, under 0.75 adds a half star, else rounds up: 3.6 gives (3,
    // half), 3.8 gives (4, none). 5 to under 6 gives 5; under 1 or 6 and above gives 0.
    return wholeStars > 0 && wholeStars < 5
        ? (RangesKt.rangeUntil(0.0, 0.25)
                .contains(rating - wholeStars)
            ? new StarsModel(wholeStars, false)
            : (RangesKt.rangeUntil(0.25, 0.75)
                    .contains(rating - wholeStars)
                ? new StarsModel(wholeStars, true)
                : new StarsModel(wholeStars + 1, false)))
        : (wholeStars == 5 ? new StarsModel(5, false) : new StarsModel(0, false));
  }
}
