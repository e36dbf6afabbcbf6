/*
 * Same adapter shape as zzaw: invokes the wrapped one-argument function with each success result
 * and discards its return value.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/** Forwards a task's success result to the given function. */
final class zzaz implements OnSuccessListener {
  private final Function1 zza;

  @Override
  public final void onSuccess(Object it) {
    zza.invoke(it);
  }

  zzaz(Function1 callback) {
    this.zza = callback;
  }
}
