/*
 * Checks that launching MainActivity against the remote database prepared by TestHost fills
 * TinyDB. One test waits for the map image URL and the update, other-apps and emergency lists,
 * then decodes their JSON entries with Gson. The other test checks that a ProgressDialog appeared
 * during the metro download and that four stations arrive, with the name and data lists aligned by
 * index.
 */
package com.lantaren.locationreminder.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.google.gson.Gson;
import com.lantaren.locationreminder.TestHost;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.models.EmergencyDialog;
import com.lantaren.locationreminder.models.ResponceJson;
import com.lantaren.locationreminder.models.UpdateApp;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The remote database is the stand-in server from stubs/firebase, fed from its data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

    /**
     * Only read here; the activity under test writes these keys.
     */
    private final TinyDB tinyDB = Utility.getTinyDB(RuntimeEnvironment.getApplication());

    @Before
    public void startDatabase() throws Exception {
        TestHost.useDatabaseStandIn();
    }

    @Test
    public void syncStoresTheAppNodesChildren() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // All four conditions are awaited together because the keys may be written in any order,
        // and reading earlier could see partial data.
        TestHost.idleUntil(() -> !tinyDB.getString("map_img_url").isEmpty()
                && tinyDB.getListString("update_data").size() == 1
                && tinyDB.getListString("other_apps_data").size() == 2
                && tinyDB.getListString("emergency_data").size() == 1);

        assertEquals("https://metro.example/map/metro-map.png", tinyDB.getString("map_img_url"));
        // Each list entry is one JSON string, decoded into its model class.
        UpdateApp update = new Gson().fromJson(tinyDB.getListString("update_data").get(0), UpdateApp.class);
        assertEquals(2, update.getServerVersionCode());
        assertEquals("New version", update.getUpdateTitle());
        EmergencyDialog emergency = new Gson().fromJson(tinyDB.getListString("emergency_data").get(0), EmergencyDialog.class);
        assertEquals("Service notice", emergency.getEmergencyTitle());
        // Compared as sets, so the order in which the URLs were stored does not matter.
        assertEquals(new HashSet<>(Arrays.asList("https://apps.example/trainclock", "https://apps.example/busstop")),
                new HashSet<>(tinyDB.getListString("other_app_urls")));
    }

    @Test
    public void metroDownloadStoresEveryStation() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean loaderShown = false;
        // Runs right after setup and only asks whether any shown dialog was a ProgressDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loaderShown |= dialog instanceof ProgressDialog;
        }
        assertTrue(loaderShown);
        TestHost.idleUntil(() -> tinyDB.getListString("pref_station_name").size() == 4);

        List<String> names = tinyDB.getListString("pref_station_name");
        assertEquals(new HashSet<>(Arrays.asList("Rajiv Chowk", "Kashmere Gate", "Hauz Khas", "Dwarka Sector 21")),
                new HashSet<>(names));
        ArrayList<String> stations = tinyDB.getListString("pref_station_data");
        // Index i of "pref_station_name" and of "pref_station_data" must describe the same
        // station. This loop fails if the two lists are written in different orders.
        for (int i = 0; i < names.size(); i++) {
            ResponceJson station = new Gson().fromJson(stations.get(i), ResponceJson.class);
            assertEquals(names.get(i), station.getName());
            // Every downloaded station must list at least two lines.
            assertTrue(station.getDetails().getLine().size() >= 2);
        }
    }
}
