/*
 * The image states besides UriState: no photo, a placeholder, a failed load and a load in progress.
 */
package com.google.android.libraries.places.widget.internal.placedetails

data object NoImage : PlaceDetailsState()

data object PlaceHolderImage : PlaceDetailsState()

data object FailureImage : PlaceDetailsState()

data object LoadingImage : PlaceDetailsState()
