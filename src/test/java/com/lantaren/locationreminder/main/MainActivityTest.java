/*
 * Tests MainActivity: the tabs and pager, the drawer when signed in and signed out, the dialogs at
 * start, exiting with back, and purchases. Helpers write preconditions into TinyDB before launch.
 * launch builds the activity and drains the main looper so posted dialogs and snackbars run.
 * select fires drawer items by id, and shownDialogTitled searches shown dialogs by title. Several
 * activities can be launched in one test, so dialogs are matched by title and only while still
 * showing.
 */
package com.lantaren.locationreminder.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.SignInActivity;
import com.lantaren.locationreminder.fragments.BottomTabOne;
import com.lantaren.locationreminder.fragments.BottomTabThree;
import com.lantaren.locationreminder.fragments.BottomTabTwo;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup runs work posted during start before the test looks at the screen.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a text view from the drawer's first header view.
     */
    private static String text(MainActivity activity, int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    private static String signInTitle(MainActivity activity) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.action_sign_in).getTitle().toString();
    }

    /**
     * performIdentifierAction runs the handler a tap would run, without opening the drawer. Idling
     * then lets any posted results run.
     */
    private static void select(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the logged-in flag, name and email directly, so the next launch starts signed in
     * without SignInActivity.
     */
    private static void signIn() {
        TinyDB tinyDB = Utility.getTinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putBoolean("pref_user_logged_in", true);
        tinyDB.putString("pref_user_name", "Asha Rao");
        tinyDB.putString("pref_user_email", "asha@example.com");
    }

    /** An update entry as the remote settings sync stores it. */
    private void storeUpdate(int serverVersionCode, String title) {
        Utility.getTinyDB(context).putListString("update_data", new ArrayList<>(Collections.singletonList(
                "{\"serverVersionCode\":" + serverVersionCode + ",\"updateTitle\":\"" + title + "\",\"updateMsg\":\"m\"}")));
    }

    /**
     * Returns the first still-showing AlertDialog whose title matches exactly, or null. Dialogs
     * from an earlier launch in the same test count if they were never dismissed.
     */
    private static AlertDialog shownDialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void startShowsThreeTabsPagingTheFragmentsAndASignedOutDrawer() {
        MainActivity activity = launch();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Location remind", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(2).getText().toString());
        // Selecting tab 2 must move the pager to page 2.
        tabs.getTabAt(2).select();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        ArrayList<Class<?>> pages = new ArrayList<>();
        // The fragment list has no fixed order, so classes are compared by containment.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        assertTrue(pages.containsAll(java.util.Arrays.asList(BottomTabOne.class, BottomTabTwo.class, BottomTabThree.class)));

        assertEquals("Hi User", text(activity, R.id.text_view_user_name));
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Signed out, the header shows the sign-in button and the default "Hi User" name.
        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.button_sign_in).getVisibility());
        assertEquals("Login", signInTitle(activity));
    }

    @Test
    public void onlineStartShowsTheUpdateOnlyWhenTheServerVersionIsNewer() {
        // A stored server version of 1 must not prompt, while 2 must. This assumes the default
        // shadow connectivity counts as online.
        storeUpdate(1, "Same version");
        launch();
        assertNull(shownDialogTitled("Same version"));

        storeUpdate(2, "New version");
        launch();
        assertNotNull(shownDialogTitled("New version"));
        // An online start must not show the "No internet" dialog alongside the update.
        assertNull(shownDialogTitled("No internet"));
    }

    @Test
    public void offlineStartShowsTheInternetOffDialog() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start shows "No internet" and suppresses the update dialog
        // even though version 2 is newer.
        shadowOf(manager).setActiveNetworkInfo(null);
        storeUpdate(2, "New version");
        launch();
        assertNotNull(shownDialogTitled("No internet"));
        assertNull(shownDialogTitled("New version"));
    }

    @Test
    public void drawerMenuSharesRatesSignsInAndExits() {
        MainActivity activity = launch();

        select(activity, R.id.action_share);
        // Sharing wraps an ACTION_SEND in a chooser, and the shared text carries the package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lantaren.locationreminder"));

        // Rating opens a view Intent ending in the package id and sets "pref_already_rated".
        // backSnackbarOffersRateOnlyUntilRated depends on that flag.
        select(activity, R.id.action_rate_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("id=com.lantaren.locationreminder"));
        assertTrue(Utility.getTinyDB(context).getBoolean("pref_already_rated"));

        // Signed out, the same item starts SignInActivity.
        select(activity, R.id.action_sign_in);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        select(activity, R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutDialogContinueSignsOut() {
        signIn();
        MainActivity activity = launch();

        // Signed in, the item starts nothing and shows the logout dialog, whose content ends with
        // the stored user name.
        select(activity, R.id.action_sign_in);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = (TextView) dialog.findViewById(R.id.text_view_logout_content);
        assertTrue(content.getText().toString().endsWith("Asha Rao"));
        // Continue must close the dialog and clear both the logged-in flag and the stored name.
        dialog.findViewById(R.id.button_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(Utility.getTinyDB(context).getBoolean("pref_user_logged_in"));
        assertEquals("", Utility.getTinyDB(context).getString("pref_user_name"));
    }

    /**
     * Can return null when no snackbar with an action has been inflated.
     */
    private static View snackbarAction(MainActivity activity) {
        return activity.findViewById(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        MainActivity activity = launch();

        // The first back press shows a snackbar and does not finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Press back again to exit", message.getText().toString());
        assertEquals(View.VISIBLE, snackbarAction(activity).getVisibility());

        // Waiting 2100 ms passes the two-second window, so the next press counts as a first press
        // again. For example, presses at 0 ms and 2100 ms do not finish, but a second press right
        // after 2100 ms does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSnackbarOffersRateOnlyUntilRated() {
        Utility.getTinyDB(context).putBoolean("pref_already_rated", true);
        MainActivity activity = launch();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View action = snackbarAction(activity);
        // Once rated, the rate action is either absent or hidden.
        assertTrue(action == null || action.getVisibility() != View.VISIBLE);
    }

    @Test
    public void purchaseIsStoredOnlyWhenTheStoreReportsIt() {
        MainActivity activity = launch();
        // A false flag right after launch shows that starting the app does not set it.
        assertFalse(Utility.getTinyDB(context).getBoolean("in_app_ad_free"));

        // Reporting the ad-free product id, with null details, must store "in_app_ad_free" as
        // true.
        activity.onProductPurchased("destination_alarm_1_id_ad_free", null);
        assertTrue(Utility.getTinyDB(context).getBoolean("in_app_ad_free"));
    }
}
