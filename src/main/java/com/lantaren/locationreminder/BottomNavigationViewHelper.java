/*
 * Selects a bottom navigation item by its menu position rather than its id, so callers need not
 * know item ids.
 */
package com.lantaren.locationreminder;

import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {

    /**
     * Selects the menu item at the given position, as a tap on it would.
     */
    public static void selectLaunchNavItem(BottomNavigationView view, int position) {
        view.setSelectedItemId(view.getMenu().getItem(position).getItemId());
    }
}
