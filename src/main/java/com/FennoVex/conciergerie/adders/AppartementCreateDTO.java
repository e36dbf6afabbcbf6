/*
 * Body of an apartment creation or edit, serialized by Gson with the same keys as Appartement
 * (nom, lieu, numero, codeCle, codePorte, nbKitDispo) plus the owner's proprietaireId.
 */
package com.FennoVex.conciergerie.adders;

import com.FennoVex.conciergerie.pojo.Proprietaire;

public final class AppartementCreateDTO {
    private final int proprietaireId;
    private final String nom;
    private final String lieu;
    private final String numero;
    private final String codeCle;
    private final String codePorte;
    private final int nbKitDispo;

    public AppartementCreateDTO(Proprietaire proprietaire, String nom, String lieu, String numero,
                                String codeCle, String codePorte, int nbKitDispo) {
        this.proprietaireId = proprietaire.getProprietaireId();
        this.nom = nom;
        this.lieu = lieu;
        this.numero = numero;
        this.codeCle = codeCle;
        this.codePorte = codePorte;
        this.nbKitDispo = nbKitDispo;
    }
}
