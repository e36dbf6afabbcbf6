/*
 * Stand-in for the Places SDK's info dialog (internal.zzpj): shows each topic's title and body, in
 * the given order, in a dialog themed with themeResId.
 */
package com.google.android.libraries.places.internal

import android.app.AlertDialog
import android.content.Context
import android.view.ContextThemeWrapper

class zzpj(context: Context, themeResId: Int, private val topics: List<zzpi>) {
  private val themedContext = ContextThemeWrapper(context, themeResId)

  fun show() {
    val text = topics.joinToString("\n\n") {
      themedContext.getString(it.title) + "\n" + themedContext.getString(it.body)
    }
    AlertDialog.Builder(themedContext)
      .setMessage(text)
      .setPositiveButton(android.R.string.ok, null)
      .show()
  }
}
