/*
 * Decides at startup whether to open MainActivity or AuthActivity from the SessionManager
 * singleton's session checks. It then finishes itself, so it only routes and never stays on
 * screen.
 */
package com.FennoVex.conciergerie;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.FennoVex.conciergerie.network.SessionManager;

/**
 * Activité de lancement vérifiant la session de l'utilisateur.
 */
public class LauncherActivity extends AppCompatActivity {

    /**
     * Point d'entrée vérifiant la session puis redirigeant vers l'écran approprié.
     *
     * @param savedInstanceState état sauvegardé
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> target = checkUserSession() ? MainActivity.class : AuthActivity.class;
        startActivity(new Intent(this, target));
        // Finishing keeps this routing screen out of the back stack, so Back from the target
        // screen does not reopen it.
        finish();
    }

    /**
     * Indique si un utilisateur semble déjà authentifié.
     *
     * @return {@code true} si une session locale existe ou si le token d'accès est valide
     */
    private boolean checkUserSession() {
        SessionManager sessionManager = SessionManager.getInstance(this);
        // A local session alone is enough: short-circuit evaluation means the access token is
        // checked only when no local session exists.
        return sessionManager.hasLocalSession() || sessionManager.hasValidAccessToken();
    }
}
