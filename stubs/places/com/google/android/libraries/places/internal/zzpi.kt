/*
 * Stand-in for the Places SDK's info topics (internal.zzpi): each names the title and body strings
 * that zzpj shows.
 */
package com.google.android.libraries.places.internal

import com.google.android.libraries.places.R

enum class zzpi(val title: Int, val body: Int) {
  REVIEWS_ARENT_VERIFIED(R.string.reviews_disclosure_title, R.string.reviews_disclosure_body),
  REVIEW_ORDERING(R.string.review_ordering_title, R.string.reviews_ordering_body),
}
