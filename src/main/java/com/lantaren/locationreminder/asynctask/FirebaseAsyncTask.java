/*
 * Mirrors configuration nodes from the app's Firebase database into TinyDB preferences.
 * doInBackground only attaches a child listener to the database root and returns null at once.
 * Results therefore arrive later through onChildAdded, once for each existing top-level child and
 * again for new ones, and through onChildChanged. setPrefValuesFromFireBase dispatches on each
 * child's key, turns its children into model objects, serializes them with Gson and saves the JSON
 * strings as a list; keys other than the four it handles are ignored.
 */
package com.lantaren.locationreminder.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.gson.Gson;
import com.lantaren.locationreminder.models.EmergencyDialog;
import com.lantaren.locationreminder.models.OtherApp;
import com.lantaren.locationreminder.models.UpdateApp;
import com.lantaren.locationreminder.utility.AppConstants;
import com.lantaren.locationreminder.utility.Utility;

import java.util.ArrayList;

public class FirebaseAsyncTask extends AsyncTask<Object, Object, Void> {

    ArrayList<String> arrayListObje;
    String TAG = "AsyncTask";
    Gson gson;
    Context context;
    ArrayList<String> emergencyValuesList;
    ArrayList<String> otherAppList;
    ArrayList<String> otherAppUrls;
    ArrayList<String> updateDataList;
    ArrayList<String> faqListToSave;
    ArrayList<String> helpUrlList;
    ArrayList<String> creditUrls;
    ArrayList<String> couponCodesList;


    /**
     * Firebase.setAndroidContext must run before any Firebase reference is created, which
     * doInBackground does later.
     */
    public FirebaseAsyncTask(Context context) {
        gson = new Gson();
        this.context = context;
        arrayListObje = new ArrayList<>();
        Firebase.setAndroidContext(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Object... objects) {

        Firebase refData = new Firebase(AppConstants.getFirebaseUrl());
        // The listener keeps delivering events after the task has finished, since nothing here
        // removes it.
        refData.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                setPrefValuesFromFireBase(dataSnapshot, s);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Log.d(TAG, "" + dataSnapshot.getChildren());
                // A changed child is handled exactly like an added one, so its stored list is
                // rebuilt from the new snapshot.
                setPrefValuesFromFireBase(dataSnapshot, s);

            }

            // Removals are ignored, so preferences saved for a deleted key stay as they were.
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


        return null;
    }

    /**
     * Each call creates fresh lists, so a key's stored list is replaced by its current children,
     * not appended to, and a node with no children stores an empty list. String.valueOf turns a
     * null value into the text "null", so the empty check on value only skips an empty string.
     */
    private void setPrefValuesFromFireBase(DataSnapshot ds, String s) {
        gson = new Gson();
        final String key = ds.getKey();
        final String value = String.valueOf(ds.getValue());
        emergencyValuesList = new ArrayList<>();
        otherAppList = new ArrayList<>();
        otherAppUrls = new ArrayList<>();
        updateDataList = new ArrayList<>();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (key.equals("emergency")) {
                for (DataSnapshot snapShot : ds.getChildren()) {

                    // Each child is read into EmergencyDialog, and its title, content and new URL
                    // are copied into a fresh instance before Gson serializes it.
                    EmergencyDialog emergencyDialog = snapShot.getValue(EmergencyDialog.class);
                    EmergencyDialog setEmergencydialog = new EmergencyDialog();
                    setEmergencydialog.setEmergencyTitle(emergencyDialog.getEmergencyTitle());
                    setEmergencydialog.setEmergencyContent(emergencyDialog.getEmergencyContent());
                    setEmergencydialog.setEmergencyNewUrl(emergencyDialog.getEmergencyNewUrl());
                    final String json = gson.toJson(setEmergencydialog, EmergencyDialog.class);
                    emergencyValuesList.add(json);
                }

                Log.d(TAG, "Emergency" + emergencyValuesList.size());
                Utility.getTinyDB(context).putListString("emergency_data", emergencyValuesList);
            } else if (key.equals("otherApps")) {
                for (DataSnapshot snapShot : ds.getChildren()) {
                    OtherApp otherApp = snapShot.getValue(OtherApp.class);

                    OtherApp setOtherAppsDadta = new OtherApp();
                    setOtherAppsDadta.setAppId(otherApp.getAppId());
                    setOtherAppsDadta.setAppDescription(otherApp.getAppDescription());
                    setOtherAppsDadta.setAppImageUrl(otherApp.getAppImageUrl());
                    setOtherAppsDadta.setAppName(otherApp.getAppName());
                    setOtherAppsDadta.setAppUrl(otherApp.getAppUrl());
                    // other_app_urls is rewritten after every child with the list so far. After
                    // three apps it has been saved three times and finally holds all three URLs,
                    // in the same order as other_apps_data.
                    otherAppUrls.add(otherApp.getAppUrl());
                    Utility.getTinyDB(context).putListString("other_app_urls", otherAppUrls);
                    final String json = gson.toJson(setOtherAppsDadta, OtherApp.class);
                    otherAppList.add(json);
                }

                Log.d(TAG, "otherApp" + otherAppUrls.size());
                Utility.getTinyDB(context).putListString("other_apps_data", otherAppList);

            } else if (key.equals("update")) {
                for (DataSnapshot snapShot : ds.getChildren()) {
                    // Only the version code, message and title are copied for each update entry.
                    UpdateApp updateAppServer = snapShot.getValue(UpdateApp.class);
                    UpdateApp updateApp = new UpdateApp();
                    updateApp.setServerVersionCode(updateAppServer.getServerVersionCode());
                    updateApp.setUpdateMsg(updateAppServer.getUpdateMsg());
                    updateApp.setUpdateTitle(updateAppServer.getUpdateTitle());
                    final String json = gson.toJson(updateApp, UpdateApp.class);
                    updateDataList.add(json);
                }

                Log.d(TAG, "update" + updateDataList.size());
                Utility.getTinyDB(context).putListString("update_data", updateDataList);

            } else if (key.equals("mapImage")) {
                // mapImage is a plain value, stored as its string form under "map_img_url" and not
                // as a list.
                Utility.getTinyDB(context).putString("map_img_url", value);
            }

        }

    }


}
