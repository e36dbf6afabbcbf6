/*
 * Read-only owner entry: its owner id, colour (#RRGGBB) and user account. toString gives the
 * display name shown in lists and spinners.
 */
package com.FennoVex.conciergerie.pojo;

public final class Proprietaire {
    private int proprietaireId;
    private String couleur;
    private User user;

    public int getProprietaireId() {
        return proprietaireId;
    }

    public String getCouleur() {
        return couleur;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        // "Paul Martin"; without a user the name is an empty string.
        return user == null ? "" : ((user.getPrenom() == null ? "" : user.getPrenom()) + " "
                + (user.getNom() == null ? "" : user.getNom())).trim();
    }
}
