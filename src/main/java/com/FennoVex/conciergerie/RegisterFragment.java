/*
 * Registration form. The switch chooses between a concierge and an owner account. An owner must
 * give the sync code of the conciergerie (a concierge without one opens a new conciergerie) and may
 * pick a display colour with the same colour picker as the account screen. The other fields must
 * be filled. The form is posted to the registration call and the answer is shown under the form:
 * an e-mail to confirm before signing in, a full account quota, another refusal, or no access to
 * the server. Answers are shown only while the same view is displayed.
 */
package com.FennoVex.conciergerie;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.databinding.FragmentRegisterBinding;
import com.FennoVex.conciergerie.network.AuthApiClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment {
    private FragmentRegisterBinding binding;
    /** The owner's colour as "#RRGGBB", null until one is picked. */
    private String color;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRegisterBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.userTypeSwitch.setOnCheckedChangeListener((button, owner) -> showColor(owner));
        showColor(binding.userTypeSwitch.isChecked());
        binding.txtColor.setOnClickListener(button -> chooseColor());
        binding.btnInscription.setOnClickListener(button -> register());
    }

    private void showColor(boolean owner) {
        binding.txtColor.setVisibility(owner ? View.VISIBLE : View.GONE);
    }

    private void chooseColor() {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(requireContext())
                .setTitle(getString(R.string.color_choice))
                .setPositiveButton(getString(R.string.ok), (ColorEnvelopeListener) (envelope, fromUser) -> {
                    if (binding == null) return;
                    color = String.format(Locale.ROOT, "#%06X", envelope.getColor() & 0xFFFFFF);
                    binding.txtColor.setText(getString(R.string.account_color_value, color));
                    binding.txtColor.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_dot, 0, 0, 0);
                    binding.txtColor.setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        if (color != null) builder.getColorPickerView().setInitialColor(Color.parseColor(color));
        builder.show();
    }

    private void register() {
        boolean owner = binding.userTypeSwitch.isChecked();
        String nom = text(binding.txtSurname);
        String prenom = text(binding.txtName);
        String email = text(binding.txtEmail);
        // The password is sent as typed; the other fields are trimmed.
        String password = binding.txtPassword.getText().toString();
        String phone = text(binding.txtPhone);
        String code = text(binding.txtCodeSynchro);
        if (nom.isEmpty() || prenom.isEmpty() || email.isEmpty() || password.isEmpty()
                || phone.isEmpty() || (owner && code.isEmpty())) {
            binding.lblErrorRegister.setText(R.string.error_empty_fields);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("nom", nom);
        body.addProperty("prenom", prenom);
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("telephone", phone);
        body.addProperty("type", owner ? "PROPRIETAIRE" : "CONCIERGE");
        if (!code.isEmpty()) body.addProperty("codeSynchro", code);
        if (owner && color != null) body.addProperty("couleur", color);
        View view = requireView();
        binding.btnInscription.setEnabled(false);
        binding.lblErrorRegister.setText(null);
        AuthApiClient.getInstance().register(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                int message = response.isSuccessful() ? R.string.registration_check_email : refusal(response);
                if (getView() == view) show(message);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                if (getView() == view) show(R.string.error_api_access);
            }
        });
    }

    private void show(int message) {
        binding.btnInscription.setEnabled(true);
        binding.lblErrorRegister.setText(message);
    }

    /** Maps the {"error": code} body of a refusal; anything unreadable is a plain refusal. */
    private static int refusal(Response<?> response) {
        try (ResponseBody errorBody = response.errorBody()) {
            if (errorBody != null && "registration_quota_full".equals(JsonParser.parseString(
                    errorBody.string()).getAsJsonObject().get("error").getAsString())) {
                return R.string.registration_quota_full;
            }
        } catch (IOException | RuntimeException ignored) {
            // Falls through to the generic refusal.
        }
        return R.string.error_account_creation;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
