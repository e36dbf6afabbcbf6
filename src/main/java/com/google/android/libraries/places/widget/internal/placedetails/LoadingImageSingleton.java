/*
 * Stateless singleton reached through INSTANCE; the private constructor keeps it the only instance
 * created by this class.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

/** Singleton image state for an image being loaded. */
public final class LoadingImageSingleton extends ImageStateSingleton {
  public static final LoadingImageSingleton INSTANCE = new LoadingImageSingleton();

  private LoadingImageSingleton() {
    super(null);
  }

  @Override
  public final boolean equals(Object other) {
    // Equal to any LoadingImageSingleton, matching the constant hashCode returned for every
    // instance.
    return this == other ? true : other instanceof LoadingImageSingleton;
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
