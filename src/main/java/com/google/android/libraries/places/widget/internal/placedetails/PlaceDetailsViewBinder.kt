/*
 * Binds a Place and its image state onto a place-details view by looking up child views by id.
 * bindPlace fills the name and address, hiding blank values. bindPlaceImage posts its work to the
 * view, clears the failure indicator, then chooses what to draw for each PlaceDetailsState case.
 * sizeOpenInMapsIcon sizes the open-in-maps icon to a text line height, with separate horizontal
 * and vertical paths. Drawables are resolved against a theme built from themeResId, and UriState
 * images load inside lifecycleScope through imageLoader, which does nothing when it is null.
 */
package com.google.android.libraries.places.widget.internal.placedetails

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzpo
import com.google.android.libraries.places.internal.zzpt
import com.google.android.libraries.places.widget.model.Orientation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaceDetailsViewBinder(
  private val view: View,
  private val imageLoader: zzpt?,
  private val lifecycleScope: CoroutineScope,
  private val themeResId: Int,
  private val orientation: Orientation,
) {
  /**
   * Both fields are nullable because findViewById returns null for ids missing from the layout,
   * and applyBadge skips them through safe calls.
   */
  private val hintBadgeView: View? = view.findViewById(R.id.place_details_lightbox_hint_badge)
  private val photoCountText: TextView? =
    view.findViewById(R.id.place_image_card_number_of_photos_text)

  private fun applyBadge(showBadge: Boolean, photoCount: Int) {
    // The badge shows only when it is requested and at least one photo exists; for example,
    // showBadge true with photoCount 0 gives GONE.
    val visible = showBadge && photoCount > 0
    hintBadgeView?.visibility = if (visible) View.VISIBLE else View.GONE
    // The count text is written only while the badge is visible, so a hidden badge keeps its
    // previous text.
    if (visible) {
      photoCountText?.text = photoCount.toString()
    }
  }

  private fun applyLoadingBackground(imageView: ImageView) {
    imageView.setImageDrawable(
      view.context.resources.getDrawable(
        R.drawable.place_details_image_loading_background,
        ContextThemeWrapper(view.context, themeResId).theme,
      )
    )
    // The failure indicator is shown on top of the loading background; bindPlaceImage hides it
    // again at the start of every bind.
    view.findViewById<View>(R.id.image_loading_failure).visibility = View.VISIBLE
  }

  private fun setTextIfNotBlank(
    textView: TextView,
    text: CharSequence?,
    includeIfAvailable: Boolean,
  ) {
    // A null text makes the safe call yield null, which is not false, so null, empty and
    // whitespace-only text hide the view, and includeIfAvailable false hides even non-blank text.
    if (includeIfAvailable && text?.isBlank() == false) {
      textView.text = text
      textView.visibility = View.VISIBLE
    } else {
      textView.visibility = View.GONE
    }
  }

  /** Resize "Open in Maps" icon in Button to match with text size. */
  fun sizeOpenInMapsIcon() {
    val textSize =
      if (orientation == Orientation.HORIZONTAL) {
        // In horizontal layout, 'open_in_maps' is an ImageButton. Use
        // 'open_in_maps_icon_measurement' to measure text line height.
        val invisibleButton = view.findViewById<Button>(R.id.open_in_maps_icon_measurement)
        // Scale the placeholder icon to match the text line height
        invisibleButton.lineHeight
      } else {
        // In vertical layout, 'open_in_maps' is a Button.
        val openInMapsButton: Button = view.findViewById(R.id.open_in_maps)
        openInMapsButton.lineHeight
      }
    val icon: Drawable? = view.context.getDrawable(R.drawable.open_in_new)
    // setCompoundDrawablesRelative draws using the bounds already on the drawable, so this square
    // textSize by textSize box sets the icon's size in both layouts.
    icon?.setBounds(0, 0, textSize, textSize)
    if (orientation == Orientation.HORIZONTAL) {
      val openInMaps = view.findViewById<ImageButton>(R.id.open_in_maps).apply {
        setImageDrawable(icon)
      }
      // Adjust the open_in_maps ImageButton to be a square based on the scaled icon size
      // (lineHeight). Apply padding and set this new size.
      openInMaps.layoutParams.height = openInMaps.paddingTop + textSize + openInMaps.paddingBottom
      openInMaps.layoutParams.width = textSize + openInMaps.paddingStart + openInMaps.paddingEnd
    } else {
      view.findViewById<TextView>(R.id.open_in_maps).apply {
        setCompoundDrawablesRelative(
          /* start= */ null,
          /* top= */ null,
          /* end= */ icon,
          /* bottom= */ null,
        )
      }
    }
  }

  fun bindPlace(place: Place, isCompact: Boolean, includeAddress: Boolean) {
    val addressView = view.findViewById<TextView>(R.id.place_address)
    val nameView = view.findViewById<TextView>(R.id.place_name)
    // Non-compact mode leaves whatever maxLines and ellipsize the views already have.
    if (isCompact) {
      addressView.maxLines = 1
      addressView.ellipsize = TextUtils.TruncateAt.END
      nameView.maxLines = 1
      nameView.ellipsize = TextUtils.TruncateAt.END
    }
    setTextIfNotBlank(nameView, place.displayName, /* includeIfAvailable= */ true)
    setTextIfNotBlank(addressView, place.formattedAddress, includeAddress)
  }

  fun bindPlaceImage(
    placeImage: PlaceDetailsState,
    imageSlotEnabled: Boolean,
    showImage: Boolean,
    showBadge: Boolean,
    photoCount: Int,
  ) {
    // The body runs later on the view's UI thread, after work already queued there.
    view.post {
      // The reset comes before the early return, so an earlier failure indicator never persists,
      // even when no image is shown.
      view.findViewById<View>(R.id.image_loading_failure).visibility = View.GONE
      // When the image is disabled or hidden, the visibility of the image view and container is
      // left as it was.
      if (!imageSlotEnabled || !showImage) {
        return@post
      }
      val placeImageView: ImageView = view.findViewById(R.id.place_image)
      val container: View = view.findViewById(R.id.place_image_container)
      placeImageView.visibility = View.VISIBLE
      container.visibility = View.VISIBLE
      when (placeImage) {
        is NoImage -> return@post
        is UriState ->
          lifecycleScope.launch {
            applyBadge(showBadge, photoCount)
            imageLoader
              ?.zze()
              ?.zza(placeImage.uri, zzpo(placeImageView) { this@PlaceDetailsViewBinder.applyLoadingBackground(placeImageView) })
          }
        is PlaceHolderImage -> {
          val placeholderResId =
            if (orientation == Orientation.HORIZONTAL) {
              R.drawable.place_details_placeholder_horizontal
            } else {
              R.drawable.place_details_placeholder_vertical
            }
          placeImageView.setImageDrawable(
            view.context.resources.getDrawable(
              placeholderResId,
              ContextThemeWrapper(view.context, themeResId).theme,
            )
          )
        }
        is FailureImage -> applyLoadingBackground(placeImageView)
        is LoadingImage -> {
          // The badge is forced hidden while loading, whatever showBadge says.
          applyBadge(false, photoCount)
          placeImageView.setImageDrawable(
            view.context.resources.getDrawable(
              R.drawable.place_details_image_loading_background,
              ContextThemeWrapper(view.context, themeResId).theme,
            )
          )
        }
      }
    }
  }
}
