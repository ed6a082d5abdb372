/*
 * Writes a 40 by 30 red PNG to a temp file and stores its file URI under "map_img_url" in TinyDB.
 * It then opens MetroMapActivity and waits until the metro map image view holds a drawable with
 * nonzero width. The check compares the image's proportions rather than its pixel sizes.
 */
package com.lantaren.locationreminder.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.TestHost;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MetroMapActivityTest {

    @Test
    public void showsTheImageAtTheStoredUrl() throws Exception {
        File image = File.createTempFile("metro-map", ".png");
        image.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity finds the image through this key, and the file URI points at the local PNG
        // just written.
        Utility.getTinyDB(RuntimeEnvironment.getApplication()).putString("map_img_url", image.toURI().toString());

        MetroMapActivity activity = Robolectric.buildActivity(MetroMapActivity.class).setup().get();
        final ImageView map = (ImageView) activity.findViewById(R.id.image_view_metro_map);
        // The view is drawn once onto a throwaway 100 by 100 bitmap canvas before the wait begins.
        map.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        TestHost.idleUntil(() -> map.getDrawable() != null && map.getDrawable().getIntrinsicWidth() > 0);

        // the stored 40 x 30 image, whatever the density scaling
        Drawable shown = map.getDrawable();
        // Cross-multiplying tests a 4:3 ratio. For 40 by 30, 40 × 3 = 120 and 30 × 4 = 120. Any
        // uniform scale also passes, for example 80 by 60 gives 240 both ways. A square or rotated
        // image fails.
        assertEquals(shown.getIntrinsicWidth() * 3, shown.getIntrinsicHeight() * 4);
    }
}
