/*
 * Runs a PhotoUriRequestCoroutine for every request in the list within the given scope, and
 * returns only after the whole flow has been collected.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import com.google.android.libraries.places.internal.zza

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

internal class FetchPhotoUrisCoroutine(
  private val photoUriRequests: List<PhotoUriRequest>,
  private val viewModel: PlaceDetailsViewModel,
) {
  // Resolves all photo requests concurrently and waits until every one has been posted.
  suspend operator fun invoke(scope: CoroutineScope) {
    // Each element goes through zza with kotlinx's DEFAULT_CONCURRENCY, and collect() with no
    // action just drives the flow to completion.
    photoUriRequests
      .asFlow()
      .zza(DEFAULT_CONCURRENCY) { PhotoUriRequestCoroutine(scope, viewModel)(it) }
      .collect()
  }
}
