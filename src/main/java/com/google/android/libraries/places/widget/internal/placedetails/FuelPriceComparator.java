/*
 * Orders FuelPrice objects by a fixed rank of fuel type ordinal: 2 first, then 3, 4 and 1, with
 * everything else last. Arguments must be FuelPrice, or the casts throw ClassCastException.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.libraries.places.api.model.FuelPrice;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Comparator for sorting fuel prices. */
public final class FuelPriceComparator implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    // Rank by fuel type ordinal; null and other types sort last.
    FuelPrice.FuelType aType = ((FuelPrice) a).getType();
    // Example: ordinal 2 ranks 1 and ordinal 1 ranks 4, so comparing them is negative; ordinal 0
    // and null both rank 5 and tie.
    int aIndex = 5;
    if (aType != null) {
      int ordinal = aType.ordinal();
      if (ordinal == 1) {
        aIndex = 4;
      } else if (ordinal == 2) {
        aIndex = 1;
      } else if (ordinal == 3) {
        aIndex = 2;
      } else if (ordinal == 4) {
        aIndex = 3;
      }
    }
    FuelPrice.FuelType bType = ((FuelPrice) b).getType();
    int bIndex = 5;
    if (bType != null) {
      int ordinal = bType.ordinal();
      if (ordinal == 1) {
        bIndex = 4;
      } else if (ordinal == 2) {
        bIndex = 1;
      } else if (ordinal == 3) {
        bIndex = 2;
      } else if (ordinal == 4) {
        bIndex = 3;
      }
    }
    return ComparisonsKt.compareValues(aIndex, bIndex);
  }
}
