/*
 * Stateless singleton reached through zza; the private constructor keeps it the only instance, so
 * comparisons rest on type.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for a failed image. */
public final class zzbl extends zzbq {
  public static final zzbl zza = new zzbl();

  private zzbl() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Equality by type alone, consistent with the fixed hashCode and the constant toString.
    return this == other ? true : other instanceof zzbl;
  }

  @Override
  public final int hashCode() {
    return 1232776069;
  }

  @Override
  public final String toString() {
    return "FailureImage";
  }
}
