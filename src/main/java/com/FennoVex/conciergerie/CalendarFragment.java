/*
 * Month calendar of the active session's stays: each day of a stay carries a mark in the owner's
 * colour, and the chosen day (today at first) lists its stays below the calendar. A tap on a day
 * chooses it; a tap on a listed stay opens the rental detail. Stays and days are Paris dates. As
 * in LocationFragment, each change of active session drops the previous calendar observer and
 * observes the new session's calendar.
 */
package com.FennoVex.conciergerie;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.FennoVex.conciergerie.adders.RentalDatePicker;
import com.FennoVex.conciergerie.cardAdapters.DayEventAdapter;
import com.FennoVex.conciergerie.databinding.FragmentCalendarBinding;
import com.FennoVex.conciergerie.databinding.ItemCalendarDayBinding;
import com.FennoVex.conciergerie.details.LocationDetailFragment;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.FennoVex.conciergerie.repository.ScheduleRepository;
import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.view.MonthDayBinder;
import com.kizitonwose.calendar.view.ViewContainer;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

public class CalendarFragment extends Fragment {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("LLLL yyyy");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL);

    private FragmentCalendarBinding binding;
    private DayEventAdapter adapter;
    private LiveData<List<CalendarEvent>> cachedCalendar;
    /** Null until a calendar was synced for the session. */
    private List<CalendarEvent> calendar;
    private final Map<LocalDate, List<CalendarEvent>> stays = new HashMap<>();
    private LocalDate selected = LocalDate.now(RentalDatePicker.ZONE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCalendarBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new DayEventAdapter(id -> LocationDetailFragment.open(this, id));
        binding.recyclerDayEvents.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerDayEvents.setAdapter(adapter);
        binding.calendarView.setDayBinder(new MonthDayBinder<DayContainer>() {
            @NonNull
            @Override
            public DayContainer create(@NonNull View dayView) {
                return new DayContainer(dayView);
            }

            @Override
            public void bind(@NonNull DayContainer container, CalendarDay day) {
                bindDay(container.day, day);
            }
        });
        binding.calendarView.setMonthScrollListener(month -> {
            if (binding != null) binding.tvCalendarMonth.setText(month.getYearMonth().format(MONTH));
            return Unit.INSTANCE;
        });
        // The synced calendar covers three months back and three ahead of the current month.
        YearMonth month = YearMonth.from(selected);
        binding.calendarView.setup(month.minusMonths(3), month.plusMonths(3),
                WeekFields.of(Locale.getDefault()).getFirstDayOfWeek());
        binding.calendarView.scrollToMonth(month);
        binding.tvCalendarMonth.setText(month.format(MONTH));
        showCalendar(null);

        SessionManager sessionManager = SessionManager.getInstance(requireContext());
        sessionManager.observeActiveSession().observe(getViewLifecycleOwner(), session -> {
            stopObserving();
            showCalendar(null);
            if (session == null || !sessionManager.isSessionActive(session)) return;
            cachedCalendar = new ScheduleRepository(sessionManager, session,
                    APIClient.createApi(requireContext())).observeCalendar();
            cachedCalendar.observe(getViewLifecycleOwner(), events -> {
                if (sessionManager.isSessionActive(session)) showCalendar(events);
            });
        });
    }

    private void bindDay(ItemCalendarDayBinding day, CalendarDay calendarDay) {
        LocalDate date = calendarDay.getDate();
        boolean inMonth = calendarDay.getPosition() == DayPosition.MonthDate;
        day.getRoot().setVisibility(inMonth ? View.VISIBLE : View.INVISIBLE);
        day.tvDay.setText(String.valueOf(date.getDayOfMonth()));
        day.getRoot().setBackgroundResource(date.equals(selected) ? R.drawable.bg_calendar_selected_day : 0);
        day.layoutEvents.removeAllViews();
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        for (CalendarEvent event : stays.getOrDefault(date, Collections.emptyList())) {
            View mark = new View(requireContext());
            mark.setBackgroundResource(R.drawable.bg_dot);
            mark.setBackgroundTintList(ColorStateList.valueOf(DayEventAdapter.ownerColor(mark, event.proprietaireColor)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(1, 0, 1, size / 2);
            day.layoutEvents.addView(mark, params);
        }
        day.getRoot().setOnClickListener(inMonth ? cell -> select(date) : null);
    }

    private void select(LocalDate date) {
        LocalDate previous = selected;
        selected = date;
        binding.calendarView.notifyDateChanged(previous);
        binding.calendarView.notifyDateChanged(date);
        showDay();
    }

    /** Spreads each stay over every day from its first to its last, both included. */
    private void showCalendar(List<CalendarEvent> events) {
        calendar = events;
        stays.clear();
        if (events != null) for (CalendarEvent event : events) {
            LocalDate end = LocalDate.parse(event.end);
            for (LocalDate day = LocalDate.parse(event.start); !day.isAfter(end); day = day.plusDays(1))
                stays.computeIfAbsent(day, key -> new ArrayList<>()).add(event);
        }
        binding.calendarView.notifyCalendarChanged();
        showDay();
    }

    private void showDay() {
        List<CalendarEvent> events = stays.getOrDefault(selected, Collections.emptyList());
        binding.tvDayEventsTitle.setText(selected.format(DAY));
        adapter.setEvents(events);
        binding.calendarStatus.setText(calendar == null ? R.string.schedule_not_synced : R.string.calendar_day_empty);
        binding.calendarStatus.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void stopObserving() {
        if (cachedCalendar == null) return;
        cachedCalendar.removeObservers(getViewLifecycleOwner());
        cachedCalendar = null;
    }

    @Override
    public void onDestroyView() {
        stopObserving();
        binding = null;
        super.onDestroyView();
    }

    static final class DayContainer extends ViewContainer {
        final ItemCalendarDayBinding day;

        DayContainer(View view) {
            super(view);
            day = ItemCalendarDayBinding.bind(view);
        }
    }
}
