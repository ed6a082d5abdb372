/*
 * Drives SignInActivity through a sign-in result. Setup starts the sign-in screen for a result,
 * and signInWith answers that request with a crafted Intent. The Intent carries an account and a
 * Status under the "googleSignInAccount" and "googleSignInStatus" extras. On success, the test
 * follows the stored email and photo into TinyDB, then launches MainActivity from the Intent that
 * sign-in started and checks the drawer. The cancel test checks that nothing is stored and a
 * failure toast appears. In both cases the activity must finish.
 */
package com.lantaren.locationreminder.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.main.MainActivity;
import com.lantaren.locationreminder.utility.TinyDB;
import com.lantaren.locationreminder.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play services' sign-in screen is absent here: the test hands back the result Intent it would
 * return.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Relies on setup starting exactly one activity for a result. If none is started,
     * getNextStartedActivityForResult returns null and the next line throws. Replying with the
     * recorded request Intent delivers the result under the same request code the activity used.
     */
    private SignInActivity signInWith(Intent result) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        return activity;
    }

    @Test
    public void signedInAccountReachesTheDrawer() throws Exception {
        // Builds the account from JSON through the library's static factory. The email, display
        // name and photo fields are the values read back later in this test.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"asha@example.com\","
                + "\"displayName\":\"Asha Rao\",\"photoUrl\":\"https://photos.example/asha.png\","
                + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // Both tests reply with RESULT_OK, so success or failure depends only on the Status extra.
        SignInActivity activity = signInWith(new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        TinyDB tinyDB = Utility.getTinyDB(activity);
        assertEquals("asha@example.com", tinyDB.getString("pref_user_email"));
        assertEquals("https://photos.example/asha.png", tinyDB.getString("pref_user_pic"));
        assertTrue(activity.isFinishing());
        // The exact Intent sign-in started is reused to build MainActivity, so the drawer sees
        // what the sign-in flow passed on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Asha Rao", ((TextView) nav.getHeaderView(0).findViewById(R.id.text_view_user_name)).getText().toString());
        // After sign-in, the sign-in menu item reads "Logout". MainActivityTest shows it as
        // "Login" when signed out.
        assertEquals("Logout", nav.getMenu().findItem(R.id.action_sign_in).getTitle().toString());
    }

    @Test
    public void cancelledSignInStoresNothing() {
        SignInActivity activity = signInWith(new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));

        // A cancelled sign-in must leave the logged-in flag false and the name empty, the same
        // values a signed-out user reads back.
        assertFalse(Utility.getTinyDB(activity).getBoolean("pref_user_logged_in"));
        assertEquals("", Utility.getTinyDB(activity).getString("pref_user_name"));
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
