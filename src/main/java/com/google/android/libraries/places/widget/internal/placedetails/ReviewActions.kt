/*
 * What the items of a review's "more" menu do: open the review on Google Maps, or report it, each
 * by viewing the review's Uri for it.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Review

class ReviewActions {
  fun openUri(context: Context, uri: Uri) {
    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  companion object {
    /** Returns false for an unknown item or a review without the Uri. */
    @JvmStatic
    fun onMoreMenuItemClick(context: Context, actions: ReviewActions, review: Review, item: MenuItem): Boolean {
      val uri =
        when (item.itemId) {
          R.id.open_in_maps_menu_option -> review.googleMapsUri
          R.id.report_review_menu_option -> review.flagContentUri
          else -> null
        } ?: return false
      actions.openUri(context, uri)
      return true
    }
  }
}
