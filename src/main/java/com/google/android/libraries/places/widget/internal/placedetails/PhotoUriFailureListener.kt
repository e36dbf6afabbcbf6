/*
 * Turns a failed Play services Task into a result for a suspended coroutine: it logs the error and
 * resumes with FailureImage instead of throwing.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class PhotoUriFailureListener(
  private val continuation: CancellableContinuation<PlaceDetailsState>)
  : OnFailureListener {
  /**
   * A continuation may be resumed only once, so this listener must fire at most once per
   * suspension.
   */
  override fun onFailure(e: Exception) {
    e.printStackTrace()
    Log.w("PlaceDetailsViewModel", "Failed to fetch photo URI with error: $e")
    // A failed fetch still completes the request, with the failure state.
    continuation.resume(FailureImage)
  }
}
