/*
 * Shows the catalog screen: a list filled from the repository's observed catalog, a status line
 * for empty or failed loads, and an add button. Tapping a row opens the editor for that service's
 * id, and the add button opens it with id 0 for a new service. The session generation read when
 * the view is created guards every click and observer, so nothing happens after the session
 * changes. The add button starts from the stored user's type and is then revised by the observed
 * concierge confirmation. A background sync is requested after the observers are attached, so
 * fresh data reaches them.
 */
package com.FennoVex.conciergerie.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Lists active catalog services and opens the editor for one of them. */
public final class ServiceCatalogFragment extends Fragment {

    public static void open(Fragment source) {
        navigate(source, new ServiceCatalogFragment());
    }

    /**
     * Replaces the main container's content and pushes the change onto the back stack, so back
     * returns to the calling screen with the reverse slide animations; the editor uses this too.
     */
    static void navigate(Fragment source, Fragment fragment) {
        source.getParentFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.mainContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialToolbar toolbar = view.findViewById(R.id.catalogToolbar);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        ListView list = view.findViewById(R.id.catalogList);
        TextView status = view.findViewById(R.id.catalogStatus);
        View add = view.findViewById(R.id.catalogAdd);
        SessionManager session = SessionManager.getInstance(requireContext());
        long generation = session.getSessionGeneration();
        // A one-element array so the observer lambda can change the flag and the add click reads
        // its latest value.
        final boolean[] canManage = {CatalogLoader.canManage(session)};
        add.setVisibility(canManage[0] ? View.VISIBLE : View.GONE);
        add.setOnClickListener(v -> {
            // The flag is checked again at click time because the concierge observer may have
            // hidden the button after it was shown.
            if (session.isGenerationCurrent(generation) && canManage[0]) {
                navigate(ServiceCatalogFragment.this,
                        ServiceEditorFragment.newInstance(0));
            }
        });
        list.setOnItemClickListener((parent, row, position, id) -> {
            if (session.isGenerationCurrent(generation)) {
                // Rows come from the adapter built in showCatalog, so each item is a
                // CatalogService.
                CatalogService service =
                        (CatalogService) parent.getItemAtPosition(position);
                navigate(ServiceCatalogFragment.this,
                        ServiceEditorFragment.newInstance(service.getId()));
            }
        });
        // With no active session the listeners stay set but nothing is loaded and no sync is
        // requested, so the list stays empty.
        if (!session.isSessionActive(generation)) return;
        BusinessSyncRepository repository = new BusinessSyncRepository(session,
                generation, APIClient.createApi(requireContext()));
        repository.observeCatalog().observe(getViewLifecycleOwner(), services -> {
            if (session.isSessionActive(generation)) {
                showCatalog(list, status, services);
            }
        });
        repository.observeConcierge().observe(getViewLifecycleOwner(), confirmed -> {
            if (!session.isSessionActive(generation)) return;
            // With no stored user, only a confirmed true enables managing and a null confirmation
            // counts as false; with a stored user, its type decides and the confirmation is
            // ignored.
            canManage[0] = session.getCurrentUser() == null
                    ? Boolean.TRUE.equals(confirmed)
                    : CatalogLoader.canManage(session);
            add.setVisibility(canManage[0] ? View.VISIBLE : View.GONE);
        });
        BusinessSync.request(requireContext());
    }

    private void showCatalog(ListView list, TextView status,
                             List<CatalogService> services) {
        // Applies the same filter and order as CatalogLoader: inactive and blank-named services
        // are dropped, and the rest are sorted by display text ignoring case.
        List<CatalogService> active = new ArrayList<>();
        if (services != null) {
            for (CatalogService service : services) {
                if (!service.isActif()) continue;
                if (!service.toString().trim().isEmpty()) active.add(service);
            }
            active.sort(Comparator.comparing(CatalogService::toString, String.CASE_INSENSITIVE_ORDER));
        }
        status.setVisibility(active.isEmpty() ? View.VISIBLE : View.GONE);
        if (active.isEmpty()) {
            // A null list is treated as a load failure and shows the error text; a list with no
            // active named entries shows the empty text instead.
            status.setText(services == null
                    ? R.string.location_catalog_error : R.string.location_catalog_empty);
        }
        // A new adapter is built on each update; simple_list_item_1 shows each service's toString.
        list.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, active));
    }
}
