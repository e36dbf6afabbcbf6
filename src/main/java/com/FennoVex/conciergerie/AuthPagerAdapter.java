/*
 * Supplies the two authentication pages to a ViewPager2: position 1 is the registration form,
 * while position 0 and any other position give the login form.
 */
package com.FennoVex.conciergerie;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class AuthPagerAdapter extends FragmentStateAdapter {

    public AuthPagerAdapter(@NonNull AppCompatActivity fa) {
        super(fa);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1: return new RegisterFragment();
            case 0:
            default: return new LoginFragment();
        }
    }

    @Override
    public int getItemCount() { return 2; }
}
