/*
 * Stateless singleton reached through INSTANCE; the private constructor keeps it the only instance,
 * so comparisons rest on type.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for a failed image. */
public final class FailureImageSingleton extends ImageStateSingleton {
  public static final FailureImageSingleton INSTANCE = new FailureImageSingleton();

  private FailureImageSingleton() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Equality by type alone, consistent with the fixed hashCode and the constant toString.
    return this == other ? true : other instanceof FailureImageSingleton;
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
