/*
 * Stateless singleton reached through INSTANCE; its private constructor means no other instance is
 * created here.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for no image. */
public final class NoImageSingleton extends ImageStateSingleton {
  public static final NoImageSingleton INSTANCE = new NoImageSingleton();

  private NoImageSingleton() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Type-based equality, consistent with the constant hash and toString below.
    return this == other ? true : other instanceof NoImageSingleton;
  }

  @Override
  public final int hashCode() {
    return 295711238;
  }

  @Override
  public final String toString() {
    return "NoImage";
  }
}
