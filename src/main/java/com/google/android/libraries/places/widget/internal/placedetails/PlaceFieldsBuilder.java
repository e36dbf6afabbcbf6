/*
 * Accumulates the Place fields to request. The constructor seeds five base fields, each add method
 * appends one group in call order, and build returns the final list. Methods can be called in any
 * order and more than once, because duplicates are removed only when build reads the list.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Builder class for place fields. It allows for the addition of optional fields to the list of
 * fields to be fetched.
 */
public final class PlaceFieldsBuilder {
  /**
   * Mutable and may hold duplicates; only the output of build is deduplicated.
   */
  private final List fields;

  public final void addPhotos() {
    fields.add(Place.Field.PHOTO_METADATAS);
  }

  public final void addFormattedAddress() {
    fields.add(Place.Field.FORMATTED_ADDRESS);
  }

  public final void addRating() {
    fields.add(Place.Field.USER_RATING_COUNT);
    fields.add(Place.Field.RATING);
    // Requesting ratings also adds CONSUMER_ALERT, through addConsumerAlert.
    addConsumerAlert();
  }

  public final void addPrice() {
    fields.add(Place.Field.PRICE_LEVEL);
    fields.add(Place.Field.PRICE_RANGE);
  }

  public final void addPrimaryTypeDisplayName() {
    fields.add(Place.Field.PRIMARY_TYPE_DISPLAY_NAME);
  }

  public final void addAccessibilityOptions() {
    // addAmenities adds ACCESSIBILITY_OPTIONS too, so calling both leaves two copies until build.
    fields.add(Place.Field.ACCESSIBILITY_OPTIONS);
  }

  public final void addOpeningHours() {
    fields.add(Place.Field.CURRENT_OPENING_HOURS);
    fields.add(Place.Field.UTC_OFFSET);
    fields.add(Place.Field.BUSINESS_STATUS);
  }

  public final void addEditorialSummary() {
    fields.add(Place.Field.EDITORIAL_SUMMARY);
  }

  public final void addWebsiteUri() {
    fields.add(Place.Field.WEBSITE_URI);
  }

  public final void addPhoneNumber() {
    fields.add(Place.Field.INTERNATIONAL_PHONE_NUMBER);
  }

  public final void addEvChargeAndFuelOptions() {
    fields.add(Place.Field.EV_CHARGE_OPTIONS);
    fields.add(Place.Field.FUEL_OPTIONS);
  }

  public final void addReviews() {
    fields.add(Place.Field.REVIEWS);
  }

  public final void addPlusCode() {
    fields.add(Place.Field.PLUS_CODE);
  }

  public final void addConsumerAlert() {
    fields.add(Place.Field.CONSUMER_ALERT);
  }

  public final void addAmenities() {
    // Adds the amenity and service flags in one call; its first entry repeats what
    // addAccessibilityOptions adds.
    fields.addAll(
        CollectionsKt.listOf(
            Place.Field.ACCESSIBILITY_OPTIONS,
            Place.Field.DINE_IN,
            Place.Field.OUTDOOR_SEATING,
            Place.Field.RESERVABLE,
            Place.Field.TAKEOUT,
            Place.Field.DELIVERY,
            Place.Field.CURBSIDE_PICKUP,
            Place.Field.SERVES_BREAKFAST,
            Place.Field.SERVES_LUNCH,
            Place.Field.SERVES_BRUNCH,
            Place.Field.SERVES_DINNER,
            Place.Field.SERVES_DESSERT,
            Place.Field.SERVES_BEER,
            Place.Field.SERVES_WINE,
            Place.Field.SERVES_COFFEE,
            Place.Field.SERVES_COCKTAILS,
            Place.Field.SERVES_VEGETARIAN_FOOD,
            Place.Field.RESTROOM,
            Place.Field.GOOD_FOR_GROUPS,
            Place.Field.GOOD_FOR_WATCHING_SPORTS,
            Place.Field.LIVE_MUSIC,
            Place.Field.PAYMENT_OPTIONS,
            Place.Field.GOOD_FOR_CHILDREN,
            Place.Field.MENU_FOR_CHILDREN,
            Place.Field.ALLOWS_DOGS,
            Place.Field.PARKING_OPTIONS));
  }

  public final void addGenerativeSummary() {
    fields.add(Place.Field.GENERATIVE_SUMMARY);
  }

  public final List build() {
    // distinct keeps each field's first occurrence in order and returns a new list, so the five
    // base fields always lead. Example: base fields, then addConsumerAlert, then addRating yields
    // CONSUMER_ALERT, USER_RATING_COUNT, RATING after them, with the second CONSUMER_ALERT dropped.
    return CollectionsKt.distinct(fields);
  }

  public PlaceFieldsBuilder() {
    // Seeding these five fields means build never returns an empty list.
    fields =
        CollectionsKt.mutableListOf(
            Place.Field.ID,
            Place.Field.LOCATION,
            Place.Field.VIEWPORT,
            Place.Field.DISPLAY_NAME,
            Place.Field.GOOGLE_MAPS_URI);
  }
}
