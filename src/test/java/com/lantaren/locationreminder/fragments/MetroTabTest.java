/*
 * Tests the metro tab, BottomTabTwo, inside MainActivity. Before each test, the remote database is
 * switched off and two stations are stored: their JSON under "pref_station_data" and matching
 * names under "pref_station_name". Then the tab opens. getResult fills the from and to fields,
 * presses the result button and drains the main looper. The tests check the detail card and the
 * distance text under all three saved metro units, and the blank and unknown station errors. They
 * also check that stations arriving from the remote database after the tab is up become
 * suggestions and can be found.
 */
package com.lantaren.locationreminder.fragments;

import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.TestHost;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MetroTabTest {

    /**
     * Root view of BottomTabTwo in the most recently opened activity. openTab overwrites it, and
     * it stays null if no such fragment is attached.
     */
    private View tab;

    /** The metro tab with two stations stored, as the metro download leaves them. */
    @Before
    public void openMetroTab() {
        // The database is off so the only stations are the two written below.
        TestHost.useNoDatabase();
        TinyDB tinyDB = Utility.getTinyDB(RuntimeEnvironment.getApplication());
        // Each entry has the shape a station download stores. The layout and the first line are
        // what the detail card shows.
        tinyDB.putListString("pref_station_data", new ArrayList<>(Arrays.asList(
                "{\"name\":\"Rajiv Chowk\",\"details\":{\"latitude\":28.6328,\"longitude\":77.2197,\"layout\":\"Underground\",\"line\":[\"Yellow Line\",\"Blue Line\"]}}",
                "{\"name\":\"Hauz Khas\",\"details\":{\"latitude\":28.5433,\"longitude\":77.2066,\"layout\":\"Elevated\",\"line\":[\"Magenta Line\"]}}")));
        tinyDB.putListString("pref_station_name", new ArrayList<>(Arrays.asList("Rajiv Chowk", "Hauz Khas")));
        openTab();
    }

    private void openTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomTabTwo) {
                tab = fragment.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void getResult(String from, String to) {
        ((TextView) tab.findViewById(R.id.search_station_from)).setText(from);
        ((TextView) tab.findViewById(R.id.search_station_to)).setText(to);
        tab.findViewById(R.id.button_get_result).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void distanceBetweenStoredStationsInTheSavedUnit() {
        // The expected distance uses Location.distanceTo truncated to whole meters. The texts
        // match only if the tab derives its distance in the same way.
        Location from = new Location("");
        from.setLatitude(28.6328);
        from.setLongitude(77.2197);
        Location to = new Location("");
        to.setLatitude(28.5433);
        to.setLongitude(77.2066);
        int meters = (int) from.distanceTo(to);

        // Lowercase "rajiv chowk" still finds the stored station, and the from-name field shows
        // the text as typed.
        getResult("rajiv chowk", "Hauz Khas");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_view_detail).getVisibility());
        assertEquals("rajiv chowk", text(R.id.text_view_station_from_name));
        assertEquals("Underground", text(R.id.text_view_station_from_layout));
        assertEquals("Yellow Line", text(R.id.text_view_station_from_line_color));
        assertEquals("Elevated", text(R.id.text_view_station_to_layout));
        assertEquals("Magenta Line", text(R.id.text_view_station_to_line_color));
        // Unit 0 shows the whole meters as a float followed by "Meter", so 9984 meters shows as
        // "9984.0Meter".
        assertEquals((float) meters + "Meter", text(R.id.text_view_distance));

        // Unit 1 divides the same whole meters by 1000, so 9984 shows as "9.984Km". The unit is
        // read again on each click.
        MapUtility.putUnitMetro(RuntimeEnvironment.getApplication(), 1);
        getResult("Rajiv Chowk", "Hauz Khas");
        assertEquals(meters / 1000.0 + "Km", text(R.id.text_view_distance));

        // Unit 2 divides by 1609.344 meters per mile.
        MapUtility.putUnitMetro(RuntimeEnvironment.getApplication(), 2);
        getResult("Rajiv Chowk", "Hauz Khas");
        assertEquals(meters / 1609.344 + "Miles", text(R.id.text_view_distance));
    }

    @Test
    public void stationsDownloadedAfterTheFirstResumeAreSuggestedAndFound() throws Exception {
        // The database is switched on and the default shared preferences are cleared before a
        // second activity is opened. The suggestions are then expected to grow to the downloaded
        // stations after the tab is up.
        TestHost.useDatabaseStandIn();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        openTab();
        AutoCompleteTextView from = (AutoCompleteTextView) tab.findViewById(R.id.search_station_from);
        // Waits until the from field's adapter holds all four downloaded stations.
        TestHost.idleUntil(() -> from.getAdapter().getCount() == 4);

        // Neither of these stations is in the Before data, so finding them shows that the lookup
        // uses the downloaded list.
        getResult("Kashmere Gate", "Dwarka Sector 21");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_view_detail).getVisibility());
    }

    @Test
    public void blankAndUnknownStationsShowTheirErrors() {
        // A single space counts as blank, so the input is trimmed before the empty check.
        getResult(" ", "Hauz Khas");
        assertEquals("This field cannot be blank", String.valueOf(((TextView) tab.findViewById(R.id.search_station_from)).getError()));

        // An unknown name gets its own error on the to field, and the detail card stays hidden.
        getResult("Rajiv Chowk", "Nowhere");
        assertEquals("Select a valid station", String.valueOf(((TextView) tab.findViewById(R.id.search_station_to)).getError()));
        assertEquals(View.GONE, tab.findViewById(R.id.card_view_detail).getVisibility());
    }
}
