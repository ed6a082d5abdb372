/*
 * Loads metro station records from the "metro/" child of the app's Firebase database into the
 * caller's list and saves them to TinyDB. onPreExecute shows a loader and onPostExecute hides it.
 * doInBackground, however, returns the list right after attaching the listener, so stations are
 * added later, one onChildAdded call for each.
 */
package com.lantaren.locationreminder.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.gson.Gson;
import com.lantaren.locationreminder.models.ResponceJson;
import com.lantaren.locationreminder.utility.AppConstants;
import com.lantaren.locationreminder.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class MetroAsyncTask extends AsyncTask<Object, Object, List<ResponceJson>> {


    String TAG = "AsyncTask";
    Gson gson;
    List<ResponceJson> list;
    Context context;
    ArrayList<String> arrayListObje;
    AutoCompleteTextView stationFrom, stationTo;

    Spinner metroSpinTo;

    Spinner mertoSpinFrom;

    /**
     * The list is kept by reference, so stations added by the listener also appear in the caller's
     * list.
     */
    public MetroAsyncTask(Context context, List<ResponceJson> list) {
        this.list = list;
        gson = new Gson();
        this.context = context;
        arrayListObje = new ArrayList<>();
        Firebase.setAndroidContext(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.showLoader("please wait...", context);
    }

    @Override
    protected void onPostExecute(List<ResponceJson> stations) {
        super.onPostExecute(stations);
        Utility.hideLoader();

    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected List<ResponceJson> doInBackground(Object... objects) {

        Firebase refData = new Firebase(AppConstants.getFirebaseUrl());
        Firebase metroref = refData.child("metro/");

        metroref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Each station is appended both to list and, as Gson JSON, to arrayListObje.
                ResponceJson details = dataSnapshot.getValue(ResponceJson.class);
                list.add(details);

                final String json = gson.toJson(details, ResponceJson.class);

                arrayListObje.add(json);
                ArrayList<String> stationNameList = new ArrayList<>();

                // Names are rebuilt from the whole list on every call, so after the third station
                // pref_station_name holds three names in list order. If list started non-empty,
                // its earlier names are included, while pref_station_data holds only the stations
                // received here.
                for (int i = 0; i < list.size(); i++) {
                    stationNameList.add(i, list.get(i).getName());
                }
                Log.d(TAG, "listObjSize" + list.size());

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item, stationNameList);
                dataAdapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                // Both preference lists are rewritten for every added station, so the last event
                // leaves the complete set.
                Utility.getTinyDB(context).putListString("pref_station_data", arrayListObje);
                Utility.getTinyDB(context).putListString("pref_station_name", stationNameList);


            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // Changed stations are only logged; list and the preferences keep the earlier
                // data.
                Log.d(TAG, "" + dataSnapshot.getChildren());

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        return list;
    }


}
