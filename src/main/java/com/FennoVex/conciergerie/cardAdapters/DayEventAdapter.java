/*
 * Lists the stays of the day chosen in the calendar: the owner's colour as an accent, the
 * apartment, the owner and the stay's first and last day. A tap hands the rental id to the
 * listener.
 */
package com.FennoVex.conciergerie.cardAdapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.databinding.ItemDayEventBinding;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.google.android.material.color.MaterialColors;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

public class DayEventAdapter extends RecyclerView.Adapter<DayEventAdapter.Holder> {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

    private List<CalendarEvent> events = Collections.emptyList();
    private final IntConsumer listener;

    public DayEventAdapter(IntConsumer listener) {
        this.listener = listener;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    /** The owner's #RRGGBB colour, or the theme's primary colour when it is missing or malformed. */
    public static int ownerColor(View view, String color) {
        return color != null && color.matches("#[0-9A-Fa-f]{6}") ? Color.parseColor(color)
                : MaterialColors.getColor(view, androidx.appcompat.R.attr.colorPrimary);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemDayEventBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CalendarEvent event = events.get(position);
        ItemDayEventBinding binding = holder.binding;
        binding.ownerAccent.setBackgroundColor(ownerColor(binding.ownerAccent, event.proprietaireColor));
        binding.tvAppartement.setText(event.appartementNom);
        binding.tvProprietaire.setText(event.proprietaireString);
        binding.tvDates.setText(binding.getRoot().getContext().getString(R.string.calendar_stay_dates,
                LocalDate.parse(event.start).format(DATE), LocalDate.parse(event.end).format(DATE)));
        binding.getRoot().setOnClickListener(card -> listener.accept(event.id));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemDayEventBinding binding;

        Holder(ItemDayEventBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
