/*
 * Adapts a one-argument Kotlin function to OnSuccessListener, passing each success result straight
 * through and ignoring what the function returns.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/** Forwards a task's success result to the given function. */
final class FetchPlaceSuccessListener implements OnSuccessListener {
  private final Function1 callback;

  @Override
  public final void onSuccess(Object it) {
    callback.invoke(it);
  }

  FetchPlaceSuccessListener(Function1 callback) {
    this.callback = callback;
  }
}
