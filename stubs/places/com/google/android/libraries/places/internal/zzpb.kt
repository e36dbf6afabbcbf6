/*
 * Stand-in for the Places SDK's consumer alert dialog (internal.zzpb): shows the alert's details
 * (title and description, else its overview) in a dialog themed with themeResId.
 */
package com.google.android.libraries.places.internal

import android.app.AlertDialog
import android.content.Context
import android.view.ContextThemeWrapper
import com.google.android.libraries.places.api.model.ConsumerAlert

class zzpb(context: Context, themeResId: Int, private val alert: ConsumerAlert) {
  private val themedContext = ContextThemeWrapper(context, themeResId)

  fun show() {
    AlertDialog.Builder(themedContext)
      .setTitle(alert.details?.title)
      .setMessage(alert.details?.description ?: alert.overview)
      .setPositiveButton(android.R.string.ok, null)
      .show()
  }
}
