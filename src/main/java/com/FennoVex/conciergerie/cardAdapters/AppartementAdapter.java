/*
 * Fills the apartment grid: one card per cached apartment with its name, address, owner (in the
 * owner's colour when it is a valid #RRGGBB value), available kits and free or rented status. A
 * tap on a card hands the apartment and the card to the listener.
 */
package com.FennoVex.conciergerie.cardAdapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.databinding.ItemAppartementBinding;

import java.util.List;

public class AppartementAdapter extends RecyclerView.Adapter<AppartementAdapter.Holder> {

    public interface OnAppartementClickListener {
        void onClick(AppartementEntity appartement, View view);
    }

    private List<AppartementEntity> appartements;
    private final OnAppartementClickListener listener;

    public AppartementAdapter(List<AppartementEntity> appartements, OnAppartementClickListener listener) {
        this.appartements = appartements;
        this.listener = listener;
    }

    public void setAppartements(List<AppartementEntity> appartements) {
        this.appartements = appartements;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemAppartementBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppartementEntity appartement = appartements.get(position);
        ItemAppartementBinding binding = holder.binding;
        binding.tvNom.setText(appartement.name);
        binding.tvAdresse.setText(appartement.address);
        binding.tvNomProprio.setText(appartement.ownerName);
        // A missing or malformed colour keeps the default text colour of the layout.
        if (appartement.ownerColor != null && appartement.ownerColor.matches("#[0-9A-Fa-f]{6}")) {
            binding.tvNomProprio.setTextColor(Color.parseColor(appartement.ownerColor));
        } else {
            binding.tvNomProprio.setTextColor(binding.tvAdresse.getTextColors());
        }
        binding.tvKits.setText(binding.getRoot().getContext()
                .getString(R.string.kit_count, appartement.kitsAvailable));
        binding.tvStatut.setText(appartement.occupied
                ? R.string.appartement_status_rented : R.string.appartement_status_free);
        binding.tvStatut.setTextColor(binding.getRoot().getContext().getColor(
                appartement.occupied ? R.color.appartBusy : R.color.appartFree));
        binding.cardAppartement.setOnClickListener(card -> listener.onClick(appartement, card));
    }

    @Override
    public int getItemCount() {
        return appartements.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemAppartementBinding binding;

        Holder(ItemAppartementBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
