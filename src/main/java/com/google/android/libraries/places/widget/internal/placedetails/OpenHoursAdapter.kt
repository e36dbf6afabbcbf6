/*
 * Feeds a list of preformatted day strings to a RecyclerView, one row per string, built from
 * DayTimingViewHolder rows.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.R

/**
 * Adapter for the expanded opening hours list in the Place Details View.
 *
 * Displays the opening hours for each day of the week.
 */
internal class OpenHoursAdapter(private val items: List<String>) :
  RecyclerView.Adapter<DayTimingViewHolder>() {
  override fun getItemCount(): Int = items.size

  override fun onBindViewHolder(holder: DayTimingViewHolder, position: Int) {
    // Position indexes items directly, so row order follows list order.
    holder.timingText.text = items[position]
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayTimingViewHolder {
    val infl = LayoutInflater.from(parent.context)
    // attachToRoot is false because the RecyclerView attaches the row itself; parent still
    // supplies the layout params.
    val v = infl.inflate(R.layout.expanded_open_hours_item, parent, false)
    return DayTimingViewHolder(v)
  }
}
