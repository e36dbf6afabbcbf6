/*
 * Lists planning days: a title with the day's date and, below it, one card per arrival or
 * departure of that day with its type, apartment and tenant. A tap on a card hands the rental id
 * of that event to the listener.
 */
package com.FennoVex.conciergerie.cardAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.databinding.ItemPlanningDayBinding;
import com.FennoVex.conciergerie.databinding.ItemPlanningEventBinding;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * One RecyclerView row per day; that day's events are child views inflated during bind, not
 * separate adapter items.
 */
public class PlanningAdapter extends RecyclerView.Adapter<PlanningAdapter.Holder> {
    /**
     * Uses the full localized style in the default locale; a LocalDate has no time or zone, so
     * none is set.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL);

    private List<PlanningDaySummary> days = Collections.emptyList();
    /**
     * Receives the locationId of the tapped event, not the id of the day.
     */
    private final IntConsumer listener;

    public PlanningAdapter(IntConsumer listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list and redraws every row; a null list would make getItemCount throw.
     */
    public void setDays(List<PlanningDaySummary> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemPlanningDayBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PlanningDaySummary day = days.get(position);
        // day.date must be an ISO local date such as yyyy-MM-dd, or LocalDate.parse throws
        // DateTimeParseException.
        holder.binding.tvDayTitle.setText(LocalDate.parse(day.date).format(DAY));
        // Recycled rows still hold the cards of the day they showed before.
        holder.binding.containerEvents.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        // day.events must not be null; an empty list leaves the row with only its title.
        for (PlanningDaySummary.Event event : day.events) {
            // attachToRoot is true, so each card is added to containerEvents at once, in the order
            // of the events list.
            ItemPlanningEventBinding card = ItemPlanningEventBinding.inflate(
                    inflater, holder.binding.containerEvents, true);
            // Only the exact string DEPART shows a departure; any other type, including null,
            // shows an arrival.
            card.tvType.setText("DEPART".equals(event.type)
                    ? R.string.planning_departure : R.string.planning_arrival);
            card.tvAppartement.setText(event.appartementName);
            if (event.tenantName == null) card.tvLocataire.setText(R.string.no_locataire_name);
            else card.tvLocataire.setText(event.tenantName);
            // Each card captures its own event, so a tap reports that event's rental and not the
            // day's.
            card.getRoot().setOnClickListener(view -> listener.accept(event.locationId));
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Keeps the day binding so the events container can be emptied and refilled on each bind.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ItemPlanningDayBinding binding;

        Holder(ItemPlanningDayBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
