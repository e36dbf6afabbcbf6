/*
 * Checks each part of the placedetails package with assertions, one test per part, using the same
 * PlacesFixtures helpers as PlaceDetailsExample. The parts are the header and image states,
 * opening-hours rows, fuel price order, EV update text, rating stars, photo URI resolution, the
 * field list with screen sizes and place loading, and the reviews screen with its alert,
 * translation and menu. Each test builds its own views and view model. A fake client is set on
 * every view model before use, so the Places SDK is never initialized.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.google.android.libraries.places.widget.internal.placedetails.PlacesFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the placedetails package, through its own classes. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void headerHidesBlankAddressAndShowsImageStates() {
    FragmentActivity activity = activity();
    View view = LayoutInflater.from(new ContextThemeWrapper(activity, THEME)).inflate(R.layout.place_details_compact_vertical_fragment, null);
    activity.setContentView(view);
    PlaceDetailsViewBinder binder = new PlaceDetailsViewBinder(view, new zzpt(app), CoroutineScopeKt.MainScope(), THEME, Orientation.VERTICAL);
    // A name with an address of two spaces checks that the binder treats a blank address as
    // missing and also limits the name to one line.
    binder.bindPlace(place("Café", "  ", null), true, true);
    TextView name = view.findViewById(R.id.place_name);
    assertEquals("Café", name.getText().toString());
    assertEquals(1, name.getMaxLines());
    assertEquals(View.GONE, view.findViewById(R.id.place_address).getVisibility());

    View failure = view.findViewById(R.id.image_loading_failure);
    // The file never exists, so loading fails. With the three true flags, the lightbox hint badge
    // is expected to show next to the failure indicator.
    binder.bindPlaceImage(new UriState(Uri.fromFile(new File("/nonexistent/photo.png"))), true, true, true, 3);
    idleUntil(() -> failure.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, view.findViewById(R.id.place_details_lightbox_hint_badge).getVisibility());
    // Binding LoadingImage afterwards must hide both the failure indicator and the badge left by
    // the failed load.
    binder.bindPlaceImage(LoadingImage.INSTANCE, true, true, true, 3);
    idle();
    assertEquals(View.GONE, failure.getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.place_details_lightbox_hint_badge).getVisibility());
  }

  @Test
  public void openingHoursShowOneRowPerDay() {
    RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, THEME));
    list.setLayoutManager(new LinearLayoutManager(list.getContext()));
    // The adapter shows the strings as given. Two entries give two rows, and the second row holds
    // the second string.
    list.setAdapter(new OpenHoursAdapter(List.of("Monday: 9–17", "Tuesday: closed")));
    list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 500, 800);
    assertEquals(2, list.getChildCount());
    assertEquals("Tuesday: closed", ((TextView) list.getChildAt(1).findViewById(R.id.day_of_week_timings)).getText().toString());
  }

  @Test
  public void fuelPricesSortByTypeRank() {
    List<FuelPrice> prices = new ArrayList<>();
    for (FuelPrice.FuelType type : new FuelPrice.FuelType[] {FuelPrice.FuelType.LPG, FuelPrice.FuelType.DIESEL,
        FuelPrice.FuelType.MIDGRADE, FuelPrice.FuelType.DIESEL_PLUS, FuelPrice.FuelType.REGULAR_UNLEADED}) {
      // All prices are equal and share the same EPOCH timestamp, so the asserted order can come
      // only from each type's rank.
      prices.add(FuelPrice.newInstance(type, Money.newInstance("EUR", 1L, 0), Instant.EPOCH));
    }
    prices.sort(new FuelPriceComparator());
    List<FuelPrice.FuelType> order = new ArrayList<>();
    prices.forEach(p -> order.add(p.getType()));
    assertEquals(List.of(FuelPrice.FuelType.DIESEL_PLUS, FuelPrice.FuelType.REGULAR_UNLEADED, FuelPrice.FuelType.MIDGRADE,
        FuelPrice.FuelType.DIESEL, FuelPrice.FuelType.LPG), order);
  }

  @Test
  public void evChargingTextUsesLargestUnitAndNoneForTheFuture() {
    Instant now = Instant.parse("2025-06-01T12:00:00Z");
    // Each entry is asserted on its own, so the HashMap's iteration order does not matter.
    Map<Duration, String> expected = new HashMap<>();
    // Ninety minutes reads as 1h rather than 90m, so the text uses the largest whole unit and
    // rounds down.
    expected.put(Duration.ofMinutes(90), "Updated 1h ago");
    expected.put(Duration.ofDays(2), "Updated 2d ago");
    expected.put(Duration.ofSeconds(59), "Updated now");
    // An update time two seconds after now gives no text at all.
    expected.put(Duration.ofSeconds(-2), null);
    expected.forEach((age, text) -> assertEquals(text, ChargingStatusKt.formatLastUpdated(List.of(
        ConnectorAggregation.builder(EVConnectorType.EV_CONNECTOR_TYPE_TYPE_2, 50.0, 2).setAvailabilityLastUpdateTime(now.minus(age)).build()),
        app, now)));
    // An empty connector list also gives null, since there is no update time to format.
    assertNull(ChargingStatusKt.formatLastUpdated(List.of(), app, now));
  }

  @Test
  public void ratingsTurnIntoStars() {
    assertEquals("FFFHE", stars(3.6));
    assertEquals("FFFFE", stars(3.8));
    // For 1.25, the expected stars are one full, one half and three empty. For 0.9, all five are
    // empty.
    assertEquals("FHEEE", stars(1.25));
    assertEquals("EEEEE", stars(0.9));
  }

  private static String stars(double rating) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      int star = StarsModelFactory.fromRating(rating).starDrawableResId(i);
      // Full and half star drawables map to F and H. Any other drawable counts as E.
      out.append(star == R.drawable.ratings_full_star ? 'F' : star == R.drawable.ratings_half_star ? 'H' : 'E');
    }
    return out.toString();
  }

  @Test
  public void photoUrisResolveToImageStates() {
    Map<PhotoMetadata, Uri> photos = new HashMap<>();
    photos.put(photo("front"), Uri.parse("https://photos.test/front.jpg"));
    photos.put(photo("none"), null);
    PlaceDetailsViewModel viewModel = new PlaceDetailsViewModel(app);
    viewModel.setPlacesClient(client(place("x", "y", null), photos));
    List<PhotoUriRequest> requests = new ArrayList<>();
    for (String photo : new String[] {"front", "none", "broken"}) {
      requests.add(new PhotoUriRequest(photo(photo), 400, new MutableLiveData<>()));
    }
    // The coroutine runs in a MainScope on the main looper. The single idle() call afterwards is
    // expected to complete all three fetches.
    BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> new FetchPhotoUrisCoroutine(requests, viewModel).invoke(scope, continuation));
    idle();
    assertEquals(Uri.parse("https://photos.test/front.jpg"), ((UriState) requests.get(0).getDestination().getValue()).getUri());
    assertSame(NoImage.INSTANCE, requests.get(1).getDestination().getValue());
    // The broken photo has no map entry and is expected to end as FailureImage, through the
    // fetch's failure listener.
    assertSame(FailureImage.INSTANCE, requests.get(2).getDestination().getValue());
  }

  @Test
  @Config(qualifiers = "w360dp-h800dp-xxhdpi")
  public void fieldListAndScreenSizesLoadThePlace() {
    PlaceFieldsBuilder fields = new PlaceFieldsBuilder();
    // addConsumerAlert runs before addRating. CONSUMER_ALERT therefore keeps its earlier position,
    // and build drops the copy that addRating adds.
    fields.addConsumerAlert();
    fields.addRating();
    List<?> list = fields.build();
    assertEquals(List.of(Place.Field.ID, Place.Field.LOCATION, Place.Field.VIEWPORT, Place.Field.DISPLAY_NAME,
        Place.Field.GOOGLE_MAPS_URI, Place.Field.CONSUMER_ALERT, Place.Field.USER_RATING_COUNT, Place.Field.RATING), list);
    RequestConfiguration config = RequestConfigurationFactory.INSTANCE.createRequestConfiguration(true, list, app);
    assertEquals(1080, config.getThumbSizeDimensionInPixels());
    assertEquals(2400, config.getScreenMaxDimensionInPixels());
    // The factory is asked for the base class. The cast checks that what it builds is a
    // PlaceDetailsViewModel.
    PlaceDetailsViewModel viewModel = (PlaceDetailsViewModel) PlaceDetailsViewModelFactories.INSTANCE.createFactory(app).create(BasePlaceDetailsViewModel.class);
    // The client must be set before the callback fires, or client() would call
    // Places.createClient.
    viewModel.setPlacesClient(client(place("Café", "Paris", null), Map.of()));
    new PlaceIdCallback(viewModel, config).invoke("place-1");
    idleUntil(() -> viewModel.getPlace().getValue() != null);
    assertEquals("Café", viewModel.getPlace().getValue().getDisplayName());
  }

  @Test
  public void reviewsScreenShowsAlertReviewsAndTheirActions() {
    FragmentActivity activity = activity();
    View view = showReviews(activity, place("Café", "Paris", "Unusual activity",
        review("Alice", 4.5, "Great coffee", null), review("Bruno", 3.0, "Good bread", "Bon pain"))).requireView();
    assertEquals(View.VISIBLE, view.findViewById(R.id.consumer_alert).getVisibility());
    assertEquals("Unusual activity", ((TextView) view.findViewById(R.id.consumer_alert_overview)).getText().toString());
    view.findViewById(R.id.consumer_alert_details).performClick();
    // Clicking the details link must open a dialog that is still showing.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

    RecyclerView list = view.findViewById(R.id.reviews_list);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 1080, 2400);
    // The adapter count is read directly. It does not depend on how many rows fit in the laid-out
    // height.
    assertEquals(2, list.getAdapter().getItemCount());
    View bruno = list.getChildAt(1);
    // Only the review with original-language text offers this label. Clicking it swaps the shown
    // text to the original.
    assertEquals("See original (French)", ((TextView) bruno.findViewById(R.id.see_original)).getText().toString());
    bruno.findViewById(R.id.see_original).performClick();
    assertEquals("Bon pain", ((TextView) bruno.findViewById(R.id.review_text)).getText().toString());

    bruno.findViewById(R.id.review_options).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // The menu's listener is invoked directly with the open-in-maps item. ReviewActions.openUri
    // adds FLAG_ACTIVITY_NEW_TASK, so the view intent can start from the application context that
    // shadowOf(app) records.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.open_in_maps_menu_option));
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Uri.parse("https://maps.test/review/Bruno"), opened.getData());
  }
}
