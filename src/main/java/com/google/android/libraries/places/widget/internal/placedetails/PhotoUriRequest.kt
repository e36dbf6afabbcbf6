/*
 * Bundles one photo to resolve, the size limit to request for it, and the LiveData that receives
 * the resulting PlaceDetailsState.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import androidx.lifecycle.MutableLiveData

import com.google.android.libraries.places.api.model.PhotoMetadata

internal data class PhotoUriRequest(
  val metadata: PhotoMetadata,
  val maxDimension: Int,
  val destination: MutableLiveData<PlaceDetailsState>,
)
