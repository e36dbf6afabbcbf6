/*
 * One row per review: author (name, photo, link), stars, publish time, text with its original when
 * Google translated it, visit month and the "more" menu. Switching between translation and original
 * changes the row's height, so it calls onContentChanged.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Review
import com.google.android.libraries.places.internal.zzpo
import com.google.android.libraries.places.internal.zzpt
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Abstract adapter with one row per entry of reviews; the list is read by position and never
 * changed here. Every bind starts a row on its shown text, and any later switch to or from the
 * original calls onContentChanged after the row is rebound.
 */
internal abstract class ReviewsAdapter(
  private val reviews: List<Review>,
  private val imageLoader: zzpt.Loader?,
  private val scope: CoroutineScope,
  private val themeResId: Int,
  private val onContentChanged: () -> Unit,
) : RecyclerView.Adapter<ReviewViewHolder>() {
  /**
   * One ReviewActions serves every row, both for the author link and for the menu listener built
   * in onBindViewHolder.
   */
  private val actions = ReviewActions()

  override fun getItemCount(): Int = reviews.size

  /**
   * The row is inflated with attachToRoot false because RecyclerView adds the returned view to the
   * parent itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder =
    ReviewViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.place_details_reviews_item, parent, false)
    )

  /**
   * Rows are recycled, so each bind sets every view and listener again; a value left unset would
   * still show the previous review.
   */
  override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
    val review = reviews[position]
    val context = holder.itemView.context
    val author = review.authorAttribution
    holder.authorName.text = author?.name
    // With no author or no author Uri the let yields null, which clears any listener a recycled
    // row still held.
    holder.authorAttribution.setOnClickListener(
      author?.uri?.let { uri -> View.OnClickListener { actions.openUri(context, Uri.parse(uri)) } }
    )
    // The placeholder drawable is resolved against a ContextThemeWrapper built from themeResId, so
    // it follows the widget theme rather than the host context's theme.
    val placeholder = ImageDrawableSetter(
      holder,
      context.resources.getDrawable(
        R.drawable.review_author_image_placeholder,
        ContextThemeWrapper(context, themeResId).theme,
      ),
    )
    val photoUri = author?.photoUri
    // With no photo Uri or no loader the placeholder is set at once and no coroutine is started.
    if (photoUri == null || imageLoader == null) {
      placeholder.invoke(holder.authorImage)
    } else {
      // The load runs in scope, so it ends if that scope is cancelled. The lambda passed with the
      // author ImageView applies the placeholder to the view it is given.
      scope.launch {
        imageLoader.zza(Uri.parse(photoUri), zzpo(holder.authorImage) { placeholder.invoke(it) })
      }
    }
    holder.publishTime.text = review.relativePublishTimeDescription
    // A missing rating counts as 0.0, which fromRating maps to (0, false), so all five stars are
    // empty. A rating of 4.3 gives (4, half): stars 0 to 3 full and star 4 half.
    val stars = StarsModelFactory.fromRating(review.rating ?: 0.0)
    // Index i of STAR_IDS takes starDrawableResId(i), so the five ids cover indices 0 to 4.
    STAR_IDS.forEachIndexed { index, id ->
      holder.ratingStars.findViewById<ImageView>(id).setImageResource(stars.starDrawableResId(index))
    }
    // The code treats the visit month as 1-based, so it subtracts 1 for GregorianCalendar's
    // 0-based months. Month 3 becomes calendar month 2, on day 1. With no visit date or no
    // formatter the text is null.
    holder.visitDate.text = review.visitDate?.let {
      MonthYearFormatFactory.INSTANCE.invoke()?.format(GregorianCalendar(it.year, it.month - 1, 1).time)
    }
    holder.reviewOptions.setOnClickListener(ReviewMoreClickListener(context, actions, review))
    // The link names the original's language in the device's locale; without a code it keeps its words
    // and drops the empty brackets.
    val language = review.originalTextLanguageCode?.let { Locale.forLanguageTag(it).displayLanguage }.orEmpty()
    // The display language fills the string's format argument; when there is no language code,
    // that argument is an empty string.
    val seeOriginal = context.getString(R.string.place_details_see_original, language)
    holder.seeOriginal.text = if (language.isEmpty()) seeOriginal.replace(EMPTY_BRACKETS, "") else seeOriginal
    // A bind always starts on the translated text, so a recycled row that was showing an original
    // goes back to the translation.
    bindText(holder, review, showOriginal = false)
  }

  /**
   * A review counts as translated only when originalText exists and differs from text. Otherwise
   * the translation controls are gone and text is shown whatever the flag. Each call replaces both
   * click listeners, which rebind the same holder with the flag set or cleared and then call
   * onContentChanged.
   */
  private fun bindText(holder: ReviewViewHolder, review: Review, showOriginal: Boolean) {
    val translated = review.originalText != null && review.originalText != review.text
    holder.reviewText.text = if (showOriginal) review.originalText else review.text
    holder.translationOptions.visibility = if (translated) View.VISIBLE else View.GONE
    holder.translatedByGoogle.visibility = if (translated && !showOriginal) View.VISIBLE else View.GONE
    holder.seeOriginal.visibility = if (translated && !showOriginal) View.VISIBLE else View.GONE
    holder.seeTranslation.visibility = if (translated && showOriginal) View.VISIBLE else View.GONE
    holder.seeOriginal.setOnClickListener {
      bindText(holder, review, showOriginal = true)
      onContentChanged()
    }
    holder.seeTranslation.setOnClickListener {
      bindText(holder, review, showOriginal = false)
      onContentChanged()
    }
  }

  private companion object {
    /**
     * The order must match star positions 0 to 4, because each id's index is the index passed to
     * starDrawableResId.
     */
    val STAR_IDS =
      intArrayOf(R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5)
    /**
     * Matches optional whitespace followed by one ASCII or full-width bracket pair with no
     * brackets inside. For example, "See original ()" becomes "See original". It is used only when
     * the language is empty.
     */
    val EMPTY_BRACKETS = Regex("\\s*[(（][^()（）]*[)）]")
  }
}
