/*
 * Base of the Java image-state singletons FailureImageSingleton, LoadingImageSingleton,
 * NoImageSingleton and PlaceHolderImageSingleton. The states the code uses are NoImage,
 * PlaceHolderImage, FailureImage and LoadingImage (ImageStates.kt): they must extend the sealed
 * PlaceDetailsState, which Java classes cannot, so these singletons stay apart from them.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

public abstract class ImageStateSingleton {
  ImageStateSingleton(Object unused) {
  }
}
