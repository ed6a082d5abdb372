/*
 * Loads one remote image into the metro map screen when the screen is created.
 */
package com.lantaren.locationreminder.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.utility.Utility;

/**
 * Shows the metro map image whose URL the remote settings stored in "map_img_url".
 */
public class MetroMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_map);
        ImageView imageViewMetroMap = (ImageView) findViewById(R.id.image_view_metro_map);
        // Ion fetches the image off the main thread and sets it on arrival; the URL is read from
        // preferences only at creation, so a later change shows only after the activity is
        // recreated.
        Ion.with(this)
                .load(Utility.getTinyDB(this).getString("map_img_url"))
                .intoImageView(imageViewMetroMap);
    }
}
