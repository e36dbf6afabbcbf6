/*
 * Wraps a function as a LiveData-style Observer whose equality and hash follow the wrapped
 * function, so two wrappers of one function compare equal.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import androidx.lifecycle.Observer

private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
  override fun onChanged(value: Any?) {
    function.invoke(value)
  }

  // Observers wrapping the same function are equal.
  override fun equals(other: Any?): Boolean =
    other is FunctionObserver && function == other.function

  override fun hashCode(): Int = function.hashCode()
}
