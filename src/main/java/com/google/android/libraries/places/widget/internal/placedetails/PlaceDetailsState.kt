/*
 * Sealed root type, so every subtype (such as UriState) lives in this package and module.
 */
package com.google.android.libraries.places.widget.internal.placedetails

sealed class PlaceDetailsState
