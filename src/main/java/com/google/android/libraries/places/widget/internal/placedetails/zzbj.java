/*
 * The place details view model as ReviewsFragment and the Task listeners see it: the loaded place,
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

public abstract class zzbj extends AndroidViewModel {
  final MutableLiveData<Place> zzb = new MutableLiveData<>();
  final MutableLiveData<Integer> zzc = new MutableLiveData<>(0);
  private final zzpt zzd;

  public zzbj(Application application) {
    super(application);
    zzd = new zzpt(application);
  }

  public LiveData<Place> zza() {
    return zzb;
  }

  public zzpt zze() {
    return zzd;
  }

  /** Counts a change of the shown content (a new list, an expanded review); call on the UI thread. */
  public void zzh() {
    zzc.setValue(zzc.getValue() + 1);
  }
}
