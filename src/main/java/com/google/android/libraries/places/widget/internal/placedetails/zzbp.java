/*
 * Stateless singleton reached through zza, with a private constructor so this is the only instance
 * made.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for a placeholder image. */
public final class zzbp extends zzbq {
  public static final zzbp zza = new zzbp();

  private zzbp() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Type-based equality, consistent with the single constant hash every instance returns.
    return this == other ? true : other instanceof zzbp;
  }

  @Override
  public final int hashCode() {
    return -842260708;
  }

  @Override
  public final String toString() {
    return "PlaceHolderImage";
  }
}
