/*
 * Holds an optional duration and amount, plus parsers that turn user text into minutes and cents.
 */
package com.FennoVex.conciergerie.adders;

import java.math.BigDecimal;

/** Corps de requête en lecture seule : durée réelle en minutes et montant personnalisé en centimes. */
public final class PrestationActionRequest {
    private final Integer dureeReelle;
    private final Integer montantPersonnalise;

    public PrestationActionRequest(Integer dureeReelle, Integer montantPersonnalise) {
        this.dureeReelle = dureeReelle;
        this.montantPersonnalise = montantPersonnalise;
    }

    /**
     * Accepts only unsigned ASCII digits; a value above Integer.MAX_VALUE makes parseInt throw
     * NumberFormatException.
     */
    public static int minutes(String value) {
        if (!value.matches("[0-9]+")) throw new IllegalArgumentException("Invalid duration");
        return Integer.parseInt(value);
    }

    /**
     * Allows up to two decimals with a dot or a comma: "12,5" becomes 1250 and "3" becomes 300;
     * intValueExact throws ArithmeticException past the int range.
     */
    public static int cents(String value) {
        if (!value.matches("[0-9]+(?:[.,][0-9]{1,2})?")) {
            throw new IllegalArgumentException("Invalid amount");
        }
        return new BigDecimal(value.replace(',', '.')).movePointRight(2).intValueExact();
    }
}
