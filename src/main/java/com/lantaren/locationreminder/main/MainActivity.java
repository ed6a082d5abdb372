/*
 * The main screen: it starts the ad SDK, builds the toolbar and navigation drawer, fills the
 * drawer header from the stored login state, and wires a three-tab pager to a TabLayout. The setup
 * order in onCreate matters: setUpToolbar finds navigationView, initUi reads that view's header
 * and creates the billing processor, and setDrawerData then writes into the header views that
 * initUi found. Stored preferences, read through Utility.getTinyDB, are the shared state: login
 * fields, the ad app id, the rated flag, the metro station list and the ad-free purchase flag.
 * onResume starts background tasks on the thread pool, the back button goes through a double-press
 * exit, and billing callbacks come back to this activity.
 */
package com.lantaren.locationreminder.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.ion.Ion;
import com.lantaren.locationreminder.PagerAdapter.MyPagerAdapter;
import com.lantaren.locationreminder.R;
import com.lantaren.locationreminder.activities.SignInActivity;
import com.lantaren.locationreminder.asynctask.FirebaseAsyncTask;
import com.lantaren.locationreminder.asynctask.MetroAsyncTask;
import com.lantaren.locationreminder.models.ResponceJson;
import com.lantaren.locationreminder.utility.LoginUtility;
import com.lantaren.locationreminder.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the billing handler passed to the BillingProcessor in initUi, so purchase
 * results return here.
 */
public class MainActivity extends FragmentActivity implements BillingProcessor.IBillingHandler {
    private static final String TAG = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * These tab indices match the order in which onCreate adds tabs: location first, metro second,
     * settings third.
     */
    public static final int SHOW_TAB_LOCATION = 0;
    public static final int SHOW_TAB_METRO = 1;
    public static final int SHOW_TAB_SETTINGS = 2;
    private static final int REQUEST_LOCATION = 0;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private boolean mRequestingLocationUpdates = false;
    /**
     * Being public static, this value belongs to the class rather than to one activity instance,
     * so it outlives recreate() and is visible to other classes.
     */
    public static Location mLastLocation;
    Context mContext;
    TextView textViewEmail;
    TextView textViewName;
    Button buttonSignIn;
    DrawerLayout drawerLayout;
    protected Fragment mFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar toolBar;
    DrawerLayout drawer;
    CircleImageView imageViewUserPic;
    NavigationView navigationView;
    ArrayList<LatLng> MarkerPoints = new ArrayList<>();
    MarkerOptions options = new MarkerOptions();
    Marker previousMarker;
    private int markerCount;
    private GoogleMap mMap;
    private boolean isNavTabClicked = false;
    private int mSelectedPosition = -1;
    BottomNavigationView customNavigationView;
    boolean fragmentTrasState = true;
    /**
     * The first back press at the root sets this flag, and a Handler clears it 2000 ms later; a
     * second press while it is true finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private AdView mAdView;
    /**
     * bp is assigned in initUi, so methods that use it, such as removeAds, only work after
     * onCreate has run.
     */
    private BillingProcessor bp;

