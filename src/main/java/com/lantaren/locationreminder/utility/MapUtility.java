/*
 * Stores the chosen distance unit separately for the map and the metro screens, and converts
 * metres to kilometres or miles.
 */
package com.lantaren.locationreminder.utility;

import android.content.Context;

/**
 * Saved radius units, as spinner positions: 0 metre, 1 kilometre, 2 mile.
 */
public class MapUtility {

    public static void putUnitMap(Context context, int position) {
        Utility.getTinyDB(context).putInt("pref_unit_map", position);
    }

    /**
     * Returns 0, metres, when nothing was saved.
     */
    public static int getSavedUnitPositionMap(Context context) {
        return Utility.getTinyDB(context).getInt("pref_unit_map");
    }

    public static void putUnitMetro(Context context, int position) {
        Utility.getTinyDB(context).putInt("pref_unit_metro", position);
    }

    public static int getSavedUnitPositionMetro(Context context) {
        return Utility.getTinyDB(context).getInt("pref_unit_metro");
    }

    public static double meterToKiloMeter(double meter) {
        // 2500 m gives 2.5.
        return meter / 1000;
    }

    public static double meterToMile(double meter) {
        // Uses 1609.344 m per international mile, so 3218.688 m gives 2.0.
        return meter / 1609.344;
    }
}
