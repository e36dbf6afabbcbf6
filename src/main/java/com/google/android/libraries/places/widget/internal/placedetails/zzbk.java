/*
 * Accumulates the Place fields to request. The constructor seeds five base fields, each zz method
 * appends one group in call order, and zzq returns the final list. Methods can be called in any
 * order and more than once, because duplicates are removed only when zzq reads the list.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Builder class for place fields. It allows for the addition of optional fields to the list of
 * fields to be fetched.
 */
public final class zzbk {
  /**
   * Mutable and may hold duplicates; only the output of zzq is deduplicated.
   */
  private final List zza;

  public final void zza() {
    zza.add(Place.Field.PHOTO_METADATAS);
  }

  public final void zzb() {
    zza.add(Place.Field.FORMATTED_ADDRESS);
  }

  public final void zzc() {
    zza.add(Place.Field.USER_RATING_COUNT);
    zza.add(Place.Field.RATING);
    // Requesting ratings also adds CONSUMER_ALERT, through zzn.
    zzn();
  }

  public final void zzd() {
    zza.add(Place.Field.PRICE_LEVEL);
    zza.add(Place.Field.PRICE_RANGE);
  }

  public final void zze() {
    zza.add(Place.Field.PRIMARY_TYPE_DISPLAY_NAME);
  }

  public final void zzf() {
    // zzo adds ACCESSIBILITY_OPTIONS too, so calling both leaves two copies until zzq.
    zza.add(Place.Field.ACCESSIBILITY_OPTIONS);
  }

  public final void zzg() {
    zza.add(Place.Field.CURRENT_OPENING_HOURS);
    zza.add(Place.Field.UTC_OFFSET);
    zza.add(Place.Field.BUSINESS_STATUS);
  }

  public final void zzh() {
    zza.add(Place.Field.EDITORIAL_SUMMARY);
  }

  public final void zzi() {
    zza.add(Place.Field.WEBSITE_URI);
  }

  public final void zzj() {
    zza.add(Place.Field.INTERNATIONAL_PHONE_NUMBER);
  }

  public final void zzk() {
    zza.add(Place.Field.EV_CHARGE_OPTIONS);
    zza.add(Place.Field.FUEL_OPTIONS);
  }

  public final void zzl() {
    zza.add(Place.Field.REVIEWS);
  }

  public final void zzm() {
    zza.add(Place.Field.PLUS_CODE);
  }

  public final void zzn() {
    zza.add(Place.Field.CONSUMER_ALERT);
  }

  public final void zzo() {
    // Adds the amenity and service flags in one call; its first entry repeats what zzf adds.
    zza.addAll(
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

  public final void zzp() {
    zza.add(Place.Field.GENERATIVE_SUMMARY);
  }

  public final List zzq() {
    // distinct keeps each field's first occurrence in order and returns a new list, so the five
    // base fields always lead. Example: base fields, then zzn, then zzc yields CONSUMER_ALERT,
    // USER_RATING_COUNT, RATING after them, with the second CONSUMER_ALERT dropped.
    return CollectionsKt.distinct(zza);
  }

  public zzbk() {
    // Seeding these five fields means zzq never returns an empty list.
    zza =
        CollectionsKt.mutableListOf(
            Place.Field.ID,
            Place.Field.LOCATION,
            Place.Field.VIEWPORT,
            Place.Field.DISPLAY_NAME,
            Place.Field.GOOGLE_MAPS_URI);
  }
}
