/*
 * One stay in the calendar: the rental id, first and last day (yyyy-MM-dd, Paris dates, end
 * included), the apartment name and the owner's name and colour. Fields are public because the
 * local projection fills them directly.
 */
package com.FennoVex.conciergerie.pojo;

public final class CalendarEvent {
    public int id;
    public String start;
    public String end;
    public String appartementNom;
    public String proprietaireString;
    public String proprietaireColor;
}
