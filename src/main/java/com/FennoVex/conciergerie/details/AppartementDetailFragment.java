/*
 * Shows one apartment, chosen by the "idAppartement" argument (negative for one created offline),
 * with its current stay and its stays history from the local cache. A shimmer covers the screen
 * until the cache has the apartment or the server refresh has answered. The toolbar edits the
 * apartment in AddAppartmentActivity or deletes it, after confirmation, through OfflineWrites,
 * which refuses while the apartment has stays. A stay opens the rental detail.
 */
package com.FennoVex.conciergerie.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.adders.AddAppartmentActivity;
import com.FennoVex.conciergerie.cardAdapters.LocationAdapter;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.AppartementWithLocations;
import com.FennoVex.conciergerie.database.LocationEntity;
import com.FennoVex.conciergerie.databinding.FragmentAppartementDetailBinding;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.repository.AppartementRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragment whose loading, rendering and deletion all check the session generation captured at view
 * creation, and drop any work once that generation has ended.
 */
public class AppartementDetailFragment extends Fragment {
    private FragmentAppartementDetailBinding binding;
    private SessionManager session;
    /**
     * Compared in callbacks, so that results from an earlier session are ignored.
     */
    private long generation;
    /**
     * Stays null when the session had ended at view creation, and is cleared in onDestroyView;
     * deleteAppartement checks for it.
     */
    private OfflineWrites writes;
    private int appartementId;
    /** Last rendered apartment; null until the cache has it. */
    private AppartementWithLocations details;
    /** True once the server refresh answered, so a missing apartment stops the shimmer. */
    private boolean refreshed;
    /**
     * Set while a deletion is in flight; it blocks the menu and any second delete.
     */
    private boolean saving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAppartementDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when there are no arguments; a missing key reads as 0, which is
        // then handled like an offline id.
        appartementId = requireArguments().getInt("idAppartement");
        session = SessionManager.getInstance(requireContext());
        generation = session.getSessionGeneration();
        binding.detailToolbar.setNavigationOnClickListener(button -> getParentFragmentManager().popBackStack());
        binding.detailToolbar.inflateMenu(R.menu.detail_actions);
        // The menu does nothing until the apartment has been rendered once and while a save is
        // running.
        binding.detailToolbar.setOnMenuItemClickListener(item -> {
            if (details == null || saving) return false;
            if (item.getItemId() == R.id.action_edit_detail) {
                startActivity(new Intent(requireContext(), AddAppartmentActivity.class)
                        .putExtra(AddAppartmentActivity.EXTRA_APPARTEMENT_ID, appartementId));
                return true;
            }
            if (item.getItemId() == R.id.action_delete_detail) {
                new MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.delete_apartment_title)
                        .setMessage(R.string.delete_apartment_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.detail_delete, (dialog, which) -> deleteAppartement())
                        .show();
                return true;
            }
            return false;
        });
        // The adapter passes the tapped stay's serverId to the rental detail.
        LocationAdapter adapter = new LocationAdapter(id -> LocationDetailFragment.open(this, id));
        binding.recyclerLocations.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerLocations.setAdapter(adapter);
        binding.scrollDetailAppartement.setVisibility(View.GONE);
        binding.shimmerLayout.setVisibility(View.VISIBLE);
        binding.shimmerLayout.startShimmer();
        // An apartment created offline is unknown to the server, so only the cache can show it.
        refreshed = appartementId <= 0;
        // With an ended session nothing loads, and the shimmer keeps running.
        if (!session.isSessionActive(generation)) return;
        writes = new OfflineWrites(requireContext(), session, generation);
        AppartementRepository repository = new AppartementRepository(session, generation,
                APIClient.createApi(requireContext()));
        // Observed with the view lifecycle, so emissions stop after onDestroyView; each one, null
        // included, re-renders.
        repository.observeDetails(appartementId).observe(getViewLifecycleOwner(), value -> {
            details = value;
            render(adapter);
        });
        // The answer can arrive after the view is gone, hence the binding check; ok is ignored,
        // because any answer ends the wait.
        if (appartementId > 0) repository.refreshDetails(appartementId, ok -> {
            refreshed = true;
            if (binding != null) render(adapter);
        });
    }

    private void render(LocationAdapter adapter) {
        // A positive id with an empty cache keeps the shimmer until the refresh answers; after
        // that, a still-missing apartment shows an empty screen with the not-synced status.
        if (details == null && !refreshed) return;
        binding.shimmerLayout.stopShimmer();
        binding.shimmerLayout.setVisibility(View.GONE);
        binding.scrollDetailAppartement.setVisibility(View.VISIBLE);
        binding.cardAppartement.setVisibility(details == null ? View.GONE : View.VISIBLE);
        // Hidden first, so a stay that is no longer current stops showing when nothing matches
        // below.
        binding.cardLocationActive.setVisibility(View.GONE);
        binding.stayCacheStatus.setText(R.string.schedule_not_synced);
        binding.stayCacheStatus.setVisibility(details == null || !details.appartement.detailsSynced
                ? View.VISIBLE : View.GONE);
        // An empty list clears rows left over from an earlier render.
        if (details == null) {
            adapter.setLocations(new ArrayList<>());
            return;
        }
        AppartementEntity appartement = details.appartement;
        binding.tvNomAppartement.setText(appartement.name);
        binding.tvAdresseAppartement.setText(appartement.address);
        binding.tvProprietaire.setText(appartement.ownerName);
        // Room does not order a relation, so the stays are put back in the order the server gave.
        List<LocationEntity> stays = new ArrayList<>(details.locations);
        stays.sort(Comparator.comparingInt(stay -> stay.displayOrder));
        Date now = new Date();
        // The first stay in displayOrder whose range includes now, both bounds inclusive, fills
        // the active card; break keeps it to one stay.
        for (LocationEntity stay : stays) {
            if (now.before(stay.startDate) || now.after(stay.endDate)) continue;
            binding.cardLocationActive.setVisibility(View.VISIBLE);
            if (stay.tenantName == null) binding.tvLocataire.setText(R.string.no_locataire_name);
            else binding.tvLocataire.setText(stay.tenantName);
            binding.tvDatesLocation.setText(getString(R.string.calendar_stay_dates,
                    LocationAdapter.DATE.format(stay.startDate.toInstant()),
                    LocationAdapter.DATE.format(stay.endDate.toInstant())));
            // Opens the rental by its serverId, which is negative for a rental created offline.
            binding.cardLocationActive.setOnClickListener(card -> LocationDetailFragment.open(this, stay.serverId));
            break;
        }
        // The history title is shown only when at least one stay exists.
        binding.tvTitleHistorique.setVisibility(stays.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setLocations(stays);
    }

    private void deleteAppartement() {
        if (saving || writes == null || details == null) return;
        // Compared by identity in the callback to tell whether the view was recreated meanwhile.
        View expectedView = requireView();
        // OfflineWrites refuses an apartment that still has stays; that is the usual refusal.
        boolean hasStays = !details.locations.isEmpty();
        saving = true;
        writes.deleteApartment(appartementId, saved -> {
            // The result is dropped if the view was replaced or the session changed.
            if (getView() != expectedView || !session.isSessionActive(generation)) return;
            saving = false;
            // Saved shows the saved-locally message; a refusal with stays shows the conflict
            // message, and any other refusal shows the generic one.
            Toast.makeText(requireContext(), saved ? R.string.sync_saved_locally
                    : hasStays ? R.string.delete_apartment_conflict : R.string.sync_could_not_save,
                    Toast.LENGTH_SHORT).show();
            // The screen is left only on success, so after a refusal the user stays on the
            // apartment.
            if (saved) getParentFragmentManager().popBackStack();
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing details and writes here makes the menu and deleteAppartement inert until the
        // view is created again.
        details = null;
        writes = null;
        binding = null;
        super.onDestroyView();
    }
}
