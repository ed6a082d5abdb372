/*
 * Runs the Google sign-in flow once and copies the account's name, e-mail and photo URL into
 * preferences. It then sets the logged-in flag and brings MainActivity back; on failure it only
 * shows a toast. Either way the activity finishes after the result.
 */
package com.lantaren.locationreminder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

/**
 * Google sign-in (e-mail and profile). The account is stored where MainActivity and LoginUtility
 * read it, then a fresh MainActivity shows it.
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Request code that ties the sign-in result back to this activity.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after a recreation the sign-in screen is already open
        // and its result still arrives here.
        if (savedInstanceState == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so none of the
            // writes below happen.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            TinyDB tinyDB = Utility.getTinyDB(this);
            tinyDB.putString("pref_user_name", account.getDisplayName());
            tinyDB.putString("pref_user_email", account.getEmail());
            // An account without a photo stores an empty string rather than null.
            tinyDB.putString("pref_user_pic", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            tinyDB.putBoolean("pref_user_logged_in", true);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes anything stacked above an existing MainActivity, so the user lands
            // on it with nothing left over from sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ApiException e) {
            Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
        }
        // Runs after success and failure alike, so this screen never stays open.
        finish();
    }
}
