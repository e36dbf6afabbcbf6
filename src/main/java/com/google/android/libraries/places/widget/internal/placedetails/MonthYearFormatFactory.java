/*
 * Supplies a new month-and-year date formatter on each call, through a single shared instance.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

final class MonthYearFormatFactory implements Function0 {
  static final MonthYearFormatFactory INSTANCE = new MonthYearFormatFactory();

  private MonthYearFormatFactory() {
  }

  @Override
  public SimpleDateFormat invoke() {
    // The locale is read on each call, so a changed default locale applies to later formatters.
    return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
  }
}