    /**
     * The cast holds because onCreate sets mContext to this; the purchase result arrives later in
     * onProductPurchased, not as a return value.
     */
    private void removeAds(){
        bp.purchase(((MainActivity)mContext), "destination_alarm_1_id_ad_free");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mContext must be set before any Utility or LoginUtility call below, since they all take
        // it.
        mContext = this;
        // The stored value is compared ignoring case, so "yes" or "YES" both switch the ad app id
        // to the one stored under "admob_app_id"; any other value uses the id from resources.
        if(Utility.getTinyDB(mContext).getString("admobe_suspend").equalsIgnoreCase("yes")) {
            MobileAds.initialize(this, Utility.getTinyDB(mContext).getString("admob_app_id"));
        }else{
            MobileAds.initialize(this, getString(R.string.app_add_id));
        }
        // Toolbar
        setUpToolbar();
        // Ui
        initUi();
        // Login
        LoginUtility.setDrawerMenuItem(mContext,navigationView);
        // This must run after initUi, because it writes into header views that initUi looks up.
        setDrawerData();
        // Exactly one of the two dialogs is shown each time onCreate runs, and that includes runs
        // after recreate() in the logout flow.
        if (Utility.checkInternetConnection(mContext))
            Utility.showUpdateDialog(mContext);
        else
            Utility.showInternetOffDialog(mContext);
        // Every branch, default included, closes the drawer and returns true, so the tapped item
        // is always treated as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItems) {
                switch (menuItems.getItemId()) {
                    case R.id.action_share:
                        Utility.shareApp(mContext);
                        break;
                    case R.id.action_rate_us:
                        Utility.rateUs(mContext);
                        break;
                    case R.id.action_exit:
                        finish();
                        break;
                    case R.id.action_sign_in:
                        // The sign-in item also serves as logout: if its title equals the login
                        // string, the sign-in screen opens; any other title opens the logout
                        // dialog.
                        if (menuItems.getTitle().equals(mContext.getResources().getString(R.string.login))) {
                            startActivity(new Intent(mContext, SignInActivity.class));
                        } else {
                            showLogOutDialog();
                        }
                        break;
                    default:
                        break;
                }
                drawer.closeDrawer(Gravity.START);
                return true;
            }

        });

        // Three tabs are added in a fixed order, and the adapter gets tabLayout.getTabCount() (3)
        // as its page count, so tab positions and pager pages line up.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_map_normal).setText(mContext.getResources().getString(R.string.location_remind)));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_delhi_metro).setText(mContext.getResources().getString(R.string.delhi_metro)));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_settings).setText(mContext.getResources().getString(R.string.settings)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 3, every page stays alive off screen, so switching tabs
        // never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(3);
        // This keeps the tabs and the pager in sync both ways: swiping moves the selected tab
        // here, and the tab listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Shows a custom logout dialog. The message is logout_msg_detail with the stored user name
     * appended directly, with no separator added here.
     */
    private void showLogOutDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_logout_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(dialogView);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        Button buttonContinue = (Button) dialogView.findViewById(R.id.button_continue);
        CircleImageView imageViewUser = (CircleImageView) dialogView.findViewById(R.id.image_view_user);
        final AppCompatTextView textView = (AppCompatTextView) dialogView.findViewById(R.id.text_view_logout_content);
        textView.setText(getResources().getString(R.string.logout_msg_detail) + Utility.getTinyDB(mContext).getString("pref_user_name"));
        // When a picture URL exists, Ion loads it asynchronously into the dialog's image view;
        // otherwise the default user icon is shown.
        if (!Utility.isNull(LoginUtility.getUserPicUrl(mContext))) {
            Ion.with(mContext).load(LoginUtility.getUserPicUrl(mContext)).intoImageView(imageViewUser);
        } else {
            imageViewUser.setImageDrawable(getResources().getDrawable(R.drawable.icon_user));
        }
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out comes first, then dismiss, then recreate(). That rebuilds the activity,
                // so onCreate runs again and the drawer menu and header are rebuilt from the new
                // login state.
                LoginUtility.signOutUser(mContext);
                dialog.dismiss();
                recreate();
            }
        });
        dialog.show();
    }

    /**
     * This reads header 0 of navigationView, so setUpToolbar must already have assigned
     * navigationView, or this throws a NullPointerException.
     */
    private void initUi() {
        textViewEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.text_view_email);
        textViewName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.text_view_user_name);
        buttonSignIn = (Button) navigationView.getHeaderView(0).findViewById(R.id.button_sign_in);
        imageViewUserPic = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.image_view_user_pic);
        // The header sign-in button opens SignInActivity and closes all drawers, much like the
        // drawer's login item.
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SignInActivity.class));
                drawer.closeDrawers();
            }
        });
        // Passing this as the handler routes billing callbacks to the overrides at the end of the
        // class.
        bp = new BillingProcessor(mContext,"YOUR_PLAY_LICENSE_KEY", this);
    }

    /**
     * Looks up the drawer, toolbar and navigation view, and creates the toggle that links the
     * toolbar's navigation button to the drawer. Both description resource ids are passed as 0.
     */
    private void setUpToolbar() {
        drawer = (DrawerLayout) findViewById(R.id.drawerlayout);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        fragmentManager = getSupportFragmentManager();
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolBar, 0, 0);
        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState sets the toggle's indicator to match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * The header shows one of two states. When logged in, it shows email and name (falling back to
     * hi_user if the name is empty), hides the sign-in button, and shows the photo or the default
     * icon. When logged out, it hides the email, shows the sign-in button, and sets the literal
     * text "Hi User".
     */
    private void setDrawerData() {
        String userName = Utility.getTinyDB(mContext).getStringWithDefault("pref_user_name", mContext.getResources().getString(R.string.hi_user));
        String userEmail = Utility.getTinyDB(mContext).getString("pref_user_email");
        String userPic = Utility.getTinyDB(mContext).getString("pref_user_pic");
        if (LoginUtility.isUserLoggedIn(mContext)) {
            textViewEmail.setText(userEmail);
            if (!TextUtils.isEmpty(userName)) {
                textViewName.setText(userName);
            } else {
                textViewName.setText(mContext.getResources().getString(R.string.hi_user));
            }
            buttonSignIn.setVisibility(View.GONE);
            textViewEmail.setVisibility(View.VISIBLE);
            //set profile pic
            if (!Utility.isNull(userPic)) {
                Ion.with(mContext).load(userPic).intoImageView(imageViewUserPic);
            } else {
                imageViewUserPic.setImageDrawable(getResources().getDrawable(R.drawable.icon_user));
            }
        } else {
            buttonSignIn.setVisibility(View.VISIBLE);
            textViewEmail.setVisibility(View.GONE);
            textViewName.setText("Hi User");
            imageViewUserPic.setImageDrawable(getResources().getDrawable(R.drawable.icon_user));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and this press does nothing else.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(getSupportFragmentManager().getBackStackEntryCount()<=1) {
            performDoubleClickExit();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Example: a press at t=0 sets the flag and shows the snackbar; a press at t=1.5s finishes the
     * activity; a press at t=2.5s comes after the reset, so the cycle starts over.
     */
    private void performDoubleClickExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;

        // Users who have already rated see a plain snackbar; everyone else also gets a Rate action
        // that opens the rating flow.
        if (Utility.getTinyDB(mContext).getBoolean("pref_already_rated")) {
            Snackbar snack = Snackbar.make(findViewById(R.id.frame_layout),
                    mContext.getResources().getString(R.string.press_back_again), Snackbar.LENGTH_LONG);
            snack.show();
        } else {
            Snackbar snack = Snackbar.make(findViewById(R.id.frame_layout),
                    R.string.press_back_again, Snackbar.LENGTH_LONG)
                    .setActionTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark))
                    .setAction(R.string.rate, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.rateUs(mContext);
                        }
                    });
            snack.show();
        }


        // The Handler is created on the UI thread, so the reset runs on the main looper after 2000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * One dialog layout serves both purposes: isForShare picks the title, text and icon, and also
     * what the OK button does before it dismisses the dialog.
     */
    private void showShareAndRateAppDialog(final boolean isForShare) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_info_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(dialogView);
        AppCompatTextView textViewTitle = (AppCompatTextView) dialogView.findViewById(R.id.dialog_title);
        final AppCompatTextView textViewContent = (AppCompatTextView) dialogView.findViewById(R.id.dialog_msg_content);
        final AppCompatButton buttonOk = (AppCompatButton) dialogView.findViewById(R.id.button_ok);
        AppCompatImageView imageViewIcon = (AppCompatImageView) dialogView.findViewById(R.id.dialog_info_icon);
        if (isForShare) {
            textViewTitle.setText(getResources().getString(R.string.share_title));
            textViewContent.setText(getResources().getString(R.string.share_content));
            imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_new));
        } else {
            textViewTitle.setText(getResources().getString(R.string.rate_title));
            textViewContent.setText(getResources().getString(R.string.rate_content));
            imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_rate_us));
        }

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForShare) {
                    Utility.shareApp(mContext);
                } else {
                    Utility.rateUs(mContext);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Metro stations are fetched only when there is a connection and the stored station list
        // is empty, so a filled list skips the fetch on later resumes. The task receives a new
        // empty list.
        if(Utility.checkInternetConnection(mContext)) {
            if (Utility.getTinyDB(mContext).getListString("pref_station_name").size() <= 0) {
                List<ResponceJson> stationList = new ArrayList<ResponceJson>();
                new MetroAsyncTask(mContext, stationList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // Unlike the metro fetch, this task starts on every resume, whatever the connection state.
        new FirebaseAsyncTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Any touch that reaches the activity closes all drawers; the event is still passed on, and
     * super's result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drawer.closeDrawers();
        return super.onTouchEvent(event);
    }



    /**
     * Any completed purchase sets "in_app_ad_free" to true; productId is not checked.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        Utility.getTinyDB(mContext).putBoolean("in_app_ad_free", true);
    }

    /**
     * Restores, billing errors and initialization are not handled, so a failed purchase leaves the
     * stored ad-free flag as it was.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
