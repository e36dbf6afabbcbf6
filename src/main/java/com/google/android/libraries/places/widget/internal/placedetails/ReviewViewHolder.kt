/*
 * Caches the child views of one review row so list binding code can fill them without searching
 * the view tree again. Every lookup runs once, when the holder is constructed, and the holder
 * keeps these references while it is reused.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.R

/** This class holds the views for a single review in the reviews list. */
internal class ReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  /**
   * The row layout must contain every id below, since a missing one returns null and fails these
   * non-null properties at construction.
   */
  val authorAttribution: ConstraintLayout =
    itemView.findViewById(R.id.author_attribution)
  val authorImage: ImageView = itemView.findViewById(R.id.author_image)
  val authorName: TextView = itemView.findViewById(R.id.author_name)
  val publishTime: TextView = itemView.findViewById(R.id.publish_time)
  /**
   * The generic lookup casts to the star view type, so this id must name a RatingStarsView.
   */
  val ratingStars: RatingStarsView = itemView.findViewById(R.id.rating_stars)
  val reviewText: TextView = itemView.findViewById(R.id.review_text)
  val visitDate: TextView = itemView.findViewById(R.id.visit_date)
  val reviewOptions: ImageView = itemView.findViewById(R.id.review_options)
  val translatedByGoogle: TextView = itemView.findViewById(R.id.translated_by_google)
  val seeOriginal: TextView = itemView.findViewById(R.id.see_original)
  val seeTranslation: TextView = itemView.findViewById(R.id.see_translation)
  /**
   * Typed only as View, so any view class can carry this id.
   */
  val translationOptions: View = itemView.findViewById(R.id.translation_options)
}
