/*
 * Root screen of MainActivity: tabs over the apartments, the rentals planning and the calendar,
 * an account item in the toolbar, an actions button that opens a panel (add an apartment, add a
 * rental, manage services) over a scrim, and a sync status line. The status line follows the
 * connectivity, the last completed sync and the number of queued offline changes of the active
 * session; a tap opens the offline activity dialog. Screens opened from here replace this
 * fragment in mainContainer, so they are opened with this fragment, not with a pager page.
 */
package com.FennoVex.conciergerie;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.FennoVex.conciergerie.account.AccountFragment;
import com.FennoVex.conciergerie.adders.AddAppartmentActivity;
import com.FennoVex.conciergerie.adders.AddLocationDialog;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.databinding.FragmentHomeBinding;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.services.ServiceCatalogFragment;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.FennoVex.conciergerie.sync.OfflineActivityDialog;
import com.google.android.material.tabs.TabLayoutMediator;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;

public class HomeFragment extends Fragment {
    private static final int[] TABS = {R.string.home_apartments, R.string.home_rentals, R.string.home_calendar};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);

    private FragmentHomeBinding binding;
    /** Session data behind the status line; both are swapped on each session change. */
    private LiveData<Long> lastSync;
    private LiveData<List<OfflineOperation>> unfinished;
    private Boolean online;
    private Long lastSyncAt;
    private int queued;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.homeToolbar.inflateMenu(R.menu.toolbar_menu);
        binding.homeToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() != R.id.action_account) return false;
            AccountFragment.open(this);
            return true;
        });
        binding.homeViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(),
                getViewLifecycleOwner().getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 1: return new LocationFragment();
                    case 2: return new CalendarFragment();
                    default: return new AppartementsFragment();
                }
            }

            @Override
            public int getItemCount() { return TABS.length; }
        });
        new TabLayoutMediator(binding.homeTabLayout, binding.homeViewPager,
                (tab, position) -> tab.setText(TABS[position])).attach();

        showActions(false);
        binding.homeActionsToggle.setOnClickListener(button ->
                showActions(binding.homeActions.getVisibility() != View.VISIBLE));
        binding.homeActionsScrim.setOnClickListener(scrim -> showActions(false));
        binding.homeActionAddApartment.setOnClickListener(button -> {
            showActions(false);
            startActivity(new Intent(requireContext(), AddAppartmentActivity.class));
        });
        binding.homeActionAddRental.setOnClickListener(button -> {
            showActions(false);
            AddLocationDialog.open(getChildFragmentManager());
        });
        binding.homeActionManageServices.setOnClickListener(button -> {
            showActions(false);
            ServiceCatalogFragment.open(this);
        });

        binding.homeSyncStatus.setOnClickListener(status ->
                new OfflineActivityDialog().show(getChildFragmentManager(), "offline_activity"));
        BusinessSync.connectivity().observe(getViewLifecycleOwner(), value -> {
            online = value;
            renderStatus();
        });
        SessionManager sessions = SessionManager.getInstance(requireContext());
        sessions.observeActiveSession().observe(getViewLifecycleOwner(), session -> {
            stopObserving();
            lastSyncAt = null;
            queued = 0;
            renderStatus();
            if (session == null || !sessions.isSessionActive(session)) return;
            lastSync = new BusinessSyncRepository(sessions, session,
                    APIClient.createApi(requireContext())).observeLastSync();
            lastSync.observe(getViewLifecycleOwner(), value -> {
                lastSyncAt = value;
                renderStatus();
            });
            unfinished = new OfflineWrites(requireContext(), sessions, session).observeUnfinished();
            unfinished.observe(getViewLifecycleOwner(), operations -> {
                queued = operations == null ? 0 : operations.size();
                renderStatus();
            });
        });
    }

    private void showActions(boolean visible) {
        binding.homeActions.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.homeActionsScrim.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.homeActionsToggle.setImageResource(visible
                ? R.drawable.ic_home_actions_close : R.drawable.ic_home_actions_open);
        binding.homeActionsToggle.setContentDescription(getString(visible
                ? R.string.home_actions_close : R.string.home_actions_open));
    }

    /** Connectivity is unknown until the foreground watcher reports it, and counts as online. */
    private void renderStatus() {
        boolean offline = Boolean.FALSE.equals(online);
        String text = "";
        if (lastSyncAt != null) {
            String time = TIME.format(Instant.ofEpochMilli(lastSyncAt).atZone(ZoneId.systemDefault()));
            text = getString(offline ? R.string.sync_offline_last_at : R.string.sync_last_at, time);
        } else if (offline) {
            text = getString(R.string.sync_offline);
        }
        if (queued > 0) {
            text += (text.isEmpty() ? "" : getString(R.string.service_summary_separator))
                    + getString(R.string.sync_queue_summary, queued);
        }
        binding.homeSyncStatus.setText(text);
    }

    private void stopObserving() {
        if (lastSync != null) lastSync.removeObservers(getViewLifecycleOwner());
        if (unfinished != null) unfinished.removeObservers(getViewLifecycleOwner());
        lastSync = null;
        unfinished = null;
    }

    @Override
    public void onDestroyView() {
        stopObserving();
        binding = null;
        super.onDestroyView();
    }
}
