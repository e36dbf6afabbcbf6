/*
 * Inflates every generated view binding with an inflater themed like the app, so any layout that
 * fails to inflate, or any binding whose required view is missing, fails the test. It then checks
 * the starting state of two views that the code changes at run time.
 */
package com.FennoVex.conciergerie.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.FennoVex.conciergerie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void everyBindingFindsItsViewsInItsLayoutUnderTheAppTheme() {
        // Theme attributes used by the layouts resolve only under the app theme, so inflating with
        // the bare application context could fail on them.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_MyConciergerie));
        // Each entry is a binding's static inflate(LayoutInflater), taken as a Function so that
        // one loop can inflate them all. A binding left out of this list is never inflated here.
        List<Function<LayoutInflater, ViewBinding>> bindings = List.of(
                ActivityAddAppartmentBinding::inflate, ActivityAuthBinding::inflate,
                ActivityMainBinding::inflate, BottomSheetDayBinding::inflate,
                DialogAccountPasswordBinding::inflate, DialogAddLocationBinding::inflate,
                DialogAddLocationServiceBinding::inflate, DialogEditLocationBinding::inflate,
                DialogServiceActionBinding::inflate, FragmentAccountBinding::inflate,
                FragmentAppartementDetailBinding::inflate, FragmentAppartementsBinding::inflate,
                FragmentCalendarBinding::inflate, FragmentHomeBinding::inflate,
                FragmentLocationBinding::inflate, FragmentLocationDetailBinding::inflate,
                FragmentLoginBinding::inflate, FragmentRegisterBinding::inflate,
                FragmentServiceCatalogBinding::inflate, FragmentServiceEditorBinding::inflate,
                ItemAppartementBinding::inflate, ItemCalendarDayBinding::inflate,
                ItemDayEventBinding::inflate, ItemLocationBinding::inflate,
                ItemLocationServiceBinding::inflate, ItemPlanningDayBinding::inflate,
                ItemPlanningEventBinding::inflate);
        for (Function<LayoutInflater, ViewBinding> inflate : bindings) {
            // The generated inflate throws if the layout cannot be inflated or a bound view id is
            // absent, so the test fails on that binding.
            assertNotNull(inflate.apply(inflater).getRoot());
        }

        // The code only shows the date error and only sets text on the service status.
        DialogEditLocationBinding edit = DialogEditLocationBinding.inflate(inflater);
        // Both states come from the layout XML itself. The view starts hidden, with a non-empty
        // message already in place for when it is shown.
        assertEquals(View.GONE, edit.locationDateError.getVisibility());
        assertFalse(edit.locationDateError.getText().toString().isEmpty());
        // The status view must be visible straight after inflation, because only its text is
        // changed later.
        assertEquals(View.VISIBLE, DialogAddLocationServiceBinding.inflate(inflater)
                .locationServiceStatus.getVisibility());
    }
}
