/*
 * Shows a place's reviews as a scrolling list, driven by a view model shared with the parent
 * fragment. The theme resource id from the arguments is read in onCreateView and must be set
 * before onViewCreated and the info icon's click handler read it. Each Place the view model emits
 * builds a fresh adapter and then posts a notifyContentChanged call to the view model.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzpi
import com.google.android.libraries.places.internal.zzpj

import kotlin.properties.Delegates

class ReviewsFragment : Fragment() {
  private lateinit var viewModel: BasePlaceDetailsViewModel
  private lateinit var consumerAlertViewController: ConsumerAlertViewController
  private lateinit var recyclerView: RecyclerView
  private var themeResId by Delegates.notNull<Int>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to requireParentFragment(), so this is the same instance the parent uses. This throws
    // if the fragment has no parent fragment.
    viewModel =
      ViewModelProvider(
          requireParentFragment(),
          PlaceDetailsViewModelFactoryProvider.createFactory(requireActivity().application)
        )
        .get(BasePlaceDetailsViewModel::class.java)
  }

  /**
   * Inflates the layout with an inflater cloned into a context themed with the theme passed in the
   * arguments.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // requireArguments throws when no arguments were set, and getInt returns 0 if the key is
    // absent.
    themeResId = requireArguments().getInt("arg-theme-res-id")
    // Cloning the inflater makes the inflated views take their theme attributes from themeResId
    // rather than the host's theme.
    val themedInflater = inflater.cloneInContext(ContextThemeWrapper(context, themeResId))
    return themedInflater.inflate(R.layout.place_details_reviews_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    recyclerView = view.findViewById(R.id.reviews_list)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    view.findViewById<ImageView>(R.id.about_reviews_icon).setOnClickListener(::showReviewsInfo)
    consumerAlertViewController = ConsumerAlertViewController(requireContext(), themeResId, view)
    // Tied to viewLifecycleOwner, so no updates reach a destroyed view.
    viewModel.place.observe(viewLifecycleOwner, ::updateUi)
  }

  private fun updateUi(place: Place) {
    consumerAlertViewController.bind(place)
    val reviews = place.getReviews()
    // With null reviews, the previous adapter stays and no refresh is posted.
    if (reviews != null) {
      recyclerView.adapter =
        ReviewsListAdapter(
          reviews,
          viewModel.imageLoader.let { it?.zze() },
          lifecycleScope,
          themeResId
        ) { refresh() }
      refresh()
    }
  }

  private fun refresh() {
    // post runs the call later on the UI thread, after the newly set adapter.
    recyclerView.post { viewModel.notifyContentChanged() }
  }

  private fun showReviewsInfo(v: View) {
    // These two topics, in this order, go to the info view opened by the icon.
    val topics: List<zzpi> =
      listOf(zzpi.REVIEWS_ARENT_VERIFIED, zzpi.REVIEW_ORDERING)
    zzpj(requireContext(), themeResId, topics)
      .show()
  }
}
