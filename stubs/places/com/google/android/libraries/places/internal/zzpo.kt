/*
 * Stand-in for the Places SDK's image target (internal.zzpo): the ImageView a loaded image goes to,
 * and what to do with that view when the load fails.
 */
package com.google.android.libraries.places.internal

import android.widget.ImageView

class zzpo(val imageView: ImageView, val onFailure: (ImageView) -> Unit)
