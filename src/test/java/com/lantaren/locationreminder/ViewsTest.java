/*
 * Checks two custom view pieces: that CustomBottomNavigationView's saved state survives a real
 * Parcel round trip and reselects the saved tab, and that every animation technique moves a view
 * away from its resting pose and then returns it to scale 1, alpha 1 and no rotation. Both tests
 * share one activity, used only as the Context and the content parent for fresh views.
 */
package com.lantaren.locationreminder;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lantaren.locationreminder.animation.Animation;
import com.lantaren.locationreminder.animation.Techniques;
import com.lantaren.locationreminder.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * MainActivity is set up through its full lifecycle so that new views get a themed Context,
     * and views can be added to its content.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Builds three items whose ids are 10, 11 and 12, so index i maps to id 10 + i. The view needs
     * an id because Android only saves hierarchy state for views that have one. The id is offset
     * from R.id.pager so it does not clash with ids already in the activity.
     */
    private CustomBottomNavigationView navigation() {
        CustomBottomNavigationView view = new CustomBottomNavigationView(activity);
        view.setId(R.id.pager + 100);
        for (int i = 0; i < 3; i++) {
            view.getMenu().add(0, 10 + i, i, "tab " + i);
        }
        return view;
    }

    @Test
    public void bottomNavigationSelectsTheSavedTabAgainAfterRestore() {
        CustomBottomNavigationView saved = navigation();
        // Index 2 is item id 12, which is the id checked after the restore.
        saved.setSelectedTab(2);
        SparseArray<Parcelable> container = new SparseArray<>();
        saved.saveHierarchyState(container);

        // Writing the state to a Parcel and reading it back through CREATOR proves
        // BottomNavSavedState serializes the selected tab rather than only holding it in memory.
        // The cast means CREATOR must implement ClassLoaderCreator, or this line throws
        // ClassCastException.
        Parcel parcel = Parcel.obtain();
        container.get(saved.getId()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Parcelable restoredState = (Parcelable) ((Parcelable.ClassLoaderCreator<?>) CustomBottomNavigationView.BottomNavSavedState.CREATOR)
                .createFromParcel(parcel, getClass().getClassLoader());
        parcel.recycle();

        CustomBottomNavigationView restored = navigation();
        // A fresh view selects its first item, id 10, so a later 12 can only come from the
        // restored state.
        assertEquals(10, restored.getSelectedItemId());
        // Restoring looks up state by view id, and this works because navigation() gives both
        // views the same id.
        container.put(restored.getId(), restoredState);
        restored.restoreHierarchyState(container);
        assertEquals(12, restored.getSelectedItemId());
    }

    @Test
    public void animationsRunAndLeaveTheViewAtFullSizeAndOpacity() {
        for (Techniques technique : Techniques.values()) {
            // Each technique gets its own new view, so the start check never sees a pose left over
            // from the previous technique.
            View view = new View(activity);
            activity.addContentView(view, new ViewGroup.LayoutParams(100, 100));
            Animation.with(technique).duration(300).playOn(view);
            // each starts away from the view's resting state
            assertTrue(technique + " starts", view.getScaleX() != 1 || view.getAlpha() != 1
                    || view.getRotationX() != 0 || view.getRotation() != 0);

            // Advancing the main looper by 1000 ms, well past the 300 ms duration, lets the
            // animators run to their end values.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(technique + " scale", 1, view.getScaleX(), 0.001);
            assertEquals(technique + " alpha", 1, view.getAlpha(), 0.001);
            // X and Z rotation are checked together as one sum against 0.
            assertEquals(technique + " rotation", 0, view.getRotationX() + view.getRotation(), 0.001);
        }
    }
}
