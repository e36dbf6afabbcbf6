/*
 * Fetches the service catalog page by page through the API, starting at page 1 and asking for the
 * next page for as long as a response adds ids not seen before. It keeps only active services with
 * non-blank display text, sorts them case-insensitively by that text, and hands a copy to the
 * callback, or null on a failed or unsuccessful response. Each load cancels the previous request
 * and resets the shared seen and active state. Responses count only if they belong to the latest
 * call and the session generation captured at construction is still current.
 */
package com.FennoVex.conciergerie.services;

import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.pojo.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CatalogLoader {
    private final APIInterface api;
    private final SessionManager session;
    /**
     * Session generation read once at construction, so a loader built before a session change
     * never delivers results afterwards.
     */
    private final long generation;
    /**
     * Ids met across all pages of one load; a page that adds none of these ends the paging, so a
     * server that repeats its last page still stops.
     */
    private final Set<Integer> seen = new HashSet<>();
    private final List<CatalogService> active = new ArrayList<>();
    /**
     * Latest call in flight; isCurrent compares responses against it by identity.
     */
    private Call<List<CatalogService>> current;

    public CatalogLoader(APIInterface api, SessionManager session) {
        this.api = api;
        this.session = session;
        generation = session.getSessionGeneration();
    }

    public void load(Consumer<List<CatalogService>> onResult) {
        // Cancelling and clearing before page 1 keeps results of an earlier load from mixing into
        // this one.
        cancel();
        seen.clear();
        active.clear();
        loadPage(1, onResult);
    }

    private void loadPage(int page, Consumer<List<CatalogService>> onResult) {
        (current = api.getServices(page)).enqueue(new Callback<List<CatalogService>>() {
            @Override
            public void onResponse(Call<List<CatalogService>> call,
                                   Response<List<CatalogService>> response) {
                if (!isCurrent(call)) return;
                List<CatalogService> services = response.body();
                if (!response.isSuccessful() || services == null) {
                    onResult.accept(null);
                    return;
                }
                int previousCount = seen.size();
                for (CatalogService service : services) {
                    // Every new positive id is recorded in seen even when the service is inactive
                    // or blank, so such a page still keeps paging going; for a repeated id the
                    // first occurrence wins.
                    if (service != null && service.getId() > 0
                            && seen.add(service.getId())
                            && service.isActif()
                            && !service.toString().trim().isEmpty()) {
                        active.add(service);
                    }
                }
                // Keep paging while a page still brings new ids.
                if (seen.size() > previousCount) {
                    // Example: if page 2 brings ids 11 to 20 and seen grows from 10 to 20, page 3
                    // is requested; if page 3 is empty or only repeats ids, seen stays at 20 and
                    // the list is delivered.
                    loadPage(page + 1, onResult);
                    return;
                }
                active.sort(Comparator.comparing(CatalogService::toString,
                        String.CASE_INSENSITIVE_ORDER));
                // A copy is handed out because active is cleared by the next load.
                onResult.accept(new ArrayList<>(active));
            }

            @Override
            public void onFailure(Call<List<CatalogService>> call, Throwable throwable) {
                // A cancelled call fails isCurrent, so cancelling never reports null to the
                // caller.
                if (isCurrent(call)) onResult.accept(null);
            }
        });
    }

    /** Only the latest pagination request for the live logged-in session may finish. */
    private boolean isCurrent(Call<?> call) {
        return current == call && !call.isCanceled()
                && session.isGenerationCurrent(generation);
    }

    public void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /** Whether the current user is a concierge and may manage the catalog. */
    static boolean canManage(SessionManager session) {
        User user = session.getCurrentUser();
        // A missing user or any other type string gives false; the comparison is exact and
        // case-sensitive.
        return user != null && "CONCIERGE".equals(user.getType());
    }
}
