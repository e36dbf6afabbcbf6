/*
 * The place details view model: loads a place through the Places client into getPlace(), and
 * resolves photo URIs for the photo pipeline. The client is the SDK's (Places must be initialized)
 * unless the host sets placesClient.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.app.Application
import android.util.Log
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FetchResolvedPhotoUriRequest
import com.google.android.libraries.places.api.net.FetchResolvedPhotoUriResponse
import com.google.android.libraries.places.api.net.PlacesClient
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PlaceDetailsViewModel(application: Application) : BasePlaceDetailsViewModel(application) {
  var placesClient: PlacesClient? = null

  private fun client(): PlacesClient =
    placesClient ?: Places.createClient(getApplication()).also { placesClient = it }

  /** Posts the place with the configured fields to getPlace(); a failed fetch is logged. */
  internal fun loadPlace(placeId: String, requestConfiguration: RequestConfiguration) {
    val fields = requestConfiguration.fieldsToLoad.filterIsInstance<Place.Field>()
    client()
      .fetchPlace(FetchPlaceRequest.newInstance(placeId, fields))
      .addOnSuccessListener(FetchPlaceSuccessListener { placeData.value = (it as FetchPlaceResponse).place })
      .addOnFailureListener { Log.w("PlaceDetailsViewModel", "Failed to fetch place with error: $it") }
  }

  /** The photo's Uri at most maxDimension pixels wide and high, NoImage without one. */
  suspend fun fetchPhotoUri(metadata: PhotoMetadata, maxDimension: Int): PlaceDetailsState =
    suspendCancellableCoroutine { continuation ->
      val request =
        FetchResolvedPhotoUriRequest.builder(metadata)
          .setMaxWidth(maxDimension)
          .setMaxHeight(maxDimension)
          .build()
      client()
        .fetchResolvedPhotoUri(request)
        .addOnSuccessListener(
          CallbackSuccessListener<FetchResolvedPhotoUriResponse> { response ->
            continuation.resume(response?.uri?.let(::UriState) ?: NoImage)
          }
        )
        .addOnFailureListener(PhotoUriFailureListener(continuation))
    }
}
