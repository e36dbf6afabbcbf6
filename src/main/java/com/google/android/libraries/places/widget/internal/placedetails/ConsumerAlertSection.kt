/*
 * Shows a place's consumer alert, or hides the block when there is none; bind fills the overview
 * text, resizes the end icon of the details view and opens a zzpb on tap.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzpb

/** Displays the consumer alert section in the Place Details view. */
internal class ConsumerAlertSection(
  private val context: Context,
  private val themeResId: Int,
  view: View,
) {
  private val alertView: View = view.findViewById(R.id.consumer_alert)
  private val overviewView: TextView = view.findViewById(R.id.consumer_alert_overview)
  private val detailsView: TextView = view.findViewById(R.id.consumer_alert_details)

  fun bind(place: Place) {
    val consumerAlert = place.consumerAlert

    if (consumerAlert == null) {
      alertView.visibility = View.GONE
      return
    }

    alertView.visibility = View.VISIBLE
    overviewView.text = consumerAlert.overview

    // Runs later from the view's message queue; slot 2 is the end drawable, given square bounds
    // one line high, so 20 px lines give a 20x20 icon.
    detailsView.post {
      detailsView.compoundDrawablesRelative[2]?.let { drawable ->
        val drawableSize = detailsView.lineHeight
        drawable.setBounds(0, 0, drawableSize, drawableSize)
        detailsView.setCompoundDrawablesRelative(null, null, drawable, null)
      }
    }

    // Replaced on every bind, so a tap always uses the latest alert.
    detailsView.setOnClickListener {
      zzpb(context, themeResId, consumerAlert).show()
    }
  }
}
