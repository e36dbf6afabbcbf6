/*
 * Sets a fixed drawable on a review holder's author image when invoked as a single-argument
 * function.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class ImageDrawableSetter implements Function1 {
  private final ReviewViewHolder imageTarget;
  private final Drawable drawable;

  ImageDrawableSetter(ReviewViewHolder imageTarget, Drawable drawable) {
    this.imageTarget = imageTarget;
    this.drawable = drawable;
  }

  @Override
  public Object invoke(Object view) {
    this.invoke((ImageView) view);
    return Unit.INSTANCE;
  }

  public final void invoke(ImageView it) {
    // The image set is always the holder's author image, whatever view was passed in.
    this.imageTarget.getAuthorImage().setImageDrawable(this.drawable);
  }
}
