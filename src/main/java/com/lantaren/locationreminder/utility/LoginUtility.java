/*
 * Reads and clears the signed-in state that sign-in stored in preferences, and labels the drawer's
 * sign-in item to match.
 */
package com.lantaren.locationreminder.utility;

import android.content.Context;
import android.support.design.widget.NavigationView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lantaren.locationreminder.R;

/**
 * The signed-in user as SignInActivity stored it.
 */
public class LoginUtility {

    public static boolean isUserLoggedIn(Context context) {
        // False when nothing was ever stored.
        return Utility.getTinyDB(context).getBoolean("pref_user_logged_in");
    }

    public static String getUserPicUrl(Context context) {
        return Utility.getTinyDB(context).getString("pref_user_pic");
    }

    public static void signOutUser(Context context) {
        TinyDB tinyDB = Utility.getTinyDB(context);
        tinyDB.putBoolean("pref_user_logged_in", false);
        tinyDB.putString("pref_user_name", "");
        tinyDB.putString("pref_user_email", "");
        tinyDB.putString("pref_user_pic", "");
        // Preferences are cleared first. The Google client's sign-out runs asynchronously and its
        // result is not awaited, so the local state already reads as signed out.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    public static void setDrawerMenuItem(Context context, NavigationView navigationView) {
        // The menu must contain action_sign_in, otherwise findItem returns null.
        navigationView.getMenu().findItem(R.id.action_sign_in)
                .setTitle(context.getString(isUserLoggedIn(context) ? R.string.logout : R.string.login));
    }
}
