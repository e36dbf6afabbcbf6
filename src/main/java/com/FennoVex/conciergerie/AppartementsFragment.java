/*
 * Shows the apartments of the active session in a two-column grid and opens a detail page on tap.
 * On every change of active session it detaches the previous list, clears the grid, and starts
 * observing a new AppartementRepository bound to that session. Emissions are applied only while
 * that session is still active.
 */
package com.FennoVex.conciergerie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FennoVex.conciergerie.cardAdapters.AppartementAdapter;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.details.AppartementDetailFragment;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.repository.AppartementRepository;

import java.util.Collections;
import java.util.List;

public class AppartementsFragment extends Fragment {
    /**
     * The LiveData currently observed, kept so stopObserving can detach it on a session change or
     * when the view is destroyed.
     */
    private LiveData<List<AppartementEntity>> cachedAppartements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appartements, container, false);
    }

    @Override
    public void onViewCreated(View view,
                               Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.recyclerAppartements);
        rv.setLayoutManager(new GridLayoutManager(requireContext(), 2));

        AppartementAdapter adapter = new AppartementAdapter(
                Collections.emptyList(),
                (a, v) -> openDetail(a.serverId)
        );
        rv.setAdapter(adapter);

        SessionManager sessions = SessionManager.getInstance(requireContext());
        sessions.observeActiveSession().observe(getViewLifecycleOwner(), session -> {
            stopObserving();
            // Cleared at once so apartments from the previous session never remain visible while
            // the new list loads, or when no session is active.
            adapter.setAppartements(Collections.emptyList());
            if (session == null || !sessions.isSessionActive(session)) return;
            AppartementRepository repo = new AppartementRepository(
                    sessions, session, APIClient.createApi(requireContext())
            );
            cachedAppartements = repo.observeAppartements();
            cachedAppartements.observe(getViewLifecycleOwner(), items -> {
                // Drops late emissions for a session that has since ended.
                if (!sessions.isSessionActive(session)) return;
                adapter.setAppartements(items);
            });
        });
    }

    /**
     * Passes the apartment's serverId under the key "idAppartement", replaces the grid in
     * mainContainer with slide animations, and adds the change to the back stack so back returns
     * to the grid.
     */
    private void openDetail(int serverId) {
        AppartementDetailFragment frag = new AppartementDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idAppartement", serverId);
        frag.setArguments(args);

        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
                .replace(R.id.mainContainer, frag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Does nothing when nothing is observed; otherwise removes the observers and forgets the
     * LiveData.
     */
    private void stopObserving() {
        if (cachedAppartements == null) return;
        cachedAppartements.removeObservers(getViewLifecycleOwner());
        cachedAppartements = null;
    }

    @Override
    public void onDestroyView() {
        stopObserving();
        super.onDestroyView();
    }
}
