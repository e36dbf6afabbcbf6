/*
 * Shows and edits the signed-in user's account: profile fields, a display colour for owners, a
 * password change and sign-out. The user comes from the session cache, or from a getMe request
 * when nothing is cached. Edits are compared with that user so only changed keys are sent, and an
 * email change first asks for the current password. Every request goes through run, which shows
 * the busy state and maps errors to messages. Results are ignored once the session generation
 * captured at view creation is no longer current, so a reply that arrives after logout or re-login
 * never touches the new session.
 */
package com.FennoVex.conciergerie.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.AuthActivity;
import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.databinding.FragmentAccountBinding;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.User;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AccountFragment extends Fragment {
    /**
     * Bundle key holding the owner's unsaved colour choice across recreation.
     */
    private static final String DRAFT_COLOR = "draft_color";
    private FragmentAccountBinding binding;
    private APIInterface api;
    private SessionManager session;
    private User user;
    /**
     * Draft colour as "#RRGGBB". It may differ from the stored one until saved, and is null when
     * the user is not an owner or has no colour.
     */
    private String color;
    /**
     * Session generation read in onViewCreated; every callback and signOut compares against it.
     */
    private long generation;
    /**
     * True while a request runs; save, password and colour actions return early while it is set.
     */
    private boolean busy;
    private AlertDialog emailPrompt;

    /**
     * Replaces the main container with a new instance and adds it to the back stack, so the
     * toolbar's popBackStack returns to the caller.
     */
    public static void open(Fragment source) {
        source.getParentFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.mainContainer, new AccountFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAccountBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        session = SessionManager.getInstance(requireContext());
        generation = session.getSessionGeneration();
        api = APIClient.createApi(requireContext());
        binding.accountToolbar.setNavigationOnClickListener(button -> getParentFragmentManager().popBackStack());
        binding.accountSave.setOnClickListener(button -> saveProfile());
        binding.accountChangePassword.setOnClickListener(button -> changePassword());
        binding.accountColor.setOnClickListener(button -> chooseColor());
        binding.accountLogout.setOnClickListener(button -> signOut(requireContext(), R.string.logout_success));

        // Example: a 800px keyboard over a 48px navigation bar gives 752px of bottom padding; with
        // the keyboard closed, max(0, 0 - 48) yields 0.
        ViewCompat.setOnApplyWindowInsetsListener(view, (fragmentView, insets) -> {
            int keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            // Garde la dernière action visible quand le clavier s'ouvre sans doubler les barres système.
            fragmentView.setPadding(0, 0, 0, Math.max(0, keyboard - navigation));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);

        // A cached user fills the form at once and enables it. Otherwise run disables everything
        // until getMe answers, because setBusy only enables inputs when user is non-null.
        user = session.getCurrentUser();
        if (user != null) {
            populate(user);
            if (savedInstanceState != null && isOwner()) {
                // The saved draft overrides the colour populate just read from the user, so an
                // unsaved pick survives rotation.
                color = savedInstanceState.getString(DRAFT_COLOR, color);
                renderColor();
            }
            setBusy(false);
            return;
        }

        run(api.getMe(), freshUser -> {
            // The fresh user is applied only if the session accepts it for the captured generation
            // and the view still exists.
            if (freshUser == null || !session.setCurrentUser(generation, freshUser) || binding == null) {
                return;
            }
            populate(freshUser);
            setBusy(false);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DRAFT_COLOR, color);
    }

    /**
     * Also resets color from the user's owner record, which discards any unsaved colour pick.
     */
    private void populate(User value) {
        user = value;
        binding.accountFirstName.setText(value.getPrenom());
        binding.accountLastName.setText(value.getNom());
        binding.accountEmail.setText(value.getEmail());
        binding.accountPhone.setText(value.getTelephone());
        color = value.getProprietaire() == null ? null : value.getProprietaire().getCouleur();
        // Le choix de couleur n'a de sens que pour les propriétaires.
        binding.accountColor.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
        if (isOwner()) {
            renderColor();
        }
    }

    private boolean isOwner() {
        return user != null && "PROPRIETAIRE".equals(user.getType());
    }

    /**
     * Anything other than exactly "#" plus six hex digits shows the neutral label without an icon,
     * so Color.parseColor is never reached with a malformed value.
     */
    private void renderColor() {
        if (color == null || !color.matches("#[0-9A-Fa-f]{6}")) {
            binding.accountColor.setIcon(null);
            binding.accountColor.setText(R.string.color_choice);
            return;
        }
        binding.accountColor.setText(getString(R.string.account_color_value, color));
        binding.accountColor.setIconResource(R.drawable.bg_dot);
        binding.accountColor.setIconTint(ColorStateList.valueOf(Color.parseColor(color)));
    }

    private void chooseColor() {
        if (!isOwner() || busy) {
            return;
        }
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(requireContext())
                .setTitle(getString(R.string.color_choice))
                .setPositiveButton(getString(R.string.ok), (ColorEnvelopeListener) (envelope, fromUser) -> {
                    if (binding != null) {
                        // Masking drops the alpha byte, e.g. 0xFF3366CC becomes "#3366CC".
                        // Uppercase with Locale.ROOT keeps the format stable across device
                        // locales.
                        color = String.format(Locale.ROOT, "#%06X", envelope.getColor() & 0xFFFFFF);
                        renderColor();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // The picker starts on the current colour only when it is valid; otherwise it keeps its
        // own default.
        if (color != null && color.matches("#[0-9A-Fa-f]{6}")) {
            builder.getColorPickerView().setInitialColor(Color.parseColor(color));
        }
        builder.show();
    }

    private void saveProfile() {
        if (user == null || busy) {
            return;
        }
        String first = text(binding.accountFirstName).trim();
        String last = text(binding.accountLastName).trim();
        String email = text(binding.accountEmail).trim();
        String phone = text(binding.accountPhone).trim();
        // Empty names or phone show a status message, while a bad email marks the field itself.
        if (first.isEmpty() || last.isEmpty() || phone.isEmpty()) {
            status(R.string.account_invalid_profile);
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.accountEmail.setError(getString(R.string.account_invalid_email));
            return;
        }
        // Only keys whose trimmed value differs from the loaded user are sent. Objects.equals also
        // treats a null stored value as changed.
        JsonObject body = new JsonObject();
        putChanged(body, "prenom", first, user.getPrenom());
        putChanged(body, "nom", last, user.getNom());
        putChanged(body, "email", email, user.getEmail());
        putChanged(body, "telephone", phone, user.getTelephone());
        // Colour is compared only when the owner has one; a null draft never clears the stored
        // colour.
        if (isOwner() && color != null) {
            String currentColor = user.getProprietaire() == null ? null : user.getProprietaire().getCouleur();
            putChanged(body, "couleur", color, currentColor);
        }
        if (body.size() == 0) {
            status(R.string.account_no_changes);
            return;
        }
        // An email change always goes through the password dialog, and submitProfile then runs
        // from there.
        if (body.has("email")) {
            confirmEmailChange(body);
            return;
        }
        submitProfile(body);
    }

    private void confirmEmailChange(JsonObject body) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_account_password, null);
        TextInputLayout passwordLayout = dialogView.findViewById(R.id.accountConfirmPasswordLayout);
        TextInputEditText passwordInput = dialogView.findViewById(R.id.accountConfirmPassword);
        emailPrompt = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.account_confirm_email)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.account_save, null)
                .create();
        // The positive button's listener is replaced after show, so an empty password keeps the
        // dialog open with an error instead of the dialog closing itself.
        emailPrompt.setOnShowListener(dialog -> emailPrompt.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String current = text(passwordInput);
            if (current.isEmpty()) {
                passwordLayout.setError(getString(R.string.account_current_password_required));
                return;
            }
            // The password is added to the same body, which saveProfile builds fresh on each save.
            body.addProperty("currentPassword", current);
            emailPrompt.dismiss();
            submitProfile(body);
        }));
        emailPrompt.show();
    }

    private void submitProfile(JsonObject body) {
        run(api.updateProfile(body), response -> {
            if (response == null || !session.setCurrentUser(generation, response) || binding == null) {
                return;
            }
            populate(response);
            // If the returned email still differs from the requested one (ignoring case), the
            // change is reported as pending rather than saved.
            boolean pendingEmail = body.has("email") && !body.get("email").getAsString().equalsIgnoreCase(response.getEmail());
            status(pendingEmail ? R.string.account_email_pending : R.string.account_profile_saved);
        });
    }

    private void changePassword() {
        if (user == null || busy) {
            return;
        }
        String current = text(binding.accountCurrentPassword);
        String replacement = text(binding.accountNewPassword);
        if (current.isEmpty()) {
            binding.accountCurrentPassword.setError(getString(R.string.account_current_password_required));
            return;
        }
        // Au moins 8 caractères et au plus 72 octets UTF-8.
        if (replacement.codePointCount(0, replacement.length()) < 8
                || replacement.getBytes(StandardCharsets.UTF_8).length > 72
                || replacement.equals(current)) {
            binding.accountNewPassword.setError(getString(R.string.account_invalid_password));
            return;
        }
        String repeated = text(binding.accountRepeatPassword);
        if (!replacement.equals(repeated)) {
            binding.accountRepeatPassword.setError(getString(R.string.account_password_mismatch));
            return;
        }
        // The application context outlives this fragment, so signOut can still show its toast and
        // start AuthActivity if the view is gone when the reply arrives.
        Context safeContext = requireContext().getApplicationContext();
        JsonObject body = new JsonObject();
        body.addProperty("currentPassword", current);
        body.addProperty("newPassword", replacement);
        run(api.changePassword(body), ignored -> signOut(safeContext, R.string.account_password_changed));
    }

    /**
     * Clears any previous status and disables input before enqueuing; Retrofit delivers both
     * callbacks on the main thread on Android.
     */
    private <T> void run(Call<T> call, Consumer<T> success) {
        setBusy(true);
        binding.accountStatus.setVisibility(View.GONE);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> request, Response<T> response) {
                // A stale generation drops the reply entirely, even the busy reset, because the
                // screen belongs to a session that no longer exists.
                if (!session.isGenerationCurrent(generation)) {
                    return;
                }
                if (binding != null) {
                    setBusy(false);
                }
                if (!response.isSuccessful()) {
                    if (binding != null) {
                        status(errorMessage(response));
                    }
                    return;
                }
                // The success consumer runs even if the view was destroyed, so each consumer
                // checks binding or avoids it itself.
                success.accept(response.body());
            }

            @Override
            public void onFailure(Call<T> request, Throwable throwable) {
                // Network failures show a generic connection message; the error content is not
                // inspected.
                if (binding == null || !session.isGenerationCurrent(generation)) {
                    return;
                }
                setBusy(false);
                status(R.string.account_connection_error);
            }
        });
    }

    /**
     * Reads the error body as a JSON object and maps its "error" code to a string resource.
     * Unknown codes fall through the switch, and a missing "error" key throws
     * NullPointerException, which the catch absorbs; both end on the generic message.
     */
    private int errorMessage(Response<?> response) {
        if (response.errorBody() != null) {
            try {
                JsonObject error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                switch (error.get("error").getAsString()) {
                    case "invalid_email":
                        return R.string.account_invalid_email;
                    case "email_in_use":
                        return R.string.account_email_in_use;
                    case "incorrect_password":
                        return R.string.account_incorrect_password;
                    case "invalid_profile":
                        return R.string.account_invalid_profile;
                    case "invalid_new_password":
                        return R.string.account_invalid_password;
                }
            } catch (IOException | RuntimeException ignored) {
                // Une réponse d'erreur inconnue retombe sur le message d'erreur générique.
            }
        }
        return R.string.account_request_error;
    }

    private void setBusy(boolean value) {
        busy = value;
        // Inputs stay disabled until a user is loaded, but logout is enabled whenever no request
        // runs, so a failed getMe still allows signing out.
        boolean enabled = user != null && !value;
        binding.accountProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        binding.accountFirstName.setEnabled(enabled);
        binding.accountLastName.setEnabled(enabled);
        binding.accountEmail.setEnabled(enabled);
        binding.accountPhone.setEnabled(enabled);
        binding.accountColor.setEnabled(enabled);
        binding.accountSave.setEnabled(enabled);
        binding.accountCurrentPassword.setEnabled(enabled);
        binding.accountNewPassword.setEnabled(enabled);
        binding.accountRepeatPassword.setEnabled(enabled);
        binding.accountChangePassword.setEnabled(enabled);
        binding.accountLogout.setEnabled(!value);
    }

    private void status(int message) {
        binding.accountStatus.setText(message);
        binding.accountStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once the generation is stale, so a late reply never clears a newer session.
     */
    private void signOut(Context context, int message) {
        if (!session.isGenerationCurrent(generation)) {
            return;
        }
        session.clear();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, AuthActivity.class);
        // NEW_TASK is needed to start from a non-activity context, and CLEAR_TASK removes the
        // signed-out screens from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A null Editable reads as an empty string, so callers can trim and compare without null
     * checks.
     */
    private static String text(TextInputEditText input) {
        return input.getText() == null ? "" : input.getText().toString();
    }

    private static void putChanged(JsonObject body, String key, String value, String oldValue) {
        if (!Objects.equals(value, oldValue)) {
            body.addProperty(key, value);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes an open password dialog, whose button listener uses this view's state, before the
        // view goes away.
        if (emailPrompt != null) {
            emailPrompt.dismiss();
            emailPrompt = null;
        }
        // Clearing binding tells pending callbacks that the view is gone; they test it before
        // touching the UI.
        binding = null;
        super.onDestroyView();
    }
}
