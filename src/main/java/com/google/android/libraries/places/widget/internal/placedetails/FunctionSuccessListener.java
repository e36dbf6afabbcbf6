/*
 * Same adapter shape as FetchPlaceSuccessListener: invokes the wrapped one-argument function with
 * each success result and discards its return value.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/** Forwards a task's success result to the given function. */
final class FunctionSuccessListener implements OnSuccessListener {
  private final Function1 callback;

  @Override
  public final void onSuccess(Object it) {
    callback.invoke(it);
  }

  FunctionSuccessListener(Function1 callback) {
    this.callback = callback;
  }
}
