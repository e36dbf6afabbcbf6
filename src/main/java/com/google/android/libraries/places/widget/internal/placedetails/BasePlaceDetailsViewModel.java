/*
 * The place details view model as ReviewsFragment sees it: the loaded place,
 * the image loader and the count of content changes a host re-measures on. PlaceDetailsViewModel
 * does the loading.
 */
package com.google.android.libraries.places.widget.internal.placedetails;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.internal.zzpt;

public abstract class BasePlaceDetailsViewModel extends AndroidViewModel {
  final MutableLiveData<Place> placeData = new MutableLiveData<>();
  final MutableLiveData<Integer> contentChangeCount = new MutableLiveData<>(0);
  private final zzpt imageLoader;

  public BasePlaceDetailsViewModel(Application application) {
    super(application);
    imageLoader = new zzpt(application);
  }

  public LiveData<Place> getPlace() {
    return placeData;
  }

  public zzpt getImageLoader() {
    return imageLoader;
  }

  /** Counts a change of the shown content (a new list, an expanded review); call on the UI thread. */
  public void notifyContentChanged() {
    contentChangeCount.setValue(contentChangeCount.getValue() + 1);
  }
}
