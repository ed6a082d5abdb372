/*
 * Implements a metro trip screen: the user picks two station names and sees each station's details
 * and the straight-line distance between them. Stored station names fill both autocomplete boxes,
 * and stored station JSON strings are parsed into ResponceJson objects that calculateDistance
 * searches by name. MetroAsyncTask is started when no names are loaded yet. When the stored name
 * list changes, onSharedPreferenceChanged refreshes the adapters and the parsed list. The
 * preference listener is active from onResume to onPause, and setUserVisibleHint runs onResume
 * once on the first launch when the tab becomes visible.
 */
package com.lantaren.locationreminder.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.animation.Animation;
import com.lantaren.locationreminder.animation.Techniques;
import com.lantaren.locationreminder.asynctask.MetroAsyncTask;
import com.lantaren.locationreminder.models.ResponceJson;
import com.lantaren.locationreminder.utility.MapUtility;
import com.lantaren.locationreminder.utility.Utility;

import java.util.ArrayList;
import java.util.List;

//metro

public class BottomTabTwo extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    AutoCompleteTextView textViewStationFrom, textViewStationTo;
    /**
     * Raw station JSON strings read from "pref_station_data" in getData.
     */
    ArrayList<String> arrayListStationObj;
    /**
     * Parsed stations that calculateDistance searches. getData fills it, and only the preference
     * listener clears it.
     */
    ArrayList<ResponceJson> arrayListObj;
    /**
     * Station names for both autocomplete adapters. initUi creates it empty, which makes the first
     * onResume start the loading task.
     */
    ArrayList<String> arrayListStationName;
    InterstitialAd interstitialAd;
    Gson gson;
    Button buttonGetResult;
    CardView cardViewDetail;
    AppCompatTextView textViewStationFromName, textViewStationToName,
            textViewStationFromLineColor, textViewStationToLineColor, textViewStationFromLayout, textViewStationToLayout;
    AppCompatTextView textViewDistance;
    LinearLayout linearLayoutDistance;
    LinearLayout linearLayoutRoot;

    /**
     * Set by the name match in calculateDistance. They are read only after both valid flags are
     * true, so they always belong to the current search.
     */
    Location locationFrom, locationTo;

    public static String TAG = "two";

    /**
     * The two valid flags are reset at the start of every calculation. The launch flag is reloaded
     * from storage in onResume and read in setUserVisibleHint.
     */
    boolean isFromStationValid = false, isToStationValid = false,isLunchFirstTime=true;

    public BottomTabTwo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_tab_two, container, false);

        // Same choice as in the settings tab: a stored "admobe_suspend" of "yes", in any letter
        // case, selects the stored app id over the bundled one.
        if (Utility.getTinyDB(getActivity()).getString("admobe_suspend").equalsIgnoreCase("yes")) {
            MobileAds.initialize(getActivity(), Utility.getTinyDB(getActivity()).getString("admob_app_id"));
        } else {
            MobileAds.initialize(getActivity(), getString(R.string.app_add_id));
        }
        initUi(view);

        Log.e("Metro", "create View");
        return view;
    }

    private void initUi(View view) {
        buttonGetResult = (Button) view.findViewById(R.id.button_get_result);
        textViewStationFromName = (AppCompatTextView) view.findViewById(R.id.text_view_station_from_name);
        textViewStationToName = (AppCompatTextView) view.findViewById(R.id.text_view_station_to_name);
        textViewStationFromLineColor = (AppCompatTextView) view.findViewById(R.id.text_view_station_from_line_color);
        textViewStationToLineColor = (AppCompatTextView) view.findViewById(R.id.text_view_station_to_line_color);
        textViewStationFromLayout = (AppCompatTextView) view.findViewById(R.id.text_view_station_from_layout);
        textViewStationToLayout = (AppCompatTextView) view.findViewById(R.id.text_view_station_to_layout);
        textViewDistance = (AppCompatTextView) view.findViewById(R.id.text_view_distance);
        cardViewDetail = (CardView) view.findViewById(R.id.card_view_detail);
        linearLayoutDistance = (LinearLayout) view.findViewById(R.id.layout_distance);
        linearLayoutRoot = (LinearLayout) view.findViewById(R.id.root_layout);

        arrayListStationObj = new ArrayList<>();
        arrayListObj = new ArrayList<>();
        arrayListStationName = new ArrayList<>();

        textViewStationFrom = (AutoCompleteTextView) view.findViewById(R.id.search_station_from);
        textViewStationTo = (AutoCompleteTextView) view.findViewById(R.id.search_station_to);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("Metro", "ViewCreated");
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e("Metro", "Resume");
        // Registered on each resume and removed in onPause, so station updates stored while the
        // fragment is paused are not delivered. This method reads the list again when it next
        // resumes.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

        // getBooleanDefaultTrue makes a missing flag count as a first launch.
        isLunchFirstTime=Utility.getTinyDB(getContext()).getBooleanDefaultTrue("pref_lunch_first_time");
        interstitialAd = new InterstitialAd(getActivity());

        if (Utility.getTinyDB(getActivity()).getString("admobe_suspend").equalsIgnoreCase("yes")) {
            interstitialAd.setAdUnitId(Utility.getTinyDB(getActivity()).getString("admobe_inters_2"));

        } else {
            interstitialAd.setAdUnitId(getString(R.string.intertitial_ad_id2));
        }

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // initUi starts the name list empty, so the task runs on the first resume. The list is
        // then replaced from preferences, so it runs again on a later resume whenever the stored
        // list is still empty. The task stores the stations after this read, so
        // onSharedPreferenceChanged reads them again when they are stored.
        if (arrayListStationName.size() == 0) {
            List<ResponceJson> arrayListObjNew = new ArrayList<>();
            MetroAsyncTask asyncTask = new MetroAsyncTask(getContext(), arrayListObjNew);
            asyncTask.execute();
        }
        arrayListStationName = Utility.getTinyDB(getActivity()).getListString("pref_station_name");

        // Each resume builds new adapters over the freshly read list, so suggestions match what is
        // currently stored.
        textViewStationFrom.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayListStationName));
        textViewStationTo.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayListStationName));
        getData();
        Animation.with(Techniques.Landing)
                .duration(1000)
                .playOn(buttonGetResult);
        // The listener is replaced on every resume rather than added again, so one click always
        // runs getResult once.
        buttonGetResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getResult();
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the station name key triggers a refresh. Clearing arrayListObj before getData keeps
        // this path from adding a second copy of each station.
        if ("pref_station_name".equals(key)) {
            arrayListStationName = Utility.getTinyDB(getActivity()).getListString("pref_station_name");
            textViewStationFrom.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayListStationName));
            textViewStationTo.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayListStationName));
            arrayListObj.clear();
            getData();
        }
    }

    private void getData() {
        // getData never clears arrayListObj, so every resume appends another copy of each stored
        // station. Lookups still give the same result, because a later match just overwrites the
        // same values.
        arrayListStationObj = Utility.getTinyDB(getActivity()).getListString("pref_station_data");
        for (String stationObj : arrayListStationObj) {
            // Each JSON string must parse as one ResponceJson. The parsed objects are added in the
            // stored order.
            Gson gson = new Gson();
            ResponceJson responceJson = gson.fromJson(stationObj, ResponceJson.class);
            arrayListObj.add(responceJson);
        }
    }

    private void getResult() {

        String strFrom, strTo;

        strFrom = textViewStationFrom.getText().toString().trim();
        strTo = textViewStationTo.getText().toString().trim();

        // The "from" field is checked first, so only one blank error is shown at a time.
        if (TextUtils.isEmpty(strFrom)) {
            textViewStationFrom.setError(getContext().getResources().getString(R.string.field_cannot_blank));
            textViewStationFrom.requestFocus();
        } else if (TextUtils.isEmpty(strTo)) {
            textViewStationTo.setError(getContext().getResources().getString(R.string.field_cannot_blank));
            textViewStationTo.requestFocus();
        } else {
            calculateDistance(strFrom, strTo);
        }
    }

    private void calculateDistance(String strFrom, String strTo) {

        // Hides the keyboard so the result card that follows is not covered.
        hidKeyBoard();

        isFromStationValid = false;
        isToStationValid = false;
        // The loop goes on after a match, so the last matching entry wins. The same entry can
        // match both names: with from equal to to, the distance is 0.
        for (int i = 0; i < arrayListObj.size(); i++) {

            // Matching ignores letter case, so "central" finds a station stored as "Central". The
            // shown name is the typed text, not the stored one.
            if (arrayListObj.get(i).getName().equalsIgnoreCase(strFrom)) {
                locationFrom = new Location(strFrom);
                locationFrom.setLatitude(arrayListObj.get(i).getDetails().getLatitude());
                locationFrom.setLongitude(arrayListObj.get(i).getDetails().getLongitude());
                textViewStationFromName.setText(strFrom);
                textViewStationFromLayout.setText(arrayListObj.get(i).getDetails().getLayout());
                // The line field shows only the first entry of the station's line list.
                textViewStationFromLineColor.setText(arrayListObj.get(i).getDetails().getLine().get(0));
                isFromStationValid = true;

            }
            if (arrayListObj.get(i).getName().equalsIgnoreCase(strTo)) {
                locationTo = new Location(strTo);

                locationTo.setLatitude(arrayListObj.get(i).getDetails().getLatitude());
                locationTo.setLongitude(arrayListObj.get(i).getDetails().getLongitude());

                textViewStationToName.setText(strTo);
                textViewStationToLayout.setText(arrayListObj.get(i).getDetails().getLayout());
                textViewStationToLineColor.setText(arrayListObj.get(i).getDetails().getLine().get(0));

                isToStationValid = true;
            }

        }

        if (!isFromStationValid) {
            textViewStationFrom.setError(getContext().getResources().getString(R.string.select_valid_station));
            textViewStationFrom.requestFocus();
        } else if (!isToStationValid) {
            textViewStationTo.setError(getContext().getResources().getString(R.string.select_valid_station));
            textViewStationTo.requestFocus();
        } else {
            if (interstitialAd.isLoaded()) {

            }
            Log.d("TAG", "The interstitial wasn't loaded yet.");

            // distanceTo gives meters as a float, and the int cast drops the fraction. For
            // example, 1234.7 becomes 1234, which is widened back to float and shows as
            // "1234.0Meter" with unit 0.
            textViewDistance.setText(addDistanceUnit((int) (locationFrom.distanceTo(locationTo))));

            cardViewDetail.setVisibility(View.VISIBLE);
            linearLayoutDistance.setVisibility(View.VISIBLE);
            Animation.with(Techniques.FlipInX)
                    .duration(1000)
                    .playOn(cardViewDetail);
            Animation.with(Techniques.Wave)
                    .duration(1000)
                    .playOn(linearLayoutDistance);
        }


    }

    private String addDistanceUnit(float distance) {
        String tmp = "";
        // The stored metro unit position picks the format: 0 for meters, 1 for kilometers and 2
        // for miles. Any other position returns an empty string.
        switch (MapUtility.getSavedUnitPositionMetro(getActivity())) {
            case 0:
                tmp = distance + "Meter";
                break;
            case 1:
                tmp = MapUtility.meterToKiloMeter(distance) + "Km";
                break;
            case 2:
                tmp = MapUtility.meterToMile(distance) + "Miles";
                break;
        }
        return tmp;
    }

    private void hidKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root layout's window token, so it works whichever view has focus.
        imm.hideSoftInputFromWindow(linearLayoutRoot.getWindowToken(), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Metro", "onCreate");
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("Metro", "onActivityCreated");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Metro", "onPause");
        // Pairs with the registration in onResume, so no preference callback reaches a paused
        // fragment.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Metro", "destroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Metro", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Metro", "onStop");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs onResume by hand the first time the tab becomes visible, then stores false so later
        // launches skip this step. The field holds the value from the last onResume, or true if
        // onResume has not run yet.
        if (isVisibleToUser && isLunchFirstTime) {
            onResume();
            Utility.getTinyDB(getContext()).putBoolean("pref_lunch_first_time", false);
        }

    }
}
