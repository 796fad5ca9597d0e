/*
 * Runs a home screen where the user walks an organization tree one level at a time on a wheel,
 * then picks a user or a session, then opens a face-detection or manual camera screen with those
 * choices in a Bundle. The tree comes from a JSON string kept in shared preferences. The chosen
 * path is held in selectedHierarchy and also saved in preferences as names joined by '>'.
 * populateHierarchyWheelSelector rebuilds the hierarchy and user lists from whichever node that
 * path leads to. Before a camera screen opens, the capture button checks airplane mode, automatic
 * time, location permission and a nonzero location fix. Failures during setup clear preferences,
 * mail a crash report from a background thread and restart at the splash screen.
 */
package com.brimefen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimefen.CrashReportSender.BuildCrashReport;
import com.brimefen.CrashReportSender.GMailSender;
import com.brimefen.adapter.HierarchyAdapter;
import com.brimefen.adapter.LeftAdapter;
import com.brimefen.adapter.SessionOrUserAdapter;
import com.brimefen.application.AnalyticsApplication;
import com.ralmetro.util.AppRater;
import com.ralmetro.util.Validation;
import com.ralmetro.util.manager.MyInterface;
import com.ralmetro.util.showAlertClass;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, location and Play services callback target. Of those callbacks only
 * onConnected does any work: it reads a fix once the client built in connectionAvailable has
 * connected.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Runs after locationclient.connect() in connectionAvailable succeeds. Coordinates filled here
     * are the ones the next connectionAvailable call tests against zero.
     */
    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("onConnected");

        fetchLocation();
    }

    /**
     * Current attendance type. It is reread from preferences on capture and after next-level
     * steps, and setLabelsHome overwrites it directly when the drawer changes the type; the
     * default 0 means attendance by user.
     */
    int attendanceType = 0;
    /**
     * Server response holding the organization tree. It is null until the response is stored in
     * preferences, and callers treat null as "still downloading" and reread it from preferences
     * before use.
     */
    String outputJSON = null;

    SharedPreferences preferences;
    Context context;
    Resources resources;
    private static final String TAG = "HomeActivity";

    WheelView hierarchySelector, sessionOrUserSelector;

    TextView wheelHierarchyLabel, selectedHierarchyLabel, selectedSessionOrUserText, selectedHierarchyText, selectedSessionOrUserLabel, wheelSessionOrUserLabel;

    RelativeLayout hierarchyLabelLayout, sessionOrUserLabelLayout;

    EditText registerUsername, registerFirstName, registerUniqueId;

    LinearLayout registerVerificationUserLayout;

    ImageView capture, dummyView, previousHierarchy, nextHierarchy;

    /**
     * Registration values read from the form by validateUsernamePassword; setParams passes them on
     * as the userDetail array when attendanceType is 2. A user_level of "2" requires an
     * organization that has verification.
     */
    String username, uniqueId, first_name, user_level;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. A second press
     * within TIME_INTERVAL of it leaves the screen; for example, presses 1500 ms apart exit, while
     * presses 2500 ms apart show the toast again.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000;

    private DrawerLayout mDrawerLayout = null;
    private ListView mDrawerList = null;
    NavigationDrawerHelper mActionBarHelper;

    private String mCurrentPhotoPath;
    /**
     * Request codes for photo results and permission prompts. onActivityResult and
     * onRequestPermissionsResult switch on them, so the values must stay distinct.
     */
    private static final int ACTION_TAKE_PHOTO = 1;
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_STORAGE = 4;

    /**
     * Callback handed to the drawer's LeftAdapter. It sends label changes to setLabelsHome and
     * location requests either to the permission prompt or to connectionAvailable.
     */
    MyInterface myInterface;

    /**
     * Slide-up options panel. onCam toggles it, and HideCamOptionsMenu hides it when called from
     * the dummy view, onCam or the back key.
     */
    RelativeLayout camOptions = null;

    // Variables to store values to be shown in wheel selector
    ArrayList<String> hierarchyArrayList = new ArrayList<>();
    /**
     * Maps each name on the current hierarchy wheel to its register_date, so the next-level step
     * can build a 'name|date' leaf string. A name that repeats at one level keeps a single entry
     * holding the last date read.
     */
    Map<String, String> hierarchyAndRegisterDateArrayMap = new HashMap<>();
    /**
     * Entries of the second wheel: 'first|last|userName' for users, or 'Session 1' to 'Session N'
     * for sessions.
     */
    ArrayList<String> sessionOrUserArrayList = new ArrayList<>();

    // Variables to store selected hierarchy and session values
    String hierarchyString = null, sessionOrUserString = null, leafHierarchyAndRegisterDateString = null;

    /*selected hierarchy path, which is passed to the next activity*/
    String selectedHierarchy = null;

    LocationManager manager;
    /**
     * Last known coordinates, where 0.0 means no fix. connectionAvailable reports success only
     * when both values are nonzero.
     */
    double current_latitude = 0.0;
    double current_longitude = 0.0;
    /**
     * Play services client, rebuilt on each connectionAvailable call while GPS is on and Play
     * services are present. The old client is disconnected before it is replaced, and onDestroy
     * disconnects the last one.
     */
    GoogleApiClient locationclient;
    /**
     * Listener registered with the location manager for GPS or network updates. It only copies
     * each new fix into the coordinate fields; onDestroy unregisters it.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            current_latitude = location.getLatitude();
            current_longitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private Tracker mTracker;

    View view;
    boolean GPSAlerted = false;

    /**
     * Order matters here. The wheel lists are filled from the stored JSON before initValues binds
     * adapters to them, myInterface is created before the drawer adapter receives it, and a saved
     * path is replayed only after the views exist. Any exception inside the try goes to
     * redirectToLoginPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        try
        {
            // Null on a first start, before the tree has been downloaded. The wheel then stays
            // empty, and onCam or the capture path shows a downloading notice instead.
            outputJSON = preferences.getString(getString(R.string.outputJSON), null);

            resources = getResources();

            manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            // Both lists start empty and every selection field starts null. A saved path is not
            // read here; it is replayed further below.
            sessionOrUserArrayList.clear();
            hierarchyArrayList.clear();
            hierarchyAndRegisterDateArrayMap.clear();
            hierarchyString = null;
            sessionOrUserString = null;
            leafHierarchyAndRegisterDateString = null;
            selectedHierarchy = null;

            // populateHierarchyWheelSelector parses outputJSON, so it is skipped while nothing has
            // been stored yet.
            if(outputJSON != null)
                populateHierarchyWheelSelector();

            initValues();

            myInterface = new MyInterface() {
                @Override
                public void setLabel(int layoutButtonGroup) {
                    setLabelsHome(layoutButtonGroup);
                }

                @Override
                public void getUserLocation() {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestLocationPermission();
                    }
                    else
                    {
                        connectionAvailable();
                    }
                }
            };

            // Replays a saved path. previousHierarchyOnClickListener steps back one level and
            // centres the wheel on the last name, then nextHierarchyOnClickListener steps forward
            // on that same name, which rebuilds both wheels. Example: a saved 'Org>Dept' becomes
            // 'Org' with Dept centred, then 'Org>Dept' again with Dept's children or users loaded.
            if(preferences.getString(context.getString(R.string.selectedHierarchy), null) != null)
            {
                previousHierarchyOnClickListener();
                nextHierarchyOnClickListener();
            }

            view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_left_settings, null);

            getWindow().setFormat(PixelFormat.UNKNOWN);



            /*code to check if location is ON */

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                requestLocationPermission();
            }
            else
            {
                // With GPS on and Play services present, this returns false on a first start
                // because the coordinates are still 0.0. Because GPS is on, no dialog follows; the
                // fix arrives later through onConnected.
                if (connectionAvailable())
                {
                    // An absent setting reads as 0.
                    int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
                    ++locationMode;
                    System.out.print("location mode=" + locationMode);
                }
                else
                {
                    // No fix and GPS off: the location settings dialog appears, and its Cancel
                    // button closes this screen.
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        GPSAlerted = true;
                        showSettingsAlert();
                    }
                }
            }




            /*airplane check*/
            boolean airplane = isAirplaneModeOn(this);
            // The airplane dialog cannot be dismissed by tapping outside it; its Cancel button
            // finishes the activity.
            if (airplane) {

                showAirplaneAlert();
            }







            // The capture button goes through all device checks before cameraButtonClick decides
            // which screen follows.
            capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    captureButtonOnClickListenerEvent();

                }
            });

            // Must come after myInterface is assigned, because the drawer adapter receives it.
            initNavigationHelperDrawerMenu();
        }
        catch (Exception e)
        {
            System.out.println("Some Exception occured onCreate in HomeActivity: "+e);

            redirectToLoginPage();
        }

        // Analytics and the rating prompt run even when the try above has already redirected to
        // the splash screen.
        sendScreenImageName();

        AppRater.app_launched(this);

    }

    /**
     * Reports a screen view named 'Image~HomeActivity' to the tracker held by the application
     * object.
     */
    private void sendScreenImageName() {
        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * From API 17 the airplane flag lives in Settings.Global; older releases keep it in
     * Settings.System. A missing value reads as 0, which means off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if(Build.VERSION.SDK_INT < 17)
        {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        else
        {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Entry point for the capture button. It shows the airplane dialog without stopping, then
     * checks automatic time, then location permission, then a nonzero fix, and only then calls
     * cameraButtonClick. Each failed check ends the click with a dialog or a permission prompt,
     * and the user taps again after fixing it.
     */
    public void captureButtonOnClickListenerEvent(){
        attendanceType = preferences.getInt(context.getString(R.string.attendanceType), 0);

        /*System time set ? check*/
        System.out.println("Now checking System Time settings");
        String timeSettings;

        /*airplane check*/
        boolean airplane = isAirplaneModeOn(this);
        if (airplane) {

            showAirplaneAlert();
        }

        // Both branches read the same System setting; a value of "0" means the clock is set by
        // hand.
        if(Build.VERSION.SDK_INT >= 17)
        {
            timeSettings = Settings.System.getString(getContentResolver(), Settings.System.AUTO_TIME);
        }
        else
        {
            timeSettings = Settings.System.getString(getContentResolver(), Settings.System.AUTO_TIME);
        }

        System.out.println("System Time settings value is: " + timeSettings);

        // Manual time leads to the date settings dialog instead of the camera.
        if(timeSettings.contentEquals("0"))
        {
            showDateTimeSettingsAlert();
        }
        else
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                requestLocationPermission();
            }
            else
            {
                // connectionAvailable also starts a fresh lookup. False with GPS on means no fix
                // has arrived yet, so the dialog asks the user to wait; with GPS off the location
                // settings dialog appears.
                if (connectionAvailable())
                {
                    cameraButtonClick();
                }
                else
                {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showSettingsAlert();
                    }
                    else
                    {
                        showPermissionsAlert();
                    }

                }
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside it. Settings opens the general settings screen, and
     * Cancel closes this activity.
     */
    public void showAirplaneAlert()
    {
        Log.d(TAG, "Prompting for airplane setting");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

        alertDialog.setTitle("Airplane settings");

        // Setting Dialog Message
        alertDialog.setMessage("App requires you to turn off the airplane mode, Do you want to go to Settings menu?");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);

        // Setting Positive "Settings" Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Dismissable dialog. Settings opens the list of application settings, and Cancel only closes
     * the dialog.
     */
    public void showPermissionsAlert()
    {
        Log.d(TAG, "Prompting for permission setting");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

        alertDialog.setTitle("Permission settings");

        // Setting Dialog Message
        alertDialog.setMessage("Please wait till we lock your GPS location. Make sure location permission is on. Do you want to go to settings?");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);

        // Setting Positive "Settings" Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Checks the registration fields in a fixed order and stops at the first failure, marking and
     * focusing only that field. The order is: empty username, id or first name; username length 6
     * to 50 and valid per Validation; id at most 50 and valid; first name at most 50 and letters
     * with spaces; username not already a preferences key. On success it opens a camera screen or
     * asks for camera permission.
     */
    private void validateUsernamePassword()
    {
        registerUsername.setError(null);
        registerUniqueId.setError(null);
        registerFirstName.setError(null);

        username = registerUsername.getText().toString().trim();
        uniqueId = registerUniqueId.getText().toString().trim();
        first_name = registerFirstName.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        if(username.equals(""))
        {
            registerUsername.setError(context.getString(R.string.error_field_required));
            focusView = registerUsername;
            cancel = true;
        }
        else if(uniqueId.equals(""))
        {
            registerUniqueId.setError(context.getString(R.string.error_field_required));
            focusView = registerUniqueId;
            cancel = true;
        }
        else if(first_name.equals(""))
        {
            registerFirstName.setError(context.getString(R.string.error_field_required));
            focusView = registerFirstName;
            cancel = true;
        }
        else if(username.length()<6)
        {
            registerUsername.setError(context.getString(R.string.error_username_6));
            focusView = registerUsername;
            cancel = true;
        }
        else if(username.length()>50)
        {
            registerUsername.setError(context.getString(R.string.error_username_50));
            focusView = registerUsername;
            cancel = true;
        }
        else if(!Validation.isInputValid(username))
        {
            registerUsername.setError(context.getString(R.string.error_invalid_username));
            focusView = registerUsername;
            cancel = true;
        }
        else if(uniqueId.length()>50)
        {
            registerUniqueId.setError(context.getString(R.string.error_unique_id_50));
            focusView = registerUniqueId;
            cancel = true;
        }
        else if(!Validation.isInputValid(uniqueId))
        {
            registerUniqueId.setError(context.getString(R.string.error_invalid_unique_id));
            focusView = registerUniqueId;
            cancel = true;
        }
        else if(registerFirstName.length() > 50)
        {
            registerFirstName.setError(context.getString(R.string.error_first_name_50));
            focusView = registerFirstName;
            cancel = true;
        }
        else if(!Validation.isAlphaWithSpace(first_name))
        {
            registerFirstName.setError(context.getString(R.string.error_invalid_first_name));
            focusView = registerFirstName;
            cancel = true;
        }
        else if(preferences.contains(username))
        {
            registerUsername.setError(context.getString(R.string.error_username_exists));
            focusView = registerUsername;
            cancel = true;
        }

        if(cancel)
        {
            focusView.requestFocus();
        }
        else
        {
            // The username is written with an empty value before the camera opens.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(username, "");
            editor.apply();

            int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // The auto face-detection camera is used unless the camera option preference has been
            // set to false.
            if (rc == PackageManager.PERMISSION_GRANTED)
            {
                if(preferences.getBoolean(resources.getString(R.string.preferences_camera_option), true))
                {
                    System.out.println("Auto camera selected");

                    Intent intent = new Intent(this, AutoFaceDetectionCamera.class);
                    intent.putExtras(setParams());
                    startActivity(intent);
                    finish();
                }
                else
                {
                    System.out.println("Manual camera selected");

                    Intent intent = new Intent(this, Manualcamera.class);
                    intent.putExtras(setParams());
                    startActivity(intent);
                    finish();
                }
            }
            else
            {
                // Without camera permission, the camera screen opens later from
                // onRequestPermissionsResult once the user grants it.
                requestCameraPermission();
            }



            // The entry written above holds an empty string, so this block removes it again before
            // the method returns, whichever branch ran.
            if(preferences.contains(username))
            {
                String preference_uniqueId = preferences.getString(username, null);

                if(preference_uniqueId == null || preference_uniqueId.isEmpty() || preference_uniqueId.equals(""))
                {
                    SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.remove(username);
                    preferenceEditor.apply();
                }
            }
        }
    }

    /**
     * Dismissable dialog that opens the date and time settings; Cancel only closes the dialog.
     */
    public void showDateTimeSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

        alertDialog.setTitle("Date and Time settings");

        // Setting Dialog Message
        alertDialog.setMessage("Kindly set Date and Time to Automatic mode on your device. Do you want to go to settings menu?");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);

        // Setting Positive "Settings" Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
        });

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Cannot be dismissed by tapping outside it. Settings opens the location source settings, and
     * Cancel finishes this activity.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

        alertDialog.setTitle("Location settings");

        // Setting Dialog Message
        alertDialog.setMessage("Location is turned OFF on your device. Kindly turn it ON. Do you want to go to settings menu?");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);

        // Setting Positive "Settings" Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Plain informational dialog with a single OK button that dismisses it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*
    * Method does the following:
    * making layout visible or invisible depending on whether the
    * attendance type is registration or not
    * */
    private void setLabelsHome(int layoutButtonGroup)
    {
        // Called through myInterface.setLabel. The new type replaces attendanceType at once, and
        // any user or session chosen under the old type is dropped below.
        attendanceType = layoutButtonGroup;

        // 0 means attendance by user, 1 attendance by session and 2 registration. Type 2 keeps
        // the labels unchanged and hides the session/user wheel.
        if(attendanceType == 0)
        {
            selectedSessionOrUserLabel.setText("User : ");
            wheelSessionOrUserLabel.setText("Select User:");
        }
        else if(attendanceType == 1)
        {
            selectedSessionOrUserLabel.setText("Session : ");
            wheelSessionOrUserLabel.setText("Select Session:");
        }

        // The second wheel is emptied and the next arrow shown again, so the user has to confirm
        // the hierarchy level again under the new type.
        sessionOrUserArrayList.clear();
        selectedSessionOrUserText.setText("");
        sessionOrUserString = null;
        sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));
        nextHierarchy.setVisibility(View.VISIBLE);
        registerVerificationUserLayout.setVisibility(View.GONE);

        if (layoutButtonGroup == 2)
        {
            sessionOrUserLabelLayout.setVisibility(View.GONE);
            wheelSessionOrUserLabel.setVisibility(View.GONE);
            sessionOrUserSelector.setVisibility(View.GONE);
        }
        else
        {
            // The session/user row opens the options panel through onClick only for types 0 and 1.
            sessionOrUserLabelLayout.setOnClickListener(this);
            sessionOrUserLabelLayout.setVisibility(View.VISIBLE);
            wheelSessionOrUserLabel.setVisibility(View.VISIBLE);
            sessionOrUserSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports whether a usable fix is held: true only when both coordinates are nonzero at the
     * end. With GPS on, it starts a Play services connection, or without Play services reads the
     * last GPS location or subscribes to GPS updates. With only the network provider on, it
     * subscribes and reads the last network location; with neither, it zeroes the coordinates.
     * Example: latitude 12.9 with longitude 0.0 returns false.
     */
    private boolean connectionAvailable()
    {
        boolean response = false;
        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        if (isGPSEnabled)
        {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            // Only ConnectionResult.SUCCESS leads to the fused client; every other status falls
            // back to the plain GPS provider.
            final int isAvailable = apiAvailability.isGooglePlayServicesAvailable(this);
            if(isAvailable == ConnectionResult.SUCCESS)
            {
                System.out.println("SUCCESS");

                // Create an instance of GoogleAPIClient, in place of the one before.
                if (locationclient != null) locationclient.disconnect();
                locationclient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                // connect() returns at once. The coordinates checked at the end of this method are
                // still the earlier ones, and a fresh fix lands later in onConnected.
                locationclient.connect();
            }
            else
            {
                System.out.println("FAILED");

                System.out.println("Google Play Service Error from fragment");
                Toast.makeText(this, "Your device doesn't have google play services and won't be supported by our app", Toast.LENGTH_LONG).show();

                try
                {
                    Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (loc != null)
                    {
                        current_latitude = loc.getLatitude();
                        current_longitude = loc.getLongitude();
                    }
                    else {
                        // Minimum time 0 ms and minimum distance 10 m. The fix arrives later
                        // through locationListener, so this call still returns false.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                    Log.e(TAG, "Security Exception while fetching location: ", se);
                }

                System.out.println("requested latitude: " + current_latitude);
                System.out.println("requested longitude: " + current_longitude);
            }

        }
        else if (isNetworkEnabled) {
            Log.d("Network", "Network");

            Log.i("Network", "Fetching location from network");
            System.out.println("Network: Fetching location from network");

            try {
                // Updates are requested before the last location is read, so when no cached fix
                // exists a later one still reaches locationListener.
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    current_latitude = location.getLatitude();
                    current_longitude = location.getLongitude();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e(TAG, "Security Exception while fetching location: ", se);
            }

        }
        else {
            System.out.println("resetting location values");

            // Neither provider is on: the old fix is discarded, so the method returns false.
            current_latitude = 0.0f;
            current_longitude = 0.0f;
        }

        Log.d("Latitude is", Double.toString(current_latitude));
        Log.d("Logitude is", Double.toString(current_longitude));

        System.out.println("Latitude is: " + current_latitude);
        System.out.println("Logitude is: " + current_longitude);

        // Either coordinate at exactly 0.0 counts as no fix.
        if(current_latitude != 0.0 && current_longitude != 0.0)
        {
            response = true;
        }

        return response;
    }

    /**
     * A failed connection changes nothing; the coordinates keep their earlier values.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    /**
     * Fills the coordinate fields once the Play services client is connected. It tries the fused
     * last location first, then the GPS provider's last location, and if both are empty it
     * subscribes to GPS updates. Without a connected client it tries only the last GPS location.
     */
    private void fetchLocation()
    {
        try
        {
            if ((locationclient != null)&&(locationclient.isConnected()))
            {
                Location loc = LocationServices.FusedLocationApi.getLastLocation(locationclient);

                System.out.println("Location >>>> " +loc );
                if(loc != null)
                {
                    current_latitude = loc.getLatitude();
                    current_longitude = loc.getLongitude();

                    Log.d("TAG", "Last known Location: " + current_latitude + "," + current_longitude);
                    System.out.println("Last known Location: " + current_latitude + "," + current_longitude);
                }
                else
                {
                    Location loc1 = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if(loc1!=null)
                    {
                        current_latitude = loc1.getLatitude();
                        current_longitude = loc1.getLongitude();
                    }else
                    {
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                    }
                }
            }
            else
            {
                Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (loc != null)
                {
                    current_latitude = loc.getLatitude();
                    current_longitude = loc.getLongitude();
                }
            }
        }
        catch (SecurityException se)
        {
            se.printStackTrace();
            Log.e(TAG, "Security Exception while fetching location details: ", se);
        }

        Log.d("Latitude onConnected: ", Double.toString(current_latitude));
        Log.d("Logitude onConnected: ", Double.toString(current_longitude));

        System.out.println("Latitude onConnected is: " + current_latitude);
        System.out.println("Logitude onConnected is: " + current_longitude);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The activity's own LocationListener methods do nothing; updates are registered with the
     * locationListener field instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Asks for fine and coarse location together under one request code, with the answer handled
     * in onRequestPermissionsResult.
     */
    private void requestLocationPermission()
    {
        Log.w(TAG, "Location permission not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, so both cases go straight to the system prompt.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            ActivityCompat.requestPermissions(this, permissions, TAG_CODE_PERMISSION_LOCATION);
            return;
        }

        final Activity activity = this;

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityCompat.requestPermissions(activity, permissions, TAG_CODE_PERMISSION_LOCATION);
            }
        };

        // The Snackbar stays until OK is tapped, and only then is the permission requested.
        Snackbar.make(findViewById(R.id.content_frame), R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", listener)
                .show();
    }

    /**
     * Same flow as requestLocationPermission, for the camera permission alone.
     */
    private void requestCameraPermission()
    {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity activity = this;

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM);
            }
        };

        Snackbar.make(findViewById(R.id.content_frame), R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", listener)
                .show();
    }

    /**
     * Only the first result is checked. For location that is the fine permission, because it is
     * listed first in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode)
        {
            case RC_HANDLE_CAMERA_PERM:
            {
                // Camera granted: the screen chosen by the camera option opens with setParams
                // built from the current selection, and this screen finishes.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(TAG, "Camera permission granted - initialize the camera source");

                    if(preferences.getBoolean(resources.getString(R.string.preferences_camera_option), true))
                    {
                        System.out.println("Auto camera selected");

                        Intent intent = new Intent(this, AutoFaceDetectionCamera.class);
                        intent.putExtras(setParams());
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        System.out.println("Manual camera selected");

                        Intent intent = new Intent(this, Manualcamera.class);
                        intent.putExtras(setParams());
                        startActivity(intent);
                        finish();
                    }

                }
                else
                {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                    // A denied camera or location permission ends this screen once the user taps
                    // OK.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(R.string.ok, listener)
                            .show();
                }

                break;
            }

            case TAG_CODE_PERMISSION_LOCATION:
            {
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(TAG, "Location permission granted - fetch the geo co-ordinates");

                    // A granted location permission starts a lookup but does not reopen the
                    // camera; the user taps capture again.
                    connectionAvailable();
                }
                else
                {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.no_location_permission)
                            .setPositiveButton(R.string.ok, listener)
                            .show();
                }

                break;
            }

            default:
            {
                Log.d(TAG, "Got unexpected permission result: " + requestCode);
                // Any other request code is passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Only clears the stored photo path; the intent data is not read.
     */
    private void handleCameraPhoto(Intent data)
    {
        //Get Image
        if (mCurrentPhotoPath != null)
        {
            mCurrentPhotoPath = null;
        }
    }

    /*
        When capture button is clicked, it checks for the following values:
        1. Attendance type chosen
        2. Hierarchy and session/user selected
        3. Validations
        4. Camera permission and camera option
    * */
    private void cameraButtonClick()
    {
        // Reached only after the capture checks pass. The JSON is reread because the download may
        // have finished after onCreate.
        System.out.println("Camera button clicked");

        outputJSON = preferences.getString(getString(R.string.outputJSON), null);

        if (outputJSON != null)
        {
            // registration of users
            if (attendanceType==2)
            {
                // checks to find whether hierarchy is selected or not
                if (hierarchyString!=null&&!hierarchyString.isEmpty())
                {
                    // checks if next hierarchy is visible and performs corresponding operations
                    if(nextHierarchy.getVisibility() == View.GONE)
                    {
                        // Registration needs a leaf level, and the next arrow is hidden only when
                        // the chosen node has no child levels. Users at level "2" may register
                        // only under an organization whose has_verification is 1.
                        if ("2".equals(user_level))
                        {
                            // boolean flag value to check organization level has verification
                            boolean organizationHasVerification;
                            organizationHasVerification = checkOrganizationHasVerification();
                            if (organizationHasVerification)
                            {
                                validateUsernamePassword();
                            }
                            // if verification is not supported, it informs the user
                            else
                            {
                                showAlert("Not supported", "Selected organization does not support verification..!!");
                            }
                        }
                        // if app user level is normal user
                        else
                        {
                            validateUsernamePassword();
                        }
                    }
                    else
                    {
                        System.out.println("onCam");
                        // Not yet at a leaf, or no level chosen: the options panel is toggled so
                        // the user can keep choosing.
                        onCam();
                    }
                }
                else
                {
                    System.out.println("onCam");
                    onCam();
                }
            }
            else
            {
                // checks for hierarchy and session before taking picture
                if(hierarchyString != null && !hierarchyString.isEmpty() && sessionOrUserString != null && !sessionOrUserString.isEmpty())
                {
                    // Attendance needs both a hierarchy item and a user or session before the
                    // camera opens.
                    int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (rc == PackageManager.PERMISSION_GRANTED)
                    {
                        if(preferences.getBoolean(resources.getString(R.string.preferences_camera_option), true))
                        {
                            System.out.println("Auto camera selected");

                            Intent intent = new Intent(this, AutoFaceDetectionCamera.class);
                            intent.putExtras(setParams());
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            System.out.println("Manual camera selected");

                            Intent intent = new Intent(this, Manualcamera.class);
                            intent.putExtras(setParams());
                            startActivity(intent);
                            finish();
                        }
                    }
                    else
                    {
                        requestCameraPermission();
                    }
                }
                else
                {
                    System.out.println("onCam");
                    onCam();
                }
            }
        }
        else
        {
            // Shown while the tree has not been stored yet; OK only closes the dialog.
            Log.d(TAG, "JSON still donwloading..");
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setCancelable(true);
            builder.setTitle("Downloading Data");
            builder.setMessage("Updating user details!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /*
        Method to check whether the selected organization has verification or not
        It parses through the user details json received from the server loops through it to find the organization level
    */
    public boolean checkOrganizationHasVerification()
    {
        // json response received from server
        String outputJSON = preferences.getString(getString(R.string.outputJSON), null);
        // selectedHierarchy must be set, and its first '>' segment is the organization. Example:
        // 'Org>Dept>Team' gives 'Org'.
        boolean response = false;

        // extract the organization name from selected hierarchy
        String organizationName = selectedHierarchy.split(">")[0];

        try
        {
            JSONObject jsonObject = new JSONObject(outputJSON);
            JSONArray jsonArray = jsonObject.getJSONArray("organization");

            // The search stops at the first object in the 'organization' array whose trimmed
            // organization_name matches. has_verification must parse to 1; any other number gives
            // false, and so does a JSON error.
            organizationLoop:
            for (int i=0;i<jsonArray.length();i++)
            {
                JSONObject child = jsonArray.getJSONObject(i);
                Iterator<String> childKey = child.keys();
                String key;

                while (childKey.hasNext())
                {
                    key = childKey.next();
                    if (child.get(key) instanceof String)
                    {
                        // checks for the 'organization_name' key
                        if (key.equals("organization_name"))
                        {
                            // checks for the organization name and organization name value from json
                            if(organizationName.equals(child.getString(key).trim()))
                            {
                                // if organization name matches, check the has_verification value for 1
                                if (Integer.parseInt(child.getString("has_verification").trim()) == 1)
                                {
                                    response = true;
                                }
                                break organizationLoop;
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            response = false;
        }

        return response;
    }

    /**
     * Builds the extras for the camera screens. The sessionOrUser value is looked up in
     * preferences with itself as the default, so a user name yields the full
     * 'user|id|first|last|email|mobile' record, while 'Session 2' passes through unchanged. The
     * attendance type comes from preferences, not from the field.
     */
    private Bundle setParams()
    {
        // set all the values to bundle and send it to next screen
        Bundle b = new Bundle();
        b.putInt(getString(R.string.attendanceType), preferences.getInt(resources.getString(R.string.attendanceType), 0));
        b.putString(getString(R.string.selectedHierarchy), selectedHierarchy);
        b.putString(getString(R.string.sessionOrUser),  preferences.getString(sessionOrUserString, sessionOrUserString));
        b.putInt(getString(R.string.preferences_camera_front_rear), preferences.getInt(resources.getString(R.string.preferences_camera_front_rear), 0));
        b.putString(getString(R.string.leafHierarchyAndRegisterDateString), leafHierarchyAndRegisterDateString);

        // Only registration carries the form values.
        if (attendanceType == 2)
        {
            // Registration: pass the details of the user to be registered
            String[] userDetail = {username, uniqueId, first_name};
            b.putStringArray(getString(R.string.userDetail), userDetail);
        }


        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case ACTION_TAKE_PHOTO:
                // Only a successful photo result is handled; cancelled results are ignored.
                if (resultCode == RESULT_OK) {
                    handleCameraPhoto(data);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean response = true;
        switch (item.getItemId())
        {
            // The home item reports the event as handled whether or not the drawer toggle consumed
            // it.
            case android.R.id.home:
            // Pass the event to ActionBarDrawerToggle, if it returns
            // true, then it has handled the app icon touch event
            if (mActionBarHelper.getDrawerToggle() != null && mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item))
            {
                System.out.println("home , if");
            }
            break;
            default:
                response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }


    /**
     * Binds views and listeners. It must run after setContentView and before anything touches the
     * wheels, labels or capture button. After changing a list, later code always sets a fresh
     * adapter on the wheel.
     */
    private void initValues()
    {

        try
        {
            hierarchyString = null;
            sessionOrUserString = null;

            if(context.getString(R.string.enterprise).equalsIgnoreCase(preferences.getString(getString(R.string.organizationType), null)))
            {
                // enterprise
            }

            // Read once here and used by cameraButtonClick to decide whether an organization needs
            // verification.
            user_level = preferences.getString(context.getString(R.string.app_user_level), null);

            wheelHierarchyLabel = (TextView) findViewById(R.id.wheelHierarchyLabel);
            selectedHierarchyLabel = (TextView) findViewById(R.id.selectedHierarchyLabel);

            wheelSessionOrUserLabel = (TextView) findViewById(R.id.wheelSessionOrUserLabel);
            selectedSessionOrUserLabel = (TextView) findViewById(R.id.selectedSessionOrUserLabel);

            previousHierarchy = (ImageView) findViewById(R.id.previousHierarchy);
            // The back arrow starts hidden; a next-level step shows it.
            previousHierarchy.setVisibility(View.GONE);

            nextHierarchy = (ImageView) findViewById(R.id.nextHierarchy);

            capture = (ImageView)findViewById(R.id.capture_button);

            hierarchyLabelLayout = (RelativeLayout) findViewById(R.id.hierarchy_label_layout);
            hierarchyLabelLayout.setOnClickListener(this);

            selectedHierarchyText = (TextView)findViewById(R.id.selectedHierarchyText);
            selectedHierarchyText.setSelected(true);

            selectedSessionOrUserText = (TextView)findViewById(R.id.selectedSessionOrUserText);
            selectedSessionOrUserText.setSelected(true);

            selectedHierarchyText.setText("");
            selectedSessionOrUserText.setText("");

            sessionOrUserLabelLayout = (RelativeLayout) findViewById(R.id.sessionOrUser_label_layout);

            registerVerificationUserLayout = (LinearLayout) findViewById(R.id.register_verification_user);
            registerVerificationUserLayout.setVisibility(View.GONE);

            registerUsername = (EditText) findViewById(R.id.register_username_text);
            registerUniqueId = (EditText) findViewById(R.id.register_unique_id_text);
            registerFirstName = (EditText) findViewById(R.id.register_first_name_text);

            camOptions = (RelativeLayout)findViewById(R.id.camoptionsmenu);

            dummyView = (ImageView) findViewById(R.id.dummy);
            dummyView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A tap on the dummy view closes the options panel only while it is showing.
                    if(camOptions.getVisibility() == View.VISIBLE)
                    {
                        HideCamOptionsMenu();
                    }
                }
            });

            hierarchySelector = (WheelView) findViewById(R.id.hierarchySelector);
            // Each wheel shows three rows at a time.
            hierarchySelector.setVisibleItems(3);
            hierarchySelector.setWheelBackground(R.drawable.light_black);
            hierarchySelector.setViewAdapter(new HierarchyAdapter(getApplicationContext(), hierarchyArrayList));
            hierarchySelector.setCurrentItem(0);

            sessionOrUserSelector = (WheelView) findViewById(R.id.sessionOrUserSelector);
            sessionOrUserSelector.setVisibleItems(3);
            sessionOrUserSelector.setWheelBackground(R.drawable.light_black);
            sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));

            hierarchySelector.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                // Stopping the hierarchy wheel on a new item cancels the user or session choice
                // and shows the next arrow again. A second wheel or registration form built for a
                // deeper level no longer applies.
                @Override
                public void onScrollingFinished(WheelView wheel) {

                    // Clear sessionArrayList whenever user scrolls through hierarchy wheel
                    sessionOrUserArrayList.clear();
                    selectedSessionOrUserText.setText("");
                    sessionOrUserString = null; // Initializing session variable to null
                    sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));

                    // hierarchyString follows the centred item even before next is pressed;
                    // selectedHierarchy changes only in the next and previous handlers.
                    hierarchyString = hierarchyArrayList.get(wheel.getCurrentItem());
                    System.out.println("hierarchyString after scrolling finished: " + hierarchyString);

                    nextHierarchy.setVisibility(View.VISIBLE);
                    registerVerificationUserLayout.setVisibility(View.GONE);
                }
            });

            sessionOrUserSelector.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {

                    try
                    {
                        // Scrolling the second wheel is ignored until a hierarchy item has been
                        // picked.
                        if(hierarchyString != null && !hierarchyString.isEmpty())
                        {
                            sessionOrUserString = sessionOrUserArrayList.get(wheel.getCurrentItem());


                            if(sessionOrUserString != null && !sessionOrUserString.isEmpty())
                            {
                                String[] sessionOrUserArray;
                                // User entries read 'first|last|userName', so index 2 is the user
                                // name and also the key of its stored record. Example:
                                // 'Ana|dummy|ana01' gives 'ana01'.
                                if(sessionOrUserString.split("\\|").length > 1)
                                    sessionOrUserString = sessionOrUserString.split("\\|")[2];

                                // The lookup uses the name itself as the default. A user gives its
                                // six-part record; a session such as 'Session 1' comes back
                                // unchanged and splits into one part.
                                sessionOrUserArray = (preferences.getString(sessionOrUserString, sessionOrUserString)).split("\\|");

                                if(sessionOrUserArray.length > 1)
                                {
                                    String selectedSessionOrUserTextString;
                                    // Index 3 is the last name, stored as 'dummy' when empty.
                                    // Example: 'ana01|A12|Ana|dummy|...' shows 'Ana, A12'; with
                                    // last name 'Ruiz' it shows 'Ana Ruiz, A12'.
                                    if(sessionOrUserArray[3].equalsIgnoreCase("dummy"))
                                        selectedSessionOrUserTextString = sessionOrUserArray[2]+", "+sessionOrUserArray[1];
                                    else
                                        selectedSessionOrUserTextString = sessionOrUserArray[2]+" "+sessionOrUserArray[3]+", "+sessionOrUserArray[1];

                                    selectedSessionOrUserText.setText(selectedSessionOrUserTextString);
                                }
                                else
                                    selectedSessionOrUserText.setText(sessionOrUserString);
                            }
                            else
                            {
                                selectedSessionOrUserText.setText("");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // An empty wheel makes the list lookup throw, which ends up as this 'No
                        // values.' toast.
                        e.printStackTrace();
                        Toast toast = Toast.makeText(context, "No values.", Toast.LENGTH_SHORT);
                        ViewGroup group = (ViewGroup) toast.getView();
                        TextView messageTextView = (TextView) group.getChildAt(0);
                        messageTextView.setTextSize(20);
                        toast.show();
                    }
                }
            });

            previousHierarchy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousHierarchyOnClickListener();
                }
            });

            nextHierarchy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextHierarchyOnClickListener();
                }
            });
        }
        catch (Exception e)
        {
            System.out.println("New exception is: "+e);

            redirectToLoginPage();
        }
    }

    /**
     * Steps the path back one level: the last '>' segment is removed and becomes the centred item
     * on the rebuilt wheel. Example: a stored 'Org>Dept>Team' becomes 'Org>Dept', the wheel lists
     * Dept's children with Team selected, and 'Org>Dept' is saved. A single 'Org' becomes '' and
     * the wheel returns to the organization list. The user or session choice is cleared in every
     * case.
     */
    public void previousHierarchyOnClickListener()
    {
        SharedPreferences.Editor editor = preferences.edit();

        sessionOrUserArrayList.clear();
        selectedSessionOrUserText.setText("");
        sessionOrUserString = null;
        sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));

        hierarchyString = null;
        selectedHierarchy = preferences.getString(context.getString(R.string.selectedHierarchy), null);
        // The stored path is removed here and written back only in the non-empty branch, so
        // stepping back from an empty path leaves no path saved.
        editor.remove(context.getString(R.string.selectedHierarchy));
        editor.apply();

        if(selectedHierarchy == null || selectedHierarchy.isEmpty())
        {
            selectedHierarchyText.setText("");
            previousHierarchy.setVisibility(View.GONE);
        }
        else
        {
            String currentSelectedHierarchy;
            if(selectedHierarchy.split(">").length > 1)
            {
                currentSelectedHierarchy = selectedHierarchy.substring(selectedHierarchy.lastIndexOf(">")+1);

                selectedHierarchy = selectedHierarchy.substring(0, selectedHierarchy.lastIndexOf(">"));
            }
            else
            {
                currentSelectedHierarchy = selectedHierarchy;
                selectedHierarchy="";
                previousHierarchy.setVisibility(View.GONE);
            }

            selectedHierarchyText.setText(selectedHierarchy);

            // Must run after selectedHierarchy is shortened, because
            // populateHierarchyWheelSelector chooses between the root and parseJSON based on it.
            populateHierarchyWheelSelector();

            // A name not found on the rebuilt wheel falls back to the first item.
            int currentSelectedHierarchyIndex = -1;
            if(currentSelectedHierarchy != null && !currentSelectedHierarchy.isEmpty())
                currentSelectedHierarchyIndex = hierarchyArrayList.indexOf(currentSelectedHierarchy);

            hierarchySelector.setViewAdapter(new HierarchyAdapter(getApplicationContext(), hierarchyArrayList));

            if(currentSelectedHierarchyIndex != -1)
            {
                hierarchySelector.setCurrentItem(currentSelectedHierarchyIndex);
            }
            else
                hierarchySelector.setCurrentItem(0);

            editor.putString(context.getString(R.string.selectedHierarchy), selectedHierarchy);
            editor.apply();
        }

        nextHierarchy.setVisibility(View.VISIBLE);
        registerVerificationUserLayout.setVisibility(View.GONE);
    }

    /*
    * Method does the following:
    * Depending on whether the user selected hierarchy or session this method displays relevant
    * elements on screen
    * */
    public void nextHierarchyOnClickListener()
    {
        // Steps forward on the centred wheel item. It appends the item to the saved path, reloads
        // the lists for that node, and decides from the result what to show: more levels, a user
        // or session wheel, or a leaf with nothing below it.
        SharedPreferences.Editor editor = preferences.edit();
        selectedHierarchy = preferences.getString(context.getString(R.string.selectedHierarchy), null);
        Log.d(TAG, "nextHierarchyOnClickListener: selectedHierarchy: " + selectedHierarchy);

        int selectedHierarchyIndex = hierarchySelector.getCurrentItem();
        Log.d(TAG, "nextHierarchyOnClickListener: selected hierarchy index is: " + selectedHierarchyIndex);

        hierarchyString = hierarchyArrayList.get(selectedHierarchyIndex);
        // Example: 'Team' mapped to date D gives 'Team|D'; a name missing from the map gives
        // 'Team|null'.
        leafHierarchyAndRegisterDateString = hierarchyString + "|" + hierarchyAndRegisterDateArrayMap.get(hierarchyString);

        Log.d(TAG, "nextHierarchyOnClickListener: hierarchyString after pressing next button: " + hierarchyString);

        if(selectedHierarchy != null && !selectedHierarchy.isEmpty())
        {
            sessionOrUserArrayList.clear();
            selectedSessionOrUserText.setText("");
            sessionOrUserString = null;
            sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));

            // If the path already ends with a name from the current wheel, the user is choosing
            // again at the same level, so that last segment is replaced rather than nested.
            // Example: 'Org>Dept>Team' with the wheel still on Dept's children and 'Crew' picked
            // becomes 'Org>Dept>Crew'.
            if(hierarchyArrayList.contains(selectedHierarchy.substring(selectedHierarchy.lastIndexOf(">")+1)) && selectedHierarchy.split(">").length > 1)
            {
                selectedHierarchy = selectedHierarchy.substring(0, selectedHierarchy.lastIndexOf(">"));
            }

            selectedHierarchy = selectedHierarchy+">"+hierarchyString;
        }
        else
            selectedHierarchy = hierarchyString;

        selectedHierarchyText.setText(selectedHierarchy);

        editor.remove(context.getString(R.string.selectedHierarchy));
        editor.remove(context.getString(R.string.leafHierarchyAndRegisterDateString));
        editor.apply();

        editor.putString(context.getString(R.string.selectedHierarchy), selectedHierarchy);
        editor.putString(context.getString(R.string.leafHierarchyAndRegisterDateString), leafHierarchyAndRegisterDateString);
        editor.apply();

        // Copies of the current lists let the wheel return to this level if the new node turns out
        // to have no child levels.
        ArrayList<String> tempHierarchyArrayList = new ArrayList<>(hierarchyArrayList);
        Map<String, String> tempHierarchyAndRegisterDateArrayMap = new HashMap<>(hierarchyAndRegisterDateArrayMap);

        // Reloads both lists from the node at the new path; empty results mean a leaf.
        populateHierarchyWheelSelector();
        previousHierarchy.setVisibility(View.VISIBLE);

        // Nothing below the chosen node: the wheel returns to the sibling list with the chosen
        // item centred, and the next arrow hides.
        if(hierarchyArrayList.isEmpty() && sessionOrUserArrayList.isEmpty())
        {
            nextHierarchy.setVisibility(View.GONE);

            hierarchyArrayList = tempHierarchyArrayList;
            hierarchyAndRegisterDateArrayMap = tempHierarchyAndRegisterDateArrayMap;
            hierarchySelector.setViewAdapter(new HierarchyAdapter(getApplicationContext(), hierarchyArrayList));
            hierarchySelector.setCurrentItem(selectedHierarchyIndex);

            attendanceType = preferences.getInt(context.getString(R.string.attendanceType), 0);

            // A single-segment path is an organization with no levels, so the whole selection is
            // cleared. For registration, a toast explains that levels must be added first.
            if(selectedHierarchy.split(">").length == 1)
            {
                previousHierarchy.setVisibility(View.GONE);

                hierarchyString = null;
                sessionOrUserString = null;
                leafHierarchyAndRegisterDateString = null;
                selectedHierarchy = null;
                selectedHierarchyText.setText("");

                editor.remove(context.getString(R.string.selectedHierarchy));
                editor.remove(context.getString(R.string.leafHierarchyAndRegisterDateString));
                editor.apply();

                if(attendanceType == 2)
                {
                    Toast toast = Toast.makeText(context, "Cannot register users directly under organization, please add more levels from web portal and then continue with registration process!!", Toast.LENGTH_LONG);
                    ViewGroup group = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(20);
                    toast.show();
                }
            }
            else if(attendanceType == 2)
            {
                registerVerificationUserLayout.setVisibility(View.VISIBLE);
            }

            // Attendance at an empty leaf can go no further; the toast says so.
            if(attendanceType == 0)
            {
                Toast toast = Toast.makeText(context, "No users found!!", Toast.LENGTH_SHORT);
                ViewGroup group = (ViewGroup) toast.getView();
                TextView messageTextView = (TextView) group.getChildAt(0);
                messageTextView.setTextSize(20);
                toast.show();
            }
            else if(attendanceType == 1)
            {
                Toast toast = Toast.makeText(context, "No values.", Toast.LENGTH_SHORT);
                ViewGroup group = (ViewGroup) toast.getView();
                TextView messageTextView = (TextView) group.getChildAt(0);
                messageTextView.setTextSize(20);
                toast.show();
            }
        }
        else if(sessionOrUserArrayList != null && !sessionOrUserArrayList.isEmpty())
        {
            nextHierarchy.setVisibility(View.GONE);

            hierarchyArrayList = tempHierarchyArrayList;
            hierarchyAndRegisterDateArrayMap = tempHierarchyAndRegisterDateArrayMap;
            hierarchySelector.setViewAdapter(new HierarchyAdapter(getApplicationContext(), hierarchyArrayList));
            hierarchySelector.setCurrentItem(selectedHierarchyIndex);

            sessionOrUserString = null;
            selectedSessionOrUserText.setText("");

            attendanceType = preferences.getInt(context.getString(R.string.attendanceType), 0);

            if(attendanceType == 0)
            {
                wheelSessionOrUserLabel.setText("Select User:");
                selectedSessionOrUserLabel.setText("User : ");
                sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));
                sessionOrUserSelector.setCurrentItem(0);
            }
            else if(attendanceType == 1)
            {
                wheelSessionOrUserLabel.setText("Select Session:");
                selectedSessionOrUserLabel.setText("Session : ");

                String organizationName = selectedHierarchy.split(">")[0];
                System.out.println("Organization name is: "+organizationName);

                // The count was stored under the organization name by
                // updateHierarchyWheelArrayList, with '2' used when it is absent. Example: a
                // stored '3' gives Session 1, Session 2 and Session 3; '0' leaves the list empty.
                String sessionNumber = preferences.getString(organizationName, "2");
                System.out.println("Session value is: "+sessionNumber);

                sessionOrUserArrayList.clear();

                int sessionCount = Integer.parseInt(sessionNumber);
                for(int i=1;i<=sessionCount;i++)
                {
                    sessionOrUserArrayList.add("Session "+i);
                }

                sessionOrUserSelector.setViewAdapter(new SessionOrUserAdapter(getApplicationContext(), sessionOrUserArrayList));
                sessionOrUserSelector.setCurrentItem(0);
            }
            else if(attendanceType == 2)
            {
                registerVerificationUserLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The chosen node has child levels: they replace the wheel, starting at the first
            // item.
            hierarchySelector.setViewAdapter(new HierarchyAdapter(getApplicationContext(), hierarchyArrayList));
            hierarchySelector.setCurrentItem(0);
        }
    }

    /**
     * Slides the panel 600 px down over 300 ms and marks it INVISIBLE only when the animation
     * ends, so its visibility still reads VISIBLE during the slide.
     */
    public void HideCamOptionsMenu()
    {
        Animation animation = new TranslateAnimation(0, 0, 0, 600);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                camOptions.setVisibility(View.INVISIBLE);
            }
        });

        camOptions.startAnimation(animation);
    }



    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mDrawerLayout != null)
                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            if(mDrawerList == null)
                mDrawerList = (ListView) findViewById(R.id.left_drawer);
            try
            {
                // Back first closes an open drawer, then an open options menu, and only then
                // goes to onBackPressed, which exits on a second press. Each case consumes the key.
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList))
                {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    System.out.println("enter");
                    return true;
                }
            }
            catch(Exception e)
            {
                System.out.println("isDrawerOpen threw error");
            }

            // camOptions is null if initValues did not reach it, so it is looked up before use.
            if(camOptions == null)
                camOptions = (RelativeLayout)findViewById(R.id.camoptionsmenu);
            if(camOptions.getVisibility() == View.VISIBLE)
            {
                HideCamOptionsMenu();
                return true;
            }
            else
            {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs myInterface to be set already, because the drawer adapter receives it. It is also
     * called each time the drawer opens, which replaces the helper, the adapter and the drawer
     * listener with new ones.
     */
    public void initNavigationHelperDrawerMenu()
    {
        mActionBarHelper = new NavigationDrawerHelper(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerList.setAdapter(new LeftAdapter(this, myInterface));

        mDrawerLayout.setDrawerListener(new NavHelperDrawerListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mActionBarHelper.setDrawerListView(mDrawerList);
        mActionBarHelper.setDrawerLayout(mDrawerLayout);
        mActionBarHelper.setDrawerToggle();
        mDrawerLayout.setFocusableInTouchMode(false);
    }



    /**
     * Refreshes the location only when both fine and coarse permissions are granted; with just one
     * of them granted, nothing happens here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("on resume **********");

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {

            connectionAvailable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause ***********");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates and the play services client end with the screen.
        manager.removeUpdates(locationListener);
        if (locationclient != null) locationclient.disconnect();
    }

    @Override
    public void onClick(View v) {
        // In registration only the hierarchy row toggles the options panel; for types 0 and 1 the
        // session/user row does too.
        if (attendanceType==2) {
            switch (v.getId()) {
                case R.id.hierarchy_label_layout:
                    onCam();
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (v.getId()) {
                case R.id.hierarchy_label_layout:
                    onCam();
                    break;

                case R.id.sessionOrUser_label_layout:
                    onCam();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Toggles the options panel when the tree has been stored. With no path chosen, it first
     * rebuilds the root wheel, which also empties the user or session list.
     */
    public void onCam() {
        outputJSON = preferences.getString(getString(R.string.outputJSON), null);
        Log.d(TAG, "This is the json response after touching hierarchy " + outputJSON);

        if(outputJSON == null)
        {
            Log.d(TAG, "JSON still donwloading..");
            new showAlertClass(HomeActivity.this, "Donwloading data", "Updating user details.").show();
        }
        else
        {

            if(selectedHierarchy == null)
            {
                populateHierarchyWheelSelector();
            }


            // Slides in from 600 px below over 300 ms. Visibility becomes VISIBLE only at the end,
            // so a tap during the slide starts another show.
            if(camOptions.getVisibility() == View.INVISIBLE)
            {
                Log.e("ShareOptionsMenu", "INVISIBLE");
                Animation animation = new TranslateAnimation(0, 0, 600, 0);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        camOptions.setVisibility(View.VISIBLE);
                    }
                });
                camOptions.startAnimation(animation);
            }
            else
            {
                Log.d(TAG, "ShareOptionsMenu is VISIBLE");
                HideCamOptionsMenu();
            }
        }
    }

    /**
     * Passes drawer events on to the helper and its toggle. Opening the drawer also rebuilds the
     * whole drawer setup through initNavigationHelperDrawerMenu.
     */
    private class NavHelperDrawerListener implements DrawerLayout.DrawerListener
    {

        @Override
        public void onDrawerOpened(View drawerView) {
            mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
            mActionBarHelper.onDrawerOpened();

            initNavigationHelperDrawerMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mActionBarHelper.onDrawerClosed();
            mActionBarHelper.getDrawerToggle().onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mActionBarHelper.onDrawerOpened();
            mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
        }
    }

    @Override
    public void onBackPressed() {

        // A second press within 2000 ms of the toast leaves the screen; otherwise the toast shows
        // again and the timer restarts.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast toast =Toast.makeText(getBaseContext(), "Tap back button again in order to exit", Toast.LENGTH_SHORT);
            ViewGroup group = (ViewGroup) toast.getView();
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setTextSize(20);
            toast.show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Clears every preference, including the stored tree, the selected path and the user records,
     * then restarts at the splash screen in a fresh task without sending a report.
     */
    private void redirectToLoginPageWithoutCrash()
    {
        SharedPreferences.Editor edit_pref = preferences.edit();
        edit_pref.clear();
        edit_pref.apply();

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void redirectToLoginPage()
    {
        // The report is built while the stored state is still there.
        final String reportBody = BuildCrashReport.createErrorReport(preferences, context, "", "");
        SharedPreferences.Editor edit_pref = preferences.edit();
        edit_pref.clear();
        edit_pref.apply();

        // The mail goes out on a thread of its own: a phone refuses network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GMailSender sender = new GMailSender("support@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
                    sender.sendMail(getString(R.string.app_name).toUpperCase() + " CRASH REPORT",
                            reportBody,
                            "support@mail.example",
                            "reports@mail.example");
                }
                catch (Exception e)
                {
                    Log.d("Error Sending email", e.toString());
                }
            }
        }).start();

        // The custom crash text is read after clear() and apply(), which empty the in-memory
        // preferences at once, so the default message built from app_name is the one shown.
        Toast toast = Toast.makeText(context, preferences.getString(getString(R.string.crashText), getString(R.string.app_name)+" crashed unfortunately. Error report submitted"), Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(20);
        toast.show();

        // The splash screen opens in a new task and the old one is cleared, so back cannot return
        // here.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }





    /*
    * method to populate the wheel hierarchy elements
    * It has the following flow of operation:
    *   - Clears previous elements in the wheel
    *   - Populates hierarchy elements accordingly
    * calls
    *   - updateHierarchyWheelArrayList(JSONObject jsonObjectToParse)
    *   - parseJSON()
    * */
    private void populateHierarchyWheelSelector()
    {
        // Clear hierarchy arrayList and session which is then populated accordingly

        hierarchyArrayList.clear();
        // Both lists and the date map are emptied first. A node with no child levels and no users
        // therefore leaves them empty, which nextHierarchyOnClickListener reads as a leaf.
        sessionOrUserArrayList.clear();
        hierarchyAndRegisterDateArrayMap.clear();

        // parseJSON reads this field, so it is refreshed here before that call.
        outputJSON = preferences.getString(getString(R.string.outputJSON), null);
        Log.d(TAG, "This is the response json in populate hierarchy " + outputJSON);
        JSONObject jsonObjectToParse;

        // Checks is selected hierarchy is null and populates the hierarchy and session wheel

        if(selectedHierarchy == null || selectedHierarchy.isEmpty())
        {
            try
            {
                // With no path chosen, the root object's arrays, such as 'organization', supply
                // the wheel.
                jsonObjectToParse = new JSONObject(outputJSON);
                updateHierarchyWheelArrayList(jsonObjectToParse);
            }
            catch (JSONException e)
            {
                System.out.println("Exception caught in populateHierarchyWheelSelector method while loading json from string: "+e);
                redirectToLoginPage();
            }
        }
        else
        {
            // JSONParser call for parsing and returning JSON
            jsonObjectToParse = parseJSON();
            updateHierarchyWheelArrayList(jsonObjectToParse);
        }

        // Sorting ignores case. User entries start with the first name, so users are sorted by
        // first name.
        if(!hierarchyArrayList.isEmpty())
            Collections.sort(hierarchyArrayList, String.CASE_INSENSITIVE_ORDER);
        if(!sessionOrUserArrayList.isEmpty())
            Collections.sort(sessionOrUserArrayList, String.CASE_INSENSITIVE_ORDER);
    }



    /*
    * Method to walk the stored json along the selected hierarchy.
    * For each level it looks for an array element whose "_name" key equals the level name
    * and returns the json object of the deepest matched level
    * */
    public JSONObject parseJSON()
    {
        // selectedHierarchy must be non-null; the only caller reaches here with a non-empty path.
        // The walk starts from the whole tree parsed from outputJSON.
        String[] hierarchy = selectedHierarchy.split(">");
        JSONObject child = new JSONObject();
        String key;

        try
        {
            Log.d(TAG, "This is the json response after parse json " + outputJSON);
            child = new JSONObject(outputJSON);

            // Use hierarchy string to get the location inside json eg Organization>session>attendance
            for (String aHierarchy : hierarchy) {
                Iterator<String> parentJsonKey = child.keys();

                parentLoop:
                while (parentJsonKey.hasNext()) {
                    key = parentJsonKey.next();

                    if (child.get(key) instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) child.get(key);

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject childObject = (JSONObject) jsonArray.get(j);
                            Iterator<String> childJsonKey = childObject.keys();

                            while (childJsonKey.hasNext()) {
                                String childKey = childJsonKey.next();
                                // The first array element whose String value under a key
                                // containing '_name' equals the level name becomes the new node,
                                // and the scan moves on to the next level. If no element matches,
                                // the node stays where it is and later levels are searched from
                                // there.
                                if (childObject.get(childKey) instanceof String && childKey.contains("_name") && childObject.get(childKey).equals(aHierarchy)) {
                                    child = childObject;
                                    break parentLoop;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            System.out.println("Exception caught in parseJSON method: "+e);
            // After an error the node reached so far is returned, and the splash screen has
            // already been started.
            redirectToLoginPage();
        }

        return child;
    }

    /**
     * Fills the wheels from one node's array values. A 'user' array becomes user entries and
     * stored user records; any other array adds each object's '_name' values. A JSON error on one
     * key redirects to the splash screen, and the loop then carries on with the next key.
     */
    public void updateHierarchyWheelArrayList(JSONObject jsonObjectToParse)
    {
        Iterator<String> jsonKeys = jsonObjectToParse.keys();


        // Adding each values in the array into arrayList
        while (jsonKeys.hasNext()) {
            String key;
            key = jsonKeys.next();

            try
            {
                if (jsonObjectToParse.get(key) instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) jsonObjectToParse.get(key);
                    String name;

                    if(key.equals("user"))
                    {
                        SharedPreferences.Editor editor=preferences.edit();
                        JSONObject child;

                        for(int i=0; i<jsonArray.length(); i++)
                        {
                            child = (JSONObject) jsonArray.get(i);

                            String userName, uniqueID, firstName, lastName, email, mobile;
                            // A user object missing any of these fields throws JSONException,
                            // which stops reading that array.
                            userName = child.getString("user_name").trim();
                            uniqueID = child.getString("user_id").trim();
                            firstName = child.getString("first_name").trim();
                            lastName = child.getString("last_name").trim();
                            // An empty last name, email or mobile is stored as 'dummy' so every
                            // record splits into six parts, since split drops trailing empty
                            // strings. The user wheel's display code tests for this marker.
                            if(lastName.isEmpty())
                                lastName = "dummy";
                            email = child.getString("email").trim();
                            if(email.isEmpty())
                                email = "dummy";
                            mobile = child.getString("mobile").trim();
                            if(mobile.isEmpty())
                                mobile = "dummy";

                            String nameUniqueFirstLastEmailMobile;
                            nameUniqueFirstLastEmailMobile = userName+"|"+uniqueID+"|"+firstName+"|"+lastName+"|"+email+"|"+mobile;
                            // The record is keyed by user name. Example: 'ana01' maps to
                            // 'ana01|A12|Ana|dummy|dummy|dummy', which setParams and the user
                            // wheel read back.
                            editor.putString(userName, nameUniqueFirstLastEmailMobile);
                            editor.apply();

                            // The wheel entry keeps the user name last, at index 2, for the lookup
                            // in the scroll handler.
                            sessionOrUserArrayList.add(firstName+"|"+lastName+"|"+userName);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject child = (JSONObject) jsonArray.get(j);
                            Iterator<String> childJsonKey = child.keys();

                            while (childJsonKey.hasNext()) {
                                // Get next key
                                key = childJsonKey.next();

                                // Any String value under a key containing '_name' counts, so an
                                // object with two such keys adds two names. Each such object must
                                // also have a register_date.
                                if(child.get(key) instanceof String && key.contains("_name"))
                                {
                                    name = child.getString(key).trim();
                                    hierarchyArrayList.add(name);
                                    hierarchyAndRegisterDateArrayMap.put(child.getString(key).trim(), child.getString("register_date").trim());
                                }
                                // organization_name also passes the check above. In addition, each
                                // organization stores its session count under its own name for the
                                // session wheel.
                                if(key.equals("organization_name"))
                                {
                                    SharedPreferences.Editor editor=preferences.edit();
                                    editor.putString(child.getString(key).trim(), child.getString("num_of_session").trim());
                                    editor.apply();
                                    System.out.println("Inserted session value: "+child.getString("num_of_session").trim()+", for organization: "+child.getString(key).trim());
                                }
                            }
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                System.out.println("Exception caught inside updateHierarchyWheelArrayList method: "+e);
                redirectToLoginPage();
            }
        }
    }
}
