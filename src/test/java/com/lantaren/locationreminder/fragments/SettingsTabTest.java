/*
 * Tests the settings tab, BottomTabThree, inside MainActivity. openSettingsTab builds a fresh
 * activity, keeps it in the activity field for snackbar and intent checks, and returns the tab's
 * root view. The tests edit the map and metro radius fields and spinners and save them. They read
 * the results back from TinyDB, from MapUtility and from a newly opened tab. They also cover the
 * blank and unparsable radius errors and opening MetroMapActivity from the tab.
 */
package com.lantaren.locationreminder.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.MetroMapActivity;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private final TinyDB tinyDB = Utility.getTinyDB(RuntimeEnvironment.getApplication());
    /**
     * Set on every openSettingsTab call, so after a reopen it points at the newest activity.
     */
    private MainActivity activity;

    /**
     * Returns null if no BottomTabThree fragment is attached, and the tests use the result without
     * checking it.
     */
    private View openSettingsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomTabThree) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Idles first so the posted snackbar is shown. It then reads the design library's snackbar
     * text view in the current activity.
     */
    private String snackbarText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSettingsAreStoredAndShownBack() {
        View tab = openSettingsTab();
        // The default map radius shows as "1000.0", the text form of a double.
        assertEquals("1000.0", text(tab, R.id.text_view_radius_map));

        tab.findViewById(R.id.image_view_radius_map).performClick();
        ((EditText) tab.findViewById(R.id.edit_text_radius_map)).setText("2.5");
        ((Spinner) tab.findViewById(R.id.spinner_radius_unit_map)).setSelection(1);
        ((Spinner) tab.findViewById(R.id.spinner_map_type)).setSelection(2);
        // Saves radius 2.5 at unit position 1 with map type 2. The radius is stored as a double,
        // the unit goes through MapUtility and the map type is stored as an int.
        tab.findViewById(R.id.button_save_map_settings).performClick();
        assertEquals("Settings saved", snackbarText());
        assertEquals(2.5, tinyDB.getDouble("pref_distance_radius_map", 0), 0);
        assertEquals(1, MapUtility.getSavedUnitPositionMap(activity));
        assertEquals(2, tinyDB.getInt("pref_selected_map"));
        // After saving, the radius text view is visible again and shows the new value.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.text_view_radius_map).getVisibility());
        assertEquals("2.5", text(tab, R.id.text_view_radius_map));

        tab.findViewById(R.id.image_view_radius_metro).performClick();
        ((EditText) tab.findViewById(R.id.edit_text_radius_metro)).setText("500");
        ((Spinner) tab.findViewById(R.id.spinner_radius_unit_metro)).setSelection(2);
        tab.findViewById(R.id.button_save_metro_settings).performClick();
        // The text "500" is stored as 500.0, which is why it is shown back later as "500.0".
        assertEquals(500, tinyDB.getDouble("pref_distance_radius_metro", 0), 0);
        assertEquals(2, MapUtility.getSavedUnitPositionMetro(activity));

        // A second save with nothing edited reports "No changes" instead of "Settings saved".
        tab.findViewById(R.id.button_save_metro_settings).performClick();
        assertEquals("No changes", snackbarText());

        // A new activity shows that the values are read back from storage, not kept in the old
        // views.
        View shownBack = openSettingsTab();
        assertEquals("2.5", text(shownBack, R.id.text_view_radius_map));
        assertEquals("500.0", text(shownBack, R.id.text_view_radius_metro));
        assertEquals(1, ((Spinner) shownBack.findViewById(R.id.spinner_radius_unit_map)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) shownBack.findViewById(R.id.spinner_map_type)).getSelectedItemPosition());
    }

    @Test
    public void blankOrUnparsableRadiusShowsTheErrorAndStoresNothing() {
        View tab = openSettingsTab();
        tab.findViewById(R.id.image_view_radius_map).performClick();
        EditText radius = (EditText) tab.findViewById(R.id.edit_text_radius_map);
        // Whitespace alone counts as blank. The default of -1 proves that nothing was stored.
        radius.setText("  ");
        tab.findViewById(R.id.button_save_map_settings).performClick();

        assertEquals("This field cannot be blank", String.valueOf(radius.getError()));
        assertEquals(-1, tinyDB.getDouble("pref_distance_radius_map", -1), 0);

        // A lone "." is not a number, yet the metro field shows it gets the same blank error, and
        // neither radius is stored.
        radius.setText(".");
        tab.findViewById(R.id.button_save_map_settings).performClick();
        EditText metroRadius = (EditText) tab.findViewById(R.id.edit_text_radius_metro);
        metroRadius.setText(".");
        tab.findViewById(R.id.button_save_metro_settings).performClick();

        assertEquals("This field cannot be blank", String.valueOf(metroRadius.getError()));
        assertEquals(-1, tinyDB.getDouble("pref_distance_radius_map", -1), 0);
        assertEquals(-1, tinyDB.getDouble("pref_distance_radius_metro", -1), 0);
    }

    @Test
    public void metroMapOpensFromTheSettingsTab() {
        View tab = openSettingsTab();
        // Tapping the map icon must start MetroMapActivity.
        tab.findViewById(R.id.image_view_open_map).performClick();
        assertEquals(MetroMapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
