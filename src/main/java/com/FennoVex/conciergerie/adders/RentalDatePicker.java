/*
 * Shows a date picker preset to the current value, then a time picker preset to its hour and
 * minute, and delivers the combined value through the consumer. The result keeps the zone of the
 * value passed in.
 */
package com.FennoVex.conciergerie.adders;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.Consumer;

/** Picks a date, then a time, keeping the zone of the current value. */
public final class RentalDatePicker {
    /**
     * Zone callers use for defaults and restored values; pick itself never applies it and keeps
     * the input's zone.
     */
    public static final ZoneId ZONE = ZoneId.of("Europe/Paris");

    private RentalDatePicker() {
    }

    public static void pick(Context context, ZonedDateTime current,
                            Consumer<ZonedDateTime> result) {
        DatePickerDialog date = new DatePickerDialog(context,
                (view, year, month, day) -> {
                    // DatePickerDialog months run from 0 to 11, hence +1 here and -1 when
                    // presetting below.
                    LocalDate selected = LocalDate.of(year, month + 1, day);
                    // Cancelling either picker never calls result. For a daylight-saving gap,
                    // atZone moves the time forward by the gap length; for an overlap it keeps the
                    // earlier offset.
                    TimePickerDialog time = new TimePickerDialog(context,
                            (timeView, hour, minute) -> result.accept(selected.atTime(hour, minute)
                                    .atZone(current.getZone())),
                            current.getHour(), current.getMinute(),
                            DateFormat.is24HourFormat(context));
                    time.show();
                }, current.getYear(), current.getMonthValue() - 1,
                current.getDayOfMonth());
        date.show();
    }
}
