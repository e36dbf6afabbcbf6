/*
 * Read-only account returned by GET me and by a profile update: id, type ("CONCIERGE" or
 * "PROPRIETAIRE"), names, e-mail, phone, the conciergerie it belongs to and, for an owner, its
 * owner record. The id is an Integer so an answer without one can be told apart.
 */
package com.FennoVex.conciergerie.pojo;

public final class User {
    private Integer id;
    private String type;
    private String nom;
    private String prenom;
    private String email;
    private String telephone;
    private Conciergerie conciergerie;
    private Proprietaire proprietaire;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public Conciergerie getConciergerie() {
        return conciergerie;
    }

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public static final class Conciergerie {
        private int id;

        public int getId() {
            return id;
        }
    }
}
