/*
 * Stateless singleton reached through zza; the private constructor keeps it the only instance
 * created by this class.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for an image being loaded. */
public final class zzbn extends zzbq {
  public static final zzbn zza = new zzbn();

  private zzbn() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Equal to any zzbn, matching the constant hashCode returned for every instance.
    return this == other ? true : other instanceof zzbn;
  }

  @Override
  public final int hashCode() {
    return -1460012269;
  }

  @Override
  public final String toString() {
    return "LoadingImage";
  }
}
