/*
 * Caches the text view of one opening-hours row, found once when the row is created and reused on
 * each rebind.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.R

internal class DayTimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val timingText: TextView = itemView.findViewById(R.id.day_of_week_timings)
}
