/*
 * Lets Room store java.util.Date columns as epoch milliseconds; null stays null.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.TypeConverter;

import java.util.Date;

public final class DateConverter {
    private DateConverter() {}

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
