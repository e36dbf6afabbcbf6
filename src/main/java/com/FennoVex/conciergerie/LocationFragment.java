/*
 * Shows the upcoming planning days of the active session in a list and opens a detail screen when
 * a day is tapped. Each change of the active session removes the previous planning observer,
 * clears the list and hides the status. If the new session is active, it builds a fresh
 * ScheduleRepository and observes its planning LiveData. cachedPlanning holds that single current
 * subscription, so it can be removed on the next session change or when the view is destroyed.
 */
package com.FennoVex.conciergerie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.cardAdapters.PlanningAdapter;
import com.FennoVex.conciergerie.details.LocationDetailFragment;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.FennoVex.conciergerie.repository.ScheduleRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationFragment extends Fragment {
    /**
     * The planning LiveData currently observed, or null. Only one is observed at a time, so a
     * previous session's planning cannot keep feeding the adapter.
     */
    private LiveData<List<PlanningDaySummary>> cachedPlanning;

    /**
     * Gonfle le cadre de planning principal.
     *
     * @param inflater conteneur de gonflage
     * @param container parent cible
     * @param savedInstanceState état précédent éventuel
     * @return vue racine
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    /**
     * Observe le planning de la session active et n'affiche que les jours à venir.
     *
     * @param view vue déjà créée
     * @param savedInstanceState état précédent éventuel
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerPlanning);
        TextView statusView = view.findViewById(R.id.planningStatus);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        PlanningAdapter adapter = new PlanningAdapter(day -> LocationDetailFragment.open(this, day));
        recyclerView.setAdapter(adapter);

        SessionManager sessionManager = SessionManager.getInstance(requireContext());
        sessionManager.observeActiveSession().observe(getViewLifecycleOwner(), session -> {
            // The previous planning observer is dropped and the UI reset before the new session is
            // examined, so a logout or session switch never leaves old days on screen.
            stopObserving();
            adapter.setDays(Collections.emptyList());
            statusView.setVisibility(View.GONE);
            // A null or inactive session leaves the list empty with the status hidden and no
            // repository created.
            if (session == null || !sessionManager.isSessionActive(session)) {
                return;
            }
            ScheduleRepository repository = new ScheduleRepository(
                    sessionManager,
                    session,
                    APIClient.createApi(requireContext()));
            cachedPlanning = repository.observePlanning();
            // The observer is bound to the view lifecycle, so it also stops on its own once the
            // view is destroyed.
            cachedPlanning.observe(getViewLifecycleOwner(), planning -> {
                // This drops emissions that arrive after the session became inactive but before
                // the next session callback has removed this observer.
                if (!sessionManager.isSessionActive(session)) {
                    return;
                }
                List<PlanningDaySummary> upcoming = new ArrayList<>();
                if (planning != null) {
                    // Les dates ISO se comparent dans l'ordre lexicographique
                    String todayText = LocalDate.now().toString();
                    for (PlanningDaySummary day : planning) {
                        // Keeps days whose date string sorts at or after today's, so today itself
                        // is included. This relies on day.date using the same yyyy-MM-dd form as
                        // LocalDate.toString.
                        if (day.date.compareTo(todayText) >= 0) {
                            upcoming.add(day);
                        }
                    }
                }
                adapter.setDays(upcoming);
                // A null planning means nothing has been synced yet. A non-null list that filters
                // down to nothing, including one with only past days, gets the empty-planning
                // message.
                statusView.setText(planning == null ? R.string.schedule_not_synced : R.string.planning_empty);
                // The status text is shown only when no upcoming day remains, so a populated list
                // never shows it.
                statusView.setVisibility(upcoming.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * Supprime l'observateur du planning.
     */
    private void stopObserving() {
        if (cachedPlanning != null) {
            // Removes every observer this view lifecycle registered on that LiveData, then clears
            // the reference so a second call does nothing.
            cachedPlanning.removeObservers(getViewLifecycleOwner());
            cachedPlanning = null;
        }
    }

    /**
     * Stoppe l'observation.
     */
    @Override
    public void onDestroyView() {
        // Detaches the planning observer explicitly and clears cachedPlanning, so a recreated view
        // starts without a leftover subscription.
        stopObserving();
        super.onDestroyView();
    }
}
