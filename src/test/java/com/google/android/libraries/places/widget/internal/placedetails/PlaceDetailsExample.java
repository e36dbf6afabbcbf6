/*
 * Drives each part of the placedetails package once, on input built here or by the PlacesFixtures
 * helpers, and prints what comes out instead of asserting it. The run test calls the steps in a
 * fixed order. Each step builds its own views, view model or fake client, so no step reads
 * another's results. The steps share only the Robolectric Application and one MainScope. Work
 * posted to the main looper, such as image loads and coroutine launches, is waited for with
 * idleUntil before anything is printed.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.ConnectorAggregation;
import com.google.android.libraries.places.api.model.EVConnectorType;
import com.google.android.libraries.places.api.model.FuelPrice;
import com.google.android.libraries.places.api.model.Money;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.internal.zzpt;
import com.google.android.libraries.places.widget.model.Orientation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.google.android.libraries.places.widget.internal.placedetails.PlacesFixtures.*;

/**
 * Runs each job of the placedetails package on input it makes and prints what it gives:
 * mvn -B test -Dtest=PlaceDetailsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsExample {
  /**
   * Robolectric hands each test a fresh Application, so the themed contexts and view models built
   * from it start empty.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * MainScope dispatches on the main looper. The binder's image loads and the photo-URI coroutine
   * therefore make progress only while idleUntil runs that looper.
   */
  private final CoroutineScope scope = CoroutineScopeKt.MainScope();

  /**
   * The only test in the class. It fails only if a step throws; the printed output is what gets
   * read.
   */
  @Test
  public void run() throws Exception {
    header();
    openingHours();
    fuelPrices();
    evChargingText();
    ratingStars();
    photoUris();
    fieldList();
    reviewsScreen();
  }

  private void header() throws Exception {
    FragmentActivity activity = activity();
    View view = LayoutInflater.from(new ContextThemeWrapper(activity, THEME))
        .inflate(R.layout.place_details_compact_vertical_fragment, null);
    activity.setContentView(view);
    PlaceDetailsViewBinder binder = new PlaceDetailsViewBinder(view, new zzpt(app), scope, THEME, Orientation.VERTICAL);
    // bindPlace is called with the same two true flags that PlaceDetailsJobsTest uses, so both
    // classes exercise the same binding path.
    binder.bindPlace(place("Café de la Gare", "1 place de la Gare, 75010 Paris", null), true, true);
    binder.sizeOpenInMapsIcon();
    // getCompoundDrawablesRelative returns start, top, end and bottom in that order, so index 2 is
    // the end drawable that sizeOpenInMapsIcon has just sized.
    System.out.println("== header: name '" + text(view, R.id.place_name) + "', address '" + text(view, R.id.place_address)
        + "', open-in-maps icon " + ((TextView) view.findViewById(R.id.open_in_maps)).getCompoundDrawablesRelative()[2].getBounds());
    // An address made only of spaces is rebound on the same view. PlaceDetailsJobsTest expects it
    // to leave the address view GONE.
    binder.bindPlace(place("Café de la Gare", "   ", null), true, true);
    System.out.println("   blank address -> address view " + visibility(view.findViewById(R.id.place_address)));
    // A real 40 by 30 PNG gives the UriState a file that decodes. The same path with ".missing"
    // appended never exists on disk, which gives the failing case.
    File photo = File.createTempFile("photo", ".png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Object[] states = {NoImage.INSTANCE, PlaceHolderImage.INSTANCE, LoadingImage.INSTANCE, FailureImage.INSTANCE,
        new UriState(Uri.fromFile(photo)), new UriState(Uri.fromFile(new File(photo + ".missing")))};
    for (Object state : states) {
      ((ImageView) view.findViewById(R.id.place_image)).setImageDrawable(null);
      binder.bindPlaceImage((PlaceDetailsState) state, true, true, true, 3);
      // Non-Uri states are bound synchronously and need no wait. Uri states wait until either the
      // failure indicator shows or a decoded bitmap lands in the image view.
      idleUntil(() -> !(state instanceof UriState) || view.findViewById(R.id.image_loading_failure).getVisibility() == View.VISIBLE
          || ((ImageView) view.findViewById(R.id.place_image)).getDrawable() instanceof BitmapDrawable);
      System.out.println("   " + (state instanceof UriState ? "UriState(" + ((UriState) state).getUri().getLastPathSegment() + ")" : state)
          + " -> image " + drawableName(((ImageView) view.findViewById(R.id.place_image)).getDrawable())
          + ", failure indicator " + visibility(view.findViewById(R.id.image_loading_failure))
          + ", badge " + visibility(view.findViewById(R.id.place_details_lightbox_hint_badge)));
    }
  }

  private void openingHours() {
    // The themed context lets the row layout resolve the widget's theme attributes when the
    // adapter inflates it.
    RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, THEME));
    list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
    List<String> days = new ArrayList<>();
    for (java.time.DayOfWeek day : java.time.DayOfWeek.values()) {
      // Each day's entry in the switch map is looked up by its ordinal. The day whose entry is 7
      // gets the closed text, and every other day gets the same fixed hours.
      int caseNumber = OpenHoursSwitchMaps.$SwitchMap$java$time$DayOfWeek[day.ordinal()];
      days.add(day.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.FRANCE)
          + ": " + (caseNumber == 7 ? "fermé" : "09:00–18:00"));
    }
    list.setAdapter(new OpenHoursAdapter(days));
    // A detached RecyclerView creates no child rows until it is measured and laid out. The exact
    // 1080 by 2400 pixel size makes that happen here.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 2400);
    System.out.println("== opening hours: " + list.getChildCount() + " rows");
    for (int i = 0; i < list.getChildCount(); i++) {
      System.out.println("   " + text(list.getChildAt(i), R.id.day_of_week_timings));
    }
  }

  private void fuelPrices() {
    List<FuelPrice> prices = new ArrayList<>();
    // FUEL_TYPE_UNSPECIFIED is included beyond the five types PlaceDetailsJobsTest ranks, so the
    // output shows where the comparator places it.
    FuelPrice.FuelType[] types = {FuelPrice.FuelType.LPG, FuelPrice.FuelType.DIESEL, FuelPrice.FuelType.MIDGRADE,
        FuelPrice.FuelType.DIESEL_PLUS, FuelPrice.FuelType.REGULAR_UNLEADED, FuelPrice.FuelType.FUEL_TYPE_UNSPECIFIED};
    for (int i = 0; i < types.length; i++) {
      // Index i adds 10,000,000 nanos to one whole unit, so i = 0 gives 1.60 EUR and i = 5 gives
      // 1.65 EUR. Prices differ, but the printed order comes from the comparator.
      prices.add(FuelPrice.newInstance(types[i], Money.newInstance("EUR", 1L, 600_000_000 + 10_000_000 * i), Instant.now()));
    }
    prices.sort(new FuelPriceComparator());
    System.out.println("== fuel prices, ordered:");
    Context themed = new ContextThemeWrapper(app, THEME);
    for (FuelPrice price : prices) {
      // Each price gets its own holder on a parentless inflation. Only the holder's two text views
      // are filled here.
      FuelPriceViewHolder row = new FuelPriceViewHolder(LayoutInflater.from(themed).inflate(R.layout.fuel_option_item, null));
      row.getFuelTypeView().setText(String.valueOf(price.getType()));
      // Dividing nanos by 10,000,000 keeps two decimal digits for these values. For example,
      // 610,000,000 nanos prints as 1.61 EUR.
      row.getFuelPriceView().setText(price.getPrice().getUnits() + "." + price.getPrice().getNanos() / 10_000_000 + " " + price.getPrice().getCurrencyCode());
      System.out.println("   " + row.getFuelTypeView().getText() + "  " + row.getFuelPriceView().getText());
    }
  }

  private void evChargingText() {
    // A fixed instant is used instead of Instant.now(), so the relative text stays the same from
    // run to run.
    Instant now = Instant.parse("2025-06-01T12:00:00Z");
    System.out.println("== EV charging, last updated:");
    // The ages span seconds, minutes, more than an hour and days. A negative age puts the update
    // time after now; PlaceDetailsJobsTest expects null for that case.
    for (Duration age : new Duration[] {Duration.ofSeconds(20), Duration.ofMinutes(45), Duration.ofMinutes(90), Duration.ofDays(3), Duration.ofSeconds(-5)}) {
      // Connector type, power and count stay the same for every age, so only the update time
      // changes the text.
      ConnectorAggregation connectors = ConnectorAggregation.builder(EVConnectorType.EV_CONNECTOR_TYPE_TYPE_2, 150.0, 4)
          .setAvailabilityLastUpdateTime(now.minus(age)).build();
      System.out.println("   " + age + " ago -> " + ChargingStatusKt.formatLastUpdated(List.of(connectors), app, now));
    }
  }

  private void ratingStars() {
    System.out.println("== rating stars:");
    // The ratings sit near the half-star boundaries. PlaceDetailsJobsTest pins 3.6 to three full
    // stars and a half, and 3.8 to four full stars.
    for (double rating : new double[] {0.9, 1.25, 3.6, 3.8, 4.9, 5.0}) {
      StarsModel stars = StarsModelFactory.fromRating(rating);
      StringBuilder row = new StringBuilder();
      for (int i = 0; i < 5; i++) {
        // Stripping the resource prefix and suffix shortens each drawable's entry name. For
        // example, ratings_full_star prints as "full".
        row.append(app.getResources().getResourceEntryName(stars.starDrawableResId(i)).replace("ratings_", "").replace("_star", "")).append(' ');
      }
      System.out.println("   " + rating + " -> " + stars + " : " + row);
    }
  }

  private void photoUris() {
    PhotoMetadata front = photo("front");
    // The three photos cover three cases: front maps to a URI, none maps to a null URI, and broken
    // is absent from the map. PlaceDetailsJobsTest expects UriState, NoImage and FailureImage for
    // them, in that order.
    PhotoMetadata none = photo("none");
    PhotoMetadata broken = photo("broken");
    Map<PhotoMetadata, Uri> photos = new HashMap<>();
    photos.put(front, Uri.parse("https://photos.test/front.jpg"));
    photos.put(none, null);
    // The client is set before any fetch. client() then returns it and never calls
    // Places.createClient, which needs the Places SDK to be initialized.
    PlaceDetailsViewModel viewModel = new PlaceDetailsViewModel(app);
    viewModel.setPlacesClient(client(place("x", "y", null), photos));
    List<PhotoUriRequest> requests = new ArrayList<>();
    for (PhotoMetadata photo : new PhotoMetadata[] {front, none, broken}) {
      // Each request carries its own LiveData, which stays null until the coroutine writes that
      // photo's state.
      requests.add(new PhotoUriRequest(photo, 1080, new MutableLiveData<>()));
    }
    // The lambda passes the scope and continuation straight to the coroutine object's invoke,
    // which turns it into the suspend block that launch expects.
    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (s, continuation) -> new FetchPhotoUrisCoroutine(requests, viewModel).invoke(s, continuation));
    // NoImage and FailureImage are non-null values too, so this wait ends only once all three
    // requests have an answer.
    idleUntil(() -> requests.stream().allMatch(r -> r.getDestination().getValue() != null));
    System.out.println("== photo URIs:");
    for (PhotoUriRequest request : requests) {
      PlaceDetailsState state = request.getDestination().getValue();
      System.out.println("   " + request.getMaxDimension() + " px -> " + (state instanceof UriState ? "UriState(" + ((UriState) state).getUri() + ")" : state));
    }
  }

  private void fieldList() {
    // Base five fields, then PHOTO_METADATAS, FORMATTED_ADDRESS, USER_RATING_COUNT, RATING,
    // CONSUMER_ALERT (added through addRating) and REVIEWS. That makes ten fields with no
    // duplicates to drop.
    PlaceFieldsBuilder fields = new PlaceFieldsBuilder();
    fields.addPhotos();
    fields.addFormattedAddress();
    fields.addRating();
    fields.addReviews();
    RequestConfiguration config = RequestConfigurationFactory.INSTANCE.createRequestConfiguration(true, fields.build(), app);
    System.out.println("== field list: " + config.getFieldsToLoad());
    // With no @Config qualifiers here, these pixel sizes follow Robolectric's default screen. They
    // differ from the 1080 and 2400 pinned in PlaceDetailsJobsTest.
    System.out.println("   thumbnails " + config.getThumbSizeDimensionInPixels() + " px, full screen " + config.getScreenMaxDimensionInPixels() + " px");
    PlaceDetailsViewModel viewModel = new PlaceDetailsViewModel(app);
    viewModel.setPlacesClient(client(place("Café de la Gare", "Paris", null), Map.of()));
    // On success the fetched place is posted to getPlace(). A failed fetch is only logged, which
    // would leave the value null and keep idleUntil waiting.
    new PlaceIdCallback(viewModel, config).invoke("place-1");
    idleUntil(() -> viewModel.getPlace().getValue() != null);
    System.out.println("   place-1 loaded: " + viewModel.getPlace().getValue().getDisplayName());
  }

  private void reviewsScreen() {
    FragmentActivity activity = activity();
    Place place = place("Café de la Gare", "Paris", "Reviews of this place were removed after unusual activity.",
        review("Alice", 4.5, "Great coffee, friendly staff.", null),
        review("Bruno", 3.0, "Good bread, long queue.", "Bon pain, longue queue."));
    // requireView throws unless showReviews has already created the fragment's view.
    View view = showReviews(activity, place).requireView();
    System.out.println("== reviews screen: consumer alert " + visibility(view.findViewById(R.id.consumer_alert))
        + " '" + text(view, R.id.consumer_alert_overview) + "'");
    RecyclerView list = view.findViewById(R.id.reviews_list);
    // AT_MOST lets the list take only the height its rows need, up to 2400 pixels.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 1080, 2400);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // The see-original label is expected to show only on the review that has original-language
      // text.
      System.out.println("   " + text(row, R.id.author_name) + " (" + text(row, R.id.visit_date) + "): " + text(row, R.id.review_text)
          + (row.findViewById(R.id.see_original).getVisibility() == View.VISIBLE ? "  [translated: " + text(row, R.id.see_original) + "]" : ""));
    }
    view.findViewById(R.id.consumer_alert_details).performClick();
    System.out.println("   details -> dialog '" + dialogText() + "'");
    view.findViewById(R.id.about_reviews_icon).performClick();
    // The about text contains line breaks, which are flattened here so the output stays on one
    // line.
    System.out.println("   about icon -> dialog '" + dialogText().replace('\n', ' ') + "'");
  }

  private static String dialogText() {
    // Reads the message view of the most recent platform AlertDialog that Robolectric tracked.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
  }

  private static String drawableName(Object drawable) {
    // Prints the drawable's class name, such as BitmapDrawable for a decoded photo, or "none" when
    // the view has no drawable.
    return drawable == null ? "none" : drawable.getClass().getSimpleName();
  }

  private static String text(View root, int id) {
    // String.valueOf turns a null text into "null" instead of throwing.
    return String.valueOf(((TextView) root.findViewById(id)).getText());
  }

  private static String visibility(View view) {
    return view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
  }
}
