/*
 * Walks the sign-in and registration host, home, apartment detail and calendar through their
 * views, against the seeded backend server. Each test starts from the seed, and only the tests
 * that need a session sign in. The sign-in test instead logs in through the login form and checks
 * the hand-off to MainActivity. Helpers poll until a list has items or its first row is laid out,
 * because lists fill asynchronously after network and database work.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.FennoVex.conciergerie.details.AppartementDetailFragment;
import com.FennoVex.conciergerie.details.LocationDetailFragment;
import com.FennoVex.conciergerie.network.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and registration hosts, home, apartment detail and calendar, through their views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Only the reset happens here: the registration and login tests need no session, so the
        // others sign in themselves.
        TestEnv.backend();
    }

    private static RecyclerView filled(View root, int id) throws InterruptedException {
        // Returns the list only once it exists and its adapter has items; null keeps await
        // polling.
        return TestEnv.await(() -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
    }

    private static void tapFirst(RecyclerView list) throws InterruptedException {
        // The first view holder is null until the list lays out, so it is awaited before the
        // click.
        TestEnv.await(() -> list.findViewHolderForAdapterPosition(0)).itemView.performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void signingInReachesMainActivityWhichLoadsTheUserSchedulesTheJobsAndListsTheApartments() throws Exception {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        // The login form is shown in a page that may not be attached yet, so the email field is
        // awaited.
        TestEnv.await(() -> auth.findViewById(R.id.pEmail));
        ((EditText) auth.findViewById(R.id.pEmail)).setText(TestEnv.CONCIERGE);
        ((EditText) auth.findViewById(R.id.pPassword)).setText(TestEnv.CONCIERGE_PASSWORD);
        auth.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives asynchronously, so the test waits for MainActivity to be
        // started.
        Intent next = TestEnv.await(() -> shadowOf(auth).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // openMain relies on the session the form just stored, then unlocks the screen.
        MainActivity main = TestEnv.openMain();
        assertTrue(TestEnv.shown(main) instanceof HomeFragment);
        assertNotNull(TestEnv.await(() -> SessionManager.getInstance(context).getCurrentUser()));
        // Lists the three seeded apartments once the user has loaded.
        assertEquals(3, filled(main.getWindow().getDecorView(), R.id.recyclerAppartements).getAdapter().getItemCount());
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Checks that MainActivity scheduled both of these jobs.
        assertNotNull(jobs.getPendingJob(4020));
        assertNotNull(jobs.getPendingJob(4015));
    }

    @Test
    public void registrationValidatesThenShowsTheServersAnswers() throws Exception {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        ((ViewPager2) auth.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View form = TestEnv.await(() -> auth.findViewById(R.id.frameLayout));
        form.findViewById(R.id.btnInscription).performClick();
        // Submitting the empty form gives the empty-fields error without reaching the server.
        assertEquals(context.getString(R.string.error_empty_fields), text(form, R.id.lblErrorRegister));

        // Owners join the seeded agency (3 of its 6 places taken) with its code.
        form.findViewById(R.id.userTypeSwitch).performClick();
        // The agency has 6 places with 3 taken. The first three new owners fill it, so the fourth
        // gets quota full. The fifth reuses the first email and gets the account-creation error.
        int[] answers = {R.string.registration_check_email, R.string.registration_check_email,
                R.string.registration_check_email, R.string.registration_quota_full, R.string.error_account_creation};
        String[] emails = {"a@example.test", "b@example.test", "c@example.test", "d@example.test", "a@example.test"};
        for (int i = 0; i < answers.length; i++) {
            // Field values carry the loop index, for example 0harbour-lights, so each attempt
            // differs.
            for (int field : new int[]{R.id.txtSurname, R.id.txtName, R.id.txtPassword, R.id.txtPhone})
                ((EditText) form.findViewById(field)).setText(i + "harbour-lights");
            ((EditText) form.findViewById(R.id.txtEmail)).setText(emails[i]);
            ((EditText) form.findViewById(R.id.txtCodeSynchro)).setText("PORT-2025");
            form.findViewById(R.id.btnInscription).performClick();
            String expected = context.getString(answers[i]);
            // The server answers asynchronously, so the error label is polled until it shows the
            // expected text.
            TestEnv.await(() -> expected.equals(text(form, R.id.lblErrorRegister)));
        }
    }

    @Test
    public void homeActionsPanelOpensAndClosesAndTheSyncStatusOpensTheOfflineActivity() throws Exception {
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        MainActivity main = TestEnv.openMain();
        main.findViewById(R.id.homeActionsToggle).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeActions).getVisibility());
        // A tap on the scrim hides both the panel and the scrim.
        main.findViewById(R.id.homeActionsScrim).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.homeActions).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.homeActionsScrim).getVisibility());

        // MainActivity's sync completes and the status line shows its time.
        String synced = context.getString(R.string.sync_last_at, "");
        // The label is formatted with an empty time, so the prefix matches whatever time is shown.
        TestEnv.await(() -> text(main.getWindow().getDecorView(), R.id.homeSyncStatus).startsWith(synced));
        main.findViewById(R.id.homeSyncStatus).performClick();
        Fragment home = TestEnv.shown(main);
        // The offline activity opens as a child fragment of the home screen, under that tag.
        TestEnv.await(() -> home.getChildFragmentManager().findFragmentByTag("offline_activity"));
    }

    @Test
    public void anApartmentOpensItsDetailWithItsStaysAndIsNotDeletedWhileItHasStays() throws Exception {
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        MainActivity main = TestEnv.openMain();
        View root = main.getWindow().getDecorView();
        // The first seeded apartment has one rental under way and one to come, so its active card
        // is shown.
        tapFirst(filled(root, R.id.recyclerAppartements));
        assertTrue(TestEnv.shown(main) instanceof AppartementDetailFragment);

        // Studio du Port: stay 1 is under way, stay 2 is to come.
        assertEquals(2, filled(root, R.id.recyclerLocations).getAdapter().getItemCount());
        assertEquals("Studio du Port", text(root, R.id.tvNomAppartement));
        assertEquals("Jo Doe", text(root, R.id.tvLocataire));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardLocationActive).getVisibility());

        ((Toolbar) main.findViewById(R.id.detailToolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete_detail, 0);
        // Confirming the delete is refused because the apartment still has stays, and the detail
        // stays open.
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        String conflict = context.getString(R.string.delete_apartment_conflict);
        TestEnv.await(() -> conflict.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestEnv.shown(main) instanceof AppartementDetailFragment);

        // Back restores the home tabs with their pages.
        main.getSupportFragmentManager().popBackStack();
        // Back returns to home, and its apartment list fills again.
        assertTrue(TestEnv.shown(main) instanceof HomeFragment);
        assertEquals(3, filled(root, R.id.recyclerAppartements).getAdapter().getItemCount());
    }

    /** A phone-sized screen: below the month grid, Robolectric's default 470dp leaves no room for the day's list. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theCalendarListsTodaysStaysAndOneOpensItsRental() throws Exception {
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        MainActivity main = TestEnv.openMain();
        ((ViewPager2) main.findViewById(R.id.homeViewPager)).setCurrentItem(2, false);
        // The calendar's day list shows today's single stay, and tapping it opens rental 1.
        RecyclerView today = filled(main.getWindow().getDecorView(), R.id.recyclerDayEvents);
        assertEquals(1, today.getAdapter().getItemCount());
        tapFirst(today);
        Fragment shown = TestEnv.shown(main);
        assertTrue(shown instanceof LocationDetailFragment);
        assertEquals(1, shown.requireArguments().getInt("location_id"));
    }
}
