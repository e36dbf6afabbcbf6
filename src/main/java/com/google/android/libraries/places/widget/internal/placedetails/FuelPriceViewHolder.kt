/*
 * Caches one row's fuel type and price text views, found once when the row is created so later
 * binds only set text.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.R

/** Holds the views showing a fuel type and its price. */
internal class FuelPriceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val fuelTypeView: TextView = itemView.findViewById(R.id.fuel_type)
  val fuelPriceView: TextView = itemView.findViewById(R.id.fuel_price)
}
