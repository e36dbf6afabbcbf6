/*
 * Wraps a Uri as a PlaceDetailsState subtype.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.net.Uri

class UriState(val uri: Uri) : PlaceDetailsState()
