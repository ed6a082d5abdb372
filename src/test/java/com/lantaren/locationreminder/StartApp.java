/*
 * Launches MainActivity through Robolectric with a launcher Intent against the local database
 * server. It waits until preferences hold a non-empty pref_station_name list, then prints every
 * visible text and writes the rendered window to a PNG. The wait keeps the capture from being
 * taken before that data exists.
 */
package com.lantaren.locationreminder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, against the database stand-in, prints the texts on
 * screen and saves the window as target/start-screen.png. Not part of the test suite: run it with
 * {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.useDatabaseStandIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start, resume and visible, so the window is
        // laid out before it is drawn.
        final Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Polls for up to ten seconds, running queued main-thread work between checks.
        TestHost.idleUntil(() -> Utility.getTinyDB(activity).getListString("pref_station_name").size() > 0);

        View window = activity.getWindow().getDecorView();
        System.out.println("== texts on screen");
        printTexts(window);
        // The size comes from the laid-out decor view; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved as target/start-screen.png");
    }

    private static void printTexts(View view) {
        // Hidden and zero-width views are skipped along with everything under them, so only what
        // is on screen is printed, depth first.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
