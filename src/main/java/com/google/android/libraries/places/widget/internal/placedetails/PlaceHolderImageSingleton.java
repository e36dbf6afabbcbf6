/*
 * Stateless singleton reached through INSTANCE, with a private constructor so this is the only
 * instance made.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for a placeholder image. */
public final class PlaceHolderImageSingleton extends ImageStateSingleton {
  public static final PlaceHolderImageSingleton INSTANCE = new PlaceHolderImageSingleton();

  private PlaceHolderImageSingleton() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Type-based equality, consistent with the single constant hash every instance returns.
    return this == other ? true : other instanceof PlaceHolderImageSingleton;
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
