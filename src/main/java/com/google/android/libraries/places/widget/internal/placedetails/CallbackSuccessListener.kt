/*
 * Adapts a Kotlin callback to the Tasks OnSuccessListener interface, passing the result through
 * unchanged, null included.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import com.google.android.gms.tasks.OnSuccessListener

internal class CallbackSuccessListener<T> (private val callback: (T?) -> Unit)
  : OnSuccessListener<T> {
  override fun onSuccess(result: T?) {
    callback(result)
  }
}
