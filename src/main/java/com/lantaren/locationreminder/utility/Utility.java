/*
 * Static helpers the screens share: preference access, service and network checks, the update,
 * internet and share dialogs, store links, string checks and one app-wide progress dialog. The
 * progress dialog lives in a static field, so showLoader and hideLoader must be paired, and only
 * one loader exists at a time.
 */
package com.lantaren.locationreminder.utility;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.models.UpdateApp;

public class Utility {

    /**
     * The loader currently shown, or null.
     */
    private static ProgressDialog progressDialog;

    public static TinyDB getTinyDB(Context context) {
        // Builds a new wrapper on each call; all of them read and write the same default
        // preferences.
        return new TinyDB(context);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against the running services the system reports,
        // returning true on the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the info is null, giving false; an active network counts only
        // when it is connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the stored update entry ("update_data") whose server version is above the app's.
     */
    public static void showUpdateDialog(final Context context) {
        int appVersionCode;
        try {
            // If this app's own package info cannot be read, nothing is shown.
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Entries are JSON strings in stored order, and the first whose server version exceeds the
        // app's wins. With app version 5 and entries 4, 7 and 9, only the one with 7 is shown.
        for (String json : getTinyDB(context).getListString("update_data")) {
            UpdateApp updateApp = new Gson().fromJson(json, UpdateApp.class);
            if (updateApp.getServerVersionCode() > appVersionCode) {
                new AlertDialog.Builder(context)
                        .setTitle(updateApp.getUpdateTitle())
                        .setMessage(updateApp.getUpdateMsg())
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Stops after one dialog so that several newer entries never stack up.
                return;
            }
        }
    }

    public static void showInternetOffDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.internet_off_title)
                .setMessage(R.string.internet_off_msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content) + " " + storeLink(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }

    public static void rateUs(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
        // Set only after startActivity returns; if no app can open the link, startActivity throws
        // and the flag stays unset.
        getTinyDB(context).putBoolean("pref_already_rated", true);
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static boolean isNull(String value) {
        // True for null, empty or whitespace-only text, such as three spaces.
        return value == null || TextUtils.isEmpty(value.trim());
    }

    public static boolean isNumber(String value) {
        try {
            // Accepts anything Double.parseDouble accepts, including 1e3, NaN and surrounding
            // spaces.
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void showLoader(String message, Context context) {
        // Closes any earlier loader first, so a second call never leaves an orphaned dialog.
        hideLoader();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The back key cannot cancel it, so it stays until hideLoader runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideLoader() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when already dismissed, so the next showLoader starts fresh.
        progressDialog = null;
    }
}
