/*
 * Turns the newest availability update time among connector aggregations into a relative "last
 * updated" string, using the largest whole unit of days, hours or minutes.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.content.Context
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.ConnectorAggregation
import java.time.Duration
import java.time.Instant

/**
 * Gets a short, human-friendly string representing the "last updated" text for a
 * charging status.
 *
 * @receiver A list of [ConnectorAggregation] objects.
 * @param context The application context.
 * @param timeNow The current time.
 * @return A formatted "last updated" string, or null if the timestamp is invalid or
 *     cannot be determined.
 */
fun List<ConnectorAggregation>.formatLastUpdated(
  context: Context,
  timeNow: Instant?,
): String? {
  if (timeNow == null) return null

  // Newest non-null timestamp; an empty list or all-null times return null.
  val lastAvailabilityUpdateTime =
    this
      .mapNotNull { it.availabilityLastUpdateTime }
      .takeIf { it.isNotEmpty() }
      ?.max()
      ?: return null
  val duration = Duration.between(lastAvailabilityUpdateTime, timeNow)

  // The first nonzero unit wins: 90 minutes gives toDays 0 and toHours 1, so the hours string with
  // 1. Any time a second or more ahead gives null, but -500 ms / 1000 = 0 still gives now.
  return when {
    duration.toDays() > 0 ->
      context.getString(R.string.places_ev_charging_last_updated_days, duration.toDays())
    duration.toHours() > 0 ->
      context.getString(R.string.places_ev_charging_last_updated_hours, duration.toHours())
    duration.toMinutes() > 0 ->
      context.getString(R.string.places_ev_charging_last_updated_minutes, duration.toMinutes())
    (duration.toMillis() / 1000) < 0 -> null // Timestamp is in the future.
    else -> context.getString(R.string.places_ev_charging_last_updated_now)
  }
}
