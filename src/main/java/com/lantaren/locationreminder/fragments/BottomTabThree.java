/*
 * Implements a settings screen for the map and metro radius, the radius units and the map type.
 * Each onResume looks up the views in initUi, fills them from stored preferences in showPrefdata,
 * animates them, and attaches this fragment as click and touch listener; that order matters
 * because the later steps use the fields initUi sets. A pencil icon swaps a radius label for an
 * edit box, and a save button validates the entry, stores it and swaps back. isMsgShowRequire
 * carries state between calls: edits and spinner touches set it, and each save reads it to pick
 * its snackbar message and then clears it.
 */
package com.lantaren.locationreminder.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.MetroMapActivity;
import com.lantaren.locationreminder.animation.Animation;
import com.lantaren.locationreminder.animation.Techniques;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.Utility;

//setting

public class BottomTabThree extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Root view inflated in onCreateView; initUi finds every widget inside it, and the save
     * branches find the snackbar anchor in it.
     */
    View view;
    Context mContext;

    Spinner spinnerMapType;

    AppCompatButton buttonSaveMapSettings;
    AppCompatButton buttonSaveMetroSettings;

    CardView cardViewMap;
    CardView cardViewMetro;

    AppCompatEditText editTextDistanceMap;
    AppCompatEditText editTextDistanceMetro;

    AppCompatTextView textViewMapRadius;
    AppCompatTextView textViewMetroRadius;

    AppCompatImageView imageViewEditMapRadius;
    AppCompatImageView imageViewEditMetroRadius;
    AppCompatImageView imageViewMetroMap;

    Spinner spinnerMap;
    Spinner spinnerMetro;

    LinearLayout linearLayoutMap;
    LinearLayout linearLayoutMetro;

    InterstitialAd interstitialAd;

    String mapImageUrl;
    /**
     * Set true by a pencil tap or a spinner touch, and read then cleared by either save button.
     * Both cards share it, so a change marked on one card also makes the other card's save report
     * "saved".
     */
    boolean isMsgShowRequire = false;

    public BottomTabThree() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_bottom_tab_three,container,false);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is taken again on every resume, before the ad setup and initUi use it.
        mContext = this.getActivity();

        // A stored "admobe_suspend" equal to "yes" in any letter case selects the ad app id from
        // storage; any other value selects the bundled resource id.
        if (Utility.getTinyDB(mContext).getString("admobe_suspend").equalsIgnoreCase("yes")) {

            MobileAds.initialize(mContext, Utility.getTinyDB(mContext).getString("admob_app_id"));
        } else {
            MobileAds.initialize(mContext, getString(R.string.app_add_id));
        }

        initUi();
        showPrefdata();
        showAnim();
        listners();

    }

    private void showPrefdata() {
        // "" + double prints the stored value in Java's double format, so the default of 1000
        // shows as "1000.0". The edit box and the label show the same value.
        editTextDistanceMap.setText(""+Utility.getTinyDB(mContext).getDouble("pref_distance_radius_map",1000));
        editTextDistanceMetro.setText(""+Utility.getTinyDB(mContext).getDouble("pref_distance_radius_metro",1000));
        spinnerMap.setSelection( MapUtility.getSavedUnitPositionMap(mContext));
        spinnerMetro.setSelection(MapUtility.getSavedUnitPositionMetro(mContext));
        textViewMapRadius.setText(""+Utility.getTinyDB(mContext).getDouble("pref_distance_radius_map",1000));
        textViewMetroRadius.setText(""+Utility.getTinyDB(mContext).getDouble("pref_distance_radius_metro",1000));
        spinnerMapType.setSelection(Utility.getTinyDB(mContext).getInt("pref_selected_map"));
    }

    /**
     * Spinners get touch rather than selection listeners, so opening one is enough to mark a
     * change, even if the same item is chosen again.
     */
    private void listners() {
        buttonSaveMapSettings.setOnClickListener(this);
        buttonSaveMetroSettings.setOnClickListener(this);
        imageViewEditMapRadius.setOnClickListener(this);
        imageViewEditMetroRadius.setOnClickListener(this);
        imageViewMetroMap.setOnClickListener(this);
        spinnerMap.setOnTouchListener(this);
        spinnerMetro.setOnTouchListener(this);
        spinnerMapType.setOnTouchListener(this);
    }

    private void initUi() {
        mContext = this.getActivity();

        linearLayoutMap = (LinearLayout) view.findViewById(R.id.layout_map_hint);
        linearLayoutMetro = (LinearLayout) view.findViewById(R.id.layout_metro_hint);
        cardViewMap = (CardView) view.findViewById(R.id.card_view_settings_map);
        cardViewMetro = (CardView) view.findViewById(R.id.card_view_settings_metro);
        editTextDistanceMap = (AppCompatEditText) view.findViewById(R.id.edit_text_radius_map);
        editTextDistanceMetro = (AppCompatEditText) view.findViewById(R.id.edit_text_radius_metro);
        textViewMapRadius = (AppCompatTextView) view.findViewById(R.id.text_view_radius_map);
        textViewMetroRadius = (AppCompatTextView) view.findViewById(R.id.text_view_radius_metro);
        imageViewEditMapRadius = (AppCompatImageView) view.findViewById(R.id.image_view_radius_map);
        imageViewEditMetroRadius = (AppCompatImageView) view.findViewById(R.id.image_view_radius_metro);

        spinnerMap = (Spinner) view.findViewById(R.id.spinner_radius_unit_map);
        spinnerMetro = (Spinner) view.findViewById(R.id.spinner_radius_unit_metro);

        spinnerMapType = (Spinner) view.findViewById(R.id.spinner_map_type);

        buttonSaveMapSettings = (AppCompatButton) view.findViewById(R.id.button_save_map_settings);
        buttonSaveMetroSettings = (AppCompatButton) view.findViewById(R.id.button_save_metro_settings);

        imageViewMetroMap = (AppCompatImageView) view.findViewById(R.id.image_view_open_map);

        // The interstitial is rebuilt and reloaded on each resume. Its unit id is chosen by the
        // same stored suspend flag as the app id in onResume.
        interstitialAd = new InterstitialAd(mContext);

        if (Utility.getTinyDB(mContext).getString("admobe_suspend").equalsIgnoreCase("yes")) {
            interstitialAd.setAdUnitId(Utility.getTinyDB(mContext).getString("admobe_inters_4"));
        } else {
            interstitialAd.setAdUnitId(getString(R.string.intertitial_ad_id6));
        }

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAnim() {
        Animation.with(Techniques.Landing)
                .duration(1000)
                .playOn(linearLayoutMap);
        Animation.with(Techniques.Landing)
                .duration(1000)
                .playOn(linearLayoutMetro);
        Animation.with(Techniques.Landing)
                .duration(1000)
                .playOn(buttonSaveMapSettings);
        Animation.with(Techniques.Landing)
                .duration(1000)
                .playOn(buttonSaveMetroSettings);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.button_save_map_settings:
                // Utility.isNumber decides what is accepted. A rejected entry keeps the edit box
                // open and shows the "cannot be blank" message.
                if (!Utility.isNumber(editTextDistanceMap.getText().toString())) {
                    setError(editTextDistanceMap);
                } else {
                    // Empty text and text that is no number, like a lone ".", are rejected above;
                    // the parsed value is what gets stored.
                    Utility.getTinyDB(mContext).putDouble("pref_distance_radius_map", Double.parseDouble(editTextDistanceMap.getText().toString()));
                    // Returns the card to its read-only state: the label and the pencil show, and
                    // the edit box is hidden.
                    textViewMapRadius.setVisibility(View.VISIBLE);
                    editTextDistanceMap.setVisibility(View.GONE);
                    imageViewEditMapRadius.setVisibility(View.VISIBLE);
                    // Only the map save also stores the map type position. The metro save stores
                    // its radius and unit alone.
                    Utility.getTinyDB(mContext).putInt("pref_selected_map",spinnerMapType.getSelectedItemPosition());
                    // The label is filled from the value read back from storage, not from the
                    // typed text, so it shows the parsed number. For example, "5" shows as "5.0".
                    textViewMapRadius.setText("" + Utility.getTinyDB(mContext).getDouble("pref_distance_radius_map",1000));
                    hideKeyBoard();
                    MapUtility.putUnitMap(mContext,spinnerMap.getSelectedItemPosition());
                    // The message only says whether a change was marked since the last save. It
                    // does not compare the old and new values.
                    if (isMsgShowRequire) {
                        Snackbar.make(view.findViewById(R.id.root_layout_setting), mContext.getResources().getString(R.string.settings_saved), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(view.findViewById(R.id.root_layout_setting), mContext.getResources().getString(R.string.no_changes), Snackbar.LENGTH_LONG).show();

                    }
                    isMsgShowRequire = false;

                }
                break;

            case R.id.button_save_metro_settings:
                if (!Utility.isNumber(editTextDistanceMetro.getText().toString())) {
                    setError(editTextDistanceMetro);
                } else {
                    Utility.getTinyDB(mContext).putDouble("pref_distance_radius_metro", Double.parseDouble(editTextDistanceMetro.getText().toString()));
                    textViewMetroRadius.setVisibility(View.VISIBLE);
                    editTextDistanceMetro.setVisibility(View.GONE);
                    imageViewEditMetroRadius.setVisibility(View.VISIBLE);
                    textViewMetroRadius.setText("" + Utility.getTinyDB(mContext).getDouble("pref_distance_radius_metro", 1000));
                    hideKeyBoard();
                    MapUtility.putUnitMetro(mContext, spinnerMetro.getSelectedItemPosition());
                    if (isMsgShowRequire) {
                        Snackbar.make(view.findViewById(R.id.root_layout_setting), mContext.getResources().getString(R.string.settings_saved), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(view.findViewById(R.id.root_layout_setting), mContext.getResources().getString(R.string.no_changes), Snackbar.LENGTH_LONG).show();

                    }
                    isMsgShowRequire = false;

                }

                break;

            case R.id.image_view_open_map:

                // Opens MetroMapActivity with the fragment's context.
                showMetroMap();

                if (interstitialAd.isLoaded()) {

                }
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                break;

            // Entering edit mode marks a change at once, so the next map save reports "saved" even
            // if the value typed is the same.
            case R.id.image_view_radius_map:
                textViewMapRadius.setVisibility(View.GONE);
                editTextDistanceMap.setVisibility(View.VISIBLE);
                imageViewEditMapRadius.setVisibility(View.GONE);
                isMsgShowRequire = true;
                break;

            case R.id.image_view_radius_metro:
                textViewMetroRadius.setVisibility(View.GONE);
                editTextDistanceMetro.setVisibility(View.VISIBLE);
                imageViewEditMetroRadius.setVisibility(View.GONE);
                isMsgShowRequire = true;
                break;
        }


    }

    private void showMetroMap() {
        startActivity(new Intent(mContext, MetroMapActivity.class));
    }

    private void setError(AppCompatEditText editText) {
        // Shown for both empty and non-numeric input. requestFocus moves the cursor into the
        // failing field.
        editText.setError(mContext.getResources().getString(R.string.field_cannot_blank));
        editText.requestFocus();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Closes a keyboard left open by a radius edit box before the spinner's touch is handled.
        hideKeyBoard();
        switch (view.getId()){
            case R.id.spinner_map_type:
                isMsgShowRequire = true;
                break;
            case R.id.spinner_radius_unit_map:
                isMsgShowRequire = true;
                break;

            case R.id.spinner_radius_unit_metro:
                isMsgShowRequire = true;
                break;



        }


        // Returning false leaves the touch to the spinner, so it still opens its dropdown.
        return false;
    }

    private void hideKeyBoard() {
        // Hides the keyboard through the window of the currently focused view. When nothing has
        // focus, nothing happens.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

}
