/*
 * Lists the stays of one apartment: dates, tenant and whether the stay is under way, to come or
 * over at display time. A tap on a card hands the rental id to the listener.
 */
package com.FennoVex.conciergerie.cardAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.adders.RentalDatePicker;
import com.FennoVex.conciergerie.database.LocationEntity;
import com.FennoVex.conciergerie.databinding.ItemLocationBinding;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Adapter for a single view type that binds each LocationEntity to an ItemLocationBinding card;
 * every bind rewrites all the fields of the row, so a recycled card keeps nothing from its last
 * stay.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.Holder> {
    /** Stays are shown as Paris dates, the zone rentals are entered in. */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withZone(RentalDatePicker.ZONE);

    /**
     * Starts empty so getItemCount is 0 before the first setLocations; afterwards the adapter
     * holds the caller's list itself.
     */
    private List<LocationEntity> locations = Collections.emptyList();
    /**
     * Receives the tapped stay's serverId, which is negative for a rental created offline.
     */
    private final IntConsumer listener;

    public LocationAdapter(IntConsumer listener) {
        this.listener = listener;
    }

    /**
     * Every row is redrawn, with no diffing; a null list is not accepted, as getItemCount would
     * then throw.
     */
    public void setLocations(List<LocationEntity> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(ItemLocationBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LocationEntity location = locations.get(position);
        ItemLocationBinding binding = holder.binding;
        // Each Date is turned into an Instant because DATE is a java.time formatter bound to a
        // zone and cannot format a java.util.Date directly.
        binding.tvDates.setText(binding.getRoot().getContext().getString(R.string.calendar_stay_dates,
                DATE.format(location.startDate.toInstant()), DATE.format(location.endDate.toInstant())));
        if (location.tenantName == null) binding.tvLocataire.setText(R.string.no_locataire_name);
        else binding.tvLocataire.setText(location.tenantName);
        // The status is worked out at bind time, so it changes only when the row is rebound; both
        // bounds count as active, because a now equal to startDate is not before it and a now
        // equal to endDate is not after it.
        Date now = new Date();
        binding.tvStatut.setText(now.before(location.startDate) ? R.string.location_status_future
                : now.after(location.endDate) ? R.string.location_status_past
                : R.string.location_status_active);
        // The lambda captures this row's stay, and each bind replaces it, so a recycled card never
        // sends an older id.
        binding.cardLocation.setOnClickListener(card -> listener.accept(location.serverId));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Holds the generated binding so onBindViewHolder reaches the views without any lookups.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ItemLocationBinding binding;

        Holder(ItemLocationBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
