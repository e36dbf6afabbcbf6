package com.google.android.libraries.places.widget.internal.placedetails;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.AuthorAttribution;
import com.google.android.libraries.places.api.model.ConsumerAlert;
import com.google.android.libraries.places.api.model.LocalDate;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.Review;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FetchResolvedPhotoUriRequest;
import com.google.android.libraries.places.api.net.FetchResolvedPhotoUriResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Places, reviews, a Places client answering from them and the reviews screen, for the example and the tests. */
final class PlacesFixtures {
  static final int THEME = R.style.PlacesMaterialTheme;

  static Review review(String author, double rating, String text, String originalText) {
    AuthorAttribution by = AuthorAttribution.builder(author).setUri("https://maps.test/contrib/" + author).build();
    return Review.builder(rating, by).setText(text).setOriginalText(originalText)
        .setOriginalTextLanguageCode(originalText == null ? null : "fr")
        .setRelativePublishTimeDescription("2 weeks ago").setVisitDate(LocalDate.newInstance(2024, 5, 12))
        .setGoogleMapsUri(Uri.parse("https://maps.test/review/" + author)).build();
  }

  static Place place(String name, String address, String alert, Review... reviews) {
    return Place.builder().setId("place-1").setDisplayName(name).setFormattedAddress(address)
        .setConsumerAlert(alert == null ? null : ConsumerAlert.builder().setOverview(alert).build())
        .setReviews(Arrays.asList(reviews)).build();
  }

  /**
   * A photo as the Places API (New) hands it out: the SDK resolves only photos that carry their resource
   * name, which its own fetch sets through the builder's zzb.
   */
  static PhotoMetadata photo(String reference) {
    return PhotoMetadata.builder(reference).zzb("places/place-1/photos/" + reference).build();
  }

  /** Serves place to fetchPlace, and each photo's Uri (null included) to fetchResolvedPhotoUri; other photos fail. */
  static PlacesClient client(Place place, Map<PhotoMetadata, Uri> photos) {
    return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[] {PlacesClient.class},
        (proxy, method, args) -> {
          if (method.getName().equals("fetchPlace")) {
            return Tasks.forResult(FetchPlaceResponse.newInstance(place));
          }
          PhotoMetadata photo = ((FetchResolvedPhotoUriRequest) args[0]).getPhotoMetadata();
          return photos.containsKey(photo)
              ? Tasks.forResult(FetchResolvedPhotoUriResponse.newInstance(photos.get(photo)))
              : Tasks.forException(new IllegalStateException("no such photo"));
        });
  }

  /** Shows ReviewsFragment inside a parent fragment, as the widget does, with the place from client loaded. */
  static ReviewsFragment showReviews(FragmentActivity activity, Place place) {
    Host host = new Host();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
    ReviewsFragment reviews = new ReviewsFragment();
    Bundle args = new Bundle();
    args.putInt("arg-theme-res-id", THEME);
    reviews.setArguments(args);
    host.getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, reviews).commitNow();
    PlaceDetailsViewModel viewModel = (PlaceDetailsViewModel)
        new ViewModelProvider(host, PlaceDetailsViewModelFactoryProvider.createFactory(activity.getApplication())).get(BasePlaceDetailsViewModel.class);
    viewModel.setPlacesClient(client(place, Map.of()));
    new PlaceIdCallback(viewModel,
        RequestConfigurationFactory.INSTANCE.createRequestConfiguration(false, new PlaceFieldsBuilder().build(), activity)).invoke("place-1");
    idleUntil(() -> viewModel.getPlace().getValue() != null);
    return reviews;
  }

  static FragmentActivity activity() {
    return Robolectric.buildActivity(FragmentActivity.class).setup().get();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds (work on other threads posts back to it), at most 5 s. */
  static void idleUntil(BooleanSupplier condition) {
    for (int i = 0; i < 250; i++) {
      idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The parent fragment the reviews screen belongs to. */
  public static class Host extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      FrameLayout frame = new FrameLayout(requireContext());
      frame.setId(android.R.id.widget_frame);
      return frame;
    }
  }

  private PlacesFixtures() {
  }
}
