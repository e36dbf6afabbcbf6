/*
 * Holds a whole-star count and a half-star flag, and picks the drawable for each star position in
 * a rating row.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.libraries.places.R;

/** Number of whole stars and whether a half star follows them. */
final class StarsModel {
  private final int numWholeStars;
  private final boolean showHalfStar;

  /**
   * Positions below the count are full, the position equal to it is half only when the flag is
   * set, and later ones are empty; for (3, true), indices 0–2 are full, 3 is half and 4 is empty.
   */
  public final int starDrawableResId(int index) {
    return index < this.numWholeStars
        ? R.drawable.ratings_full_star
        : (index == this.numWholeStars
            ? (this.showHalfStar ? R.drawable.ratings_half_star : R.drawable.ratings_empty_star)
            : R.drawable.ratings_empty_star);
  }

  public StarsModel(int numWholeStars, boolean showHalfStar) {
    this.numWholeStars = numWholeStars;
    this.showHalfStar = showHalfStar;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof StarsModel)) {
      return false;
    } else {
      StarsModel that = (StarsModel) other;
      // Equality and hashCode both use the count and the flag, so equal models share a hash.
      if (this.numWholeStars != that.numWholeStars) {
        return false;
      } else {
        return this.showHalfStar == that.showHalfStar;
      }
    }
  }

  @Override
  public final int hashCode() {
    return Integer.hashCode(this.numWholeStars) * 31 + Boolean.hashCode(this.showHalfStar);
  }

  @Override
  public final String toString() {
    int numWholeStars = this.numWholeStars;
    boolean showHalfStar = this.showHalfStar;
    // The capacity is only a sizing estimate; the builder grows if the text is longer.
    StringBuilder builder = new StringBuilder(String.valueOf(numWholeStars).length() + 40 + String.valueOf(showHalfStar).length() + 1);
    builder.append("StarsModel(numWholeStars=").append(numWholeStars);
    builder.append(", showHalfStar=").append(showHalfStar);
    builder.append(")");
    return builder.toString();
  }
}
