/*
 * Sign-in host: a toolbar and two swipeable tabs, sign in and register, over AuthPagerAdapter. It
 * is a plain AppCompatActivity because AccountProtectedActivity sends every screen without
 * credentials here.
 */
package com.FennoVex.conciergerie;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.FennoVex.conciergerie.databinding.ActivityAuthBinding;
import com.FennoVex.conciergerie.network.AuthApiClient;
import com.google.android.material.tabs.TabLayoutMediator;

public class AuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login and register pages call AuthApiClient.getInstance(), which needs init first.
        AuthApiClient.init(this);
        ActivityAuthBinding binding = ActivityAuthBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.viewPager.setAdapter(new AuthPagerAdapter(this));
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) ->
                tab.setText(position == 1 ? R.string.register : R.string.action_sign_in)).attach();
    }
}
