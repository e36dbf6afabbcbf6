/*
 * Fetches one photo's state through the view model and posts it to the request's destination.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import kotlinx.coroutines.CoroutineScope

internal class PhotoUriRequestCoroutine(
  private val scope: CoroutineScope,
  private val viewModel: PlaceDetailsViewModel,
) {
  suspend operator fun invoke(request: PhotoUriRequest) {
    val result = viewModel.fetchPhotoUri(request.metadata, request.maxDimension)
    // postValue works off the main thread, and if several posts arrive before dispatch, observers
    // see only the last.
    request.destination.postValue(result)
  }
}
