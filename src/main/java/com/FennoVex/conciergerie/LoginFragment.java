/*
 * Handles the login form and requests for account links, either email verification or password
 * reset. Login takes a generation number from SessionManager and sends the credentials
 * asynchronously through AuthApiClient. The response is acted on only while that generation is
 * current: it either completes the login and moves to MainActivity, or cancels it and shows an
 * error that tells an unverified email apart from other failures. Link requests validate the
 * email, post it with the chosen purpose and report the outcome only if the same view is still
 * shown.
 */
package com.FennoVex.conciergerie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.network.AuthApiClient;
import com.FennoVex.conciergerie.network.LoginRequest;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.network.TokenPair;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment de connexion à l'API.
 */
public class LoginFragment extends Fragment {

    /**
     * Crée la vue associée au formulaire de connexion.
     *
     * @param inflater conteneur de gonflage
     * @param container parent cible
     * @param savedInstanceState état précédent éventuel
     * @return vue racine
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Attache l'action de connexion au bouton dédié et le choix des liens de compte.
     *
     * @param view vue déjà créée
     * @param savedInstanceState état précédent éventuel
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button loginButton = view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(buttonView -> login());
        // The first dialog item maps to the "verify" purpose and the second to "reset";
        // requestLink receives that string unchanged.
        view.findViewById(R.id.accountLinkHelp).setOnClickListener(button ->
                new MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.account_links)
                        .setItems(new CharSequence[]{getString(R.string.account_link_verify),
                        getString(R.string.account_link_reset)}, (dialog, which) ->
                                requestLink(view, which == 0 ? "verify" : "reset"))
                        .show());
    }

    /**
     * Demande l'envoi d'un lien de vérification ou de réinitialisation à l'adresse saisie.
     */
    private void requestLink(View view, String purpose) {
        TextView emailField = view.findViewById(R.id.pEmail);
        // The address is trimmed before validation, whereas login sends the raw field text.
        String email = emailField.getText().toString().trim();
        // An invalid address stops here with a field error and no network call.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.account_invalid_email));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        AuthApiClient.getInstance().requestLink(purpose, body).enqueue(new Callback<Void>() {
            /** Affiche le statut de la demande de lien. */
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Only the success flag is used, so the error body is closed at once to release
                // its connection.
                if (response.errorBody() != null) {
                    response.errorBody().close();
                }
                showLinkStatus(view, response.isSuccessful());
            }

            /** Indique l'échec de la demande de lien. */
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                showLinkStatus(view, false);
            }
        });
    }

    private void showLinkStatus(View view, boolean accepted) {
        // Callbacks can arrive after the view was destroyed or recreated; comparing with the
        // current view drops updates aimed at a stale one.
        if (getView() != view) {
            return;
        }
        ((TextView) view.findViewById(R.id.lblError)).setText(
                accepted ? R.string.account_link_sent : R.string.error_api_access);
    }

    /**
     * Reads the whole error body and looks for the EMAIL_VERIFICATION_REQUIRED marker;
     * try-with-resources closes it. A null body or a read failure counts as not needing
     * verification. A response body can be read only once, so this must be its sole consumer.
     */
    private static boolean needsVerification(Response<?> response) {
        try (ResponseBody errorBody = response.errorBody()) {
            return errorBody != null && errorBody.string().contains("EMAIL_VERIFICATION_REQUIRED");
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Envoie les identifiants saisis à l'API.
     */
    private void login() {
        TextView emailField = requireView().findViewById(R.id.pEmail);
        TextView passwordField = requireView().findViewById(R.id.pPassword);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            ((TextView) requireView().findViewById(R.id.lblError))
                    .setText(getString(R.string.error_empty_fields));
            return;
        }

        SessionManager sessionManager = SessionManager.getInstance(requireContext());
        // Each attempt gets a new generation, which the callbacks keep so that responses from an
        // older attempt can be recognised and ignored.
        long generation = sessionManager.beginLogin();
        LoginRequest request = new LoginRequest(email, password);
        AuthApiClient.getInstance().login(request).enqueue(new Callback<TokenPair>() {
            /**
             * Convertit la session retournée par l'API.
             */
            @Override
            public void onResponse(@NonNull Call<TokenPair> call, @NonNull Response<TokenPair> response) {
                // If the fragment is gone, the login is cancelled for this generation before any
                // currency check, whether or not a newer attempt exists.
                if (!isAdded() || getView() == null) {
                    sessionManager.cancelLogin(generation);
                    return;
                }
                // A newer attempt has superseded this one, and its own callback handles the
                // session and the UI.
                if (!sessionManager.isGenerationCurrent(generation)) {
                    return;
                }
                // Success needs both an HTTP success status and completeLogin accepting the body
                // for this generation; if either fails, the login is cancelled below.
                if (response.isSuccessful() && sessionManager.completeLogin(generation, response.body())) {
                    Toast.makeText(requireContext(), getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(requireContext(), MainActivity.class));
                    // Finishing the host activity keeps the login screen out of the back stack
                    // once MainActivity starts.
                    requireActivity().finish();
                } else {
                    // An unsuccessful status and a rejected body both land here; the error body
                    // then chooses between the verification prompt and the generic API error.
                    sessionManager.cancelLogin(generation);
                    ((TextView) requireView().findViewById(R.id.lblError)).setText(
                            needsVerification(response)
                                    ? R.string.account_verify_first
                                    : R.string.error_api_access);
                }
            }

            /**
             * Signale l'échec réseau ou technique de l'appel REST.
             */
            @Override
            public void onFailure(@NonNull Call<TokenPair> call, @NonNull Throwable t) {
                // Unlike onResponse, the generation is checked first here, so a superseded attempt
                // cancels nothing even when the fragment is detached.
                if (!sessionManager.isGenerationCurrent(generation)) {
                    return;
                }
                sessionManager.cancelLogin(generation);
                // The login is cancelled even when the view is gone; only the label update needs a
                // live view.
                if (isAdded() && getView() != null) {
                    ((TextView) requireView().findViewById(R.id.lblError))
                            .setText(getString(R.string.error_api_access));
                }
            }
        });
    }
}
