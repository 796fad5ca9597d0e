/*
 * Runs a full-screen camera screen that watches the preview for faces and captures JPEG pictures
 * automatically when a face qualifies, recording each stored image's MD5 checksum in shared
 * preferences. onCreate reads the mode and target data from the intent extras, asks for location
 * permission before camera permission, and then builds a FaceDetector-backed CameraSource whose
 * MultiProcessor hands each tracked face to a GraphicFaceTracker. The tracker's onUpdate checks
 * the face count and, unless in mode 1, whether the face sits inside the rear or front bounding
 * box, then calls takePicture on a new thread. The shared takingPicture flag blocks further
 * captures until the picture callback or a timer clears it. The picture callback either writes the
 * image in the background and shifts three thumbnail views, or, in mode 2, asks the user to accept
 * or reject the shot, with location from the fused or network provider passed into each picture's
 * file creation.
 */
package com.brimefen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimefen.application.AnalyticsApplication;
import com.ralmetro.util.FileUtil;
import com.ralmetro.util.MD5;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The activity is itself the location listener and the Play services client callback, so the same
 * instance is registered with LocationManager and GoogleApiClient and is detached from both in
 * onDestroy.
 */
public class AutoFaceDetectionCamera extends Activity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "AutoFaceDetectionCamera";
    /**
     * Request code for the Play services error dialog shown by startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request codes matched in onRequestPermissionsResult to tell the camera answer from the
     * location answer.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_STORAGE = 4;

    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;

    GoogleApiClient locationclient;
    /**
     * Camera facing read from the extras: 0 selects the back camera with auto focus and the rear
     * box, 1 the front camera with fixed focus and the front box.
     */
    int camId;
    SensorManager sensorManager;
    LayoutInflater controlInflater = null;
    SharedPreferences preferences;
    /**
     * Set by the accelerometer listener to 1 while the y-axis reading lies strictly between -6.5
     * and 6.5, and to 0 otherwise.
     */
    int cameraFlag = 0;
    /**
     * Latest known coordinates; they stay 0 until a provider reports, and their values at capture
     * time are passed to the file creation in the picture callback.
     */
    double current_latitude = 0, current_longitude = 0;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Capture mode from the extras: 1 takes a picture for any tracked face without box checks and
     * shows thumbnails, 2 reads one user's details and confirms each shot in a dialog, and 0
     * returns home after ten stored images; every mode but 1 requires a single face inside the
     * box.
     */
    int attendanceType = 0;
    String selectedHierarchy;
    String sessionOrUserString;
    String leafHierarchyAndRegisterDateString;
    /**
     * Filled only in mode 2 from the userDetail array as username, unique id and first name; in
     * other modes they keep their initial values when passed to file creation.
     */
    String uniqueId = "", username = "", first_name = "";

    private static final int HD = 921600;

    /**
     * Minimum gap in milliseconds between two toasts of the same kind; toastTime and toastTimeBox
     * start at 0, so the first warning of each kind shows at once.
     */
    private long TOAST_INTERVAL = 3500;
    private long toastTime, toastTimeBox;

    /**
     * Three thumbnails of the most recent captures, newest in previewImageOne; the close button
     * routes to onBackPressed.
     */
    ImageView
            previewImageOne,
            previewImageTwo,
            previewImageThree,
            closeButton;

    /**
     * Decoded thumbnails backing the three views; the idle runnable and onDestroy recycle and
     * clear them.
     */
    Bitmap
            previewImageOneBitmap,
            previewImageTwoBitmap,
            previewImageThreeBitmap;

    TextView autoCameraTextView;
    String[] userDetail;
    Camera.Face[] detectedFaces;
    Boolean cameraBoolean = false;
    Context context;
    /**
     * Shared decode options; storeImageLocally sets inSampleSize to 4 before each thumbnail
     * decode.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    //==============================================================================================
    // Bounding boxes to be configured here
    //==============================================================================================
    RearBoundingBox rearBoundingBox;
    /**
     * Overlay views whose left, top, right and bottom bounds are compared with the face in
     * onUpdate; the accelerometer listener shows only the box matching camId, and never in mode 1.
     */
    FrontBoundingBox frontBoundingBox;
    //==============================================================================================

    private Tracker mTracker;

    /**
     * Seconds after the last stored image before the thumbnails are cleared and imageCount reset;
     * delayedIdle turns 15 into 15000 ms.
     */
    int preview_image_hide_delay = 15;
    /**
     * Milliseconds after storing an image before takingPicture is cleared, which spaces automatic
     * captures at least this far apart.
     */
    int delay_in_image_capture = 500;
    /**
     * Created while the activity is constructed on the main thread, so the idle runnable runs
     * where views may be touched.
     */
    private final Handler mDelayHandler = new Handler();
    /**
     * Null until camera permission is granted and createCameraSource runs; set back to null when
     * starting fails or the back button releases it.
     */
    private CameraSource mCameraSource = null;
    FaceDetector detector = null;

    /**
     * Capture gate read by onUpdate: set true before the capture thread starts and cleared by the
     * picture callback when no file is made, by Reject, or by a delayed post after an image is
     * stored.
     */
    boolean takingPicture = false;
    boolean shouldIUseAutofocus = false;
    /**
     * Last capture thread started by onUpdate; onBackPressed interrupts it if it is still alive.
     */
    static Thread killThisLater = null;
    /**
     * Images stored since the last idle reset; it picks how the thumbnail slots shift and triggers
     * the return home in mode 0.
     */
    int imageCount = 0;

    /**
     * Starts a location fix with the GPS setting as the switch: with GPS on it connects a fused
     * location client when Play services are available, and onConnected reads its last location;
     * with only the network provider on it subscribes to network updates and reads the cached last
     * location at once. With neither on, nothing is requested and the coordinates stay as they
     * are. Callers are expected to hold location permission; the network path catches
     * SecurityException.
     */
    private void connectionAvailable() {

        LocationManager mLocationManager =
                (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        if (isGPSEnabled) {

            Log.d(TAG, "GPS enabled, fetching location");

            // Only the availability result decides the fused path; any status but SUCCESS just
            // logs and leaves the coordinates unchanged.
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            if (status == ConnectionResult.SUCCESS) {
                Log.d(TAG, "Fetched location from google play service");
                System.out.println("SUCCESS");

                locationclient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                locationclient.connect();
                //will get connected via onConnected() callback method if everything is on right place
            } else {
                Log.d(TAG, "Google Play Service Error from fragment");
                System.out.println("FAILED");
                System.out.println("Google Play Service Error from fragment");
            }
        } else if (isNetworkEnabled) {
            try {

                // Network updates come with a minimum interval of 2 ms and a minimum distance of 5
                // m, delivered to onLocationChanged; onDestroy removes them.
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 2, 5, this);

                Log.d(TAG, "Network is enabled");

                // Null when the provider has no cached fix, in which case the coordinates keep
                // their earlier values until the first update arrives.
                Location location = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    current_latitude = location.getLatitude();
                    current_longitude = location.getLongitude();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e(TAG, "Security Exception while fetching location: ", se);
            }

        }
    }

    /**
     * A failed connection is ignored, so the coordinates keep whatever value they had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    /**
     * Reads the fused provider's last location once the client connects; no updates are subscribed
     * on this path, so this single fix is what later captures use.
     */
    @Override
    public void onConnected(Bundle arg0) {


        System.out.println("onConnected");

        // getLastLocation needs a connected client, so both the field and its connected state are
        // checked first.
        if (locationclient != null) {
            if (locationclient.isConnected()) {

                try {
                    Location loc = LocationServices.FusedLocationApi.getLastLocation(locationclient);
                    System.out.println("Location >>>> " + loc);

                    if (loc != null) {
                        Log.i(TAG, "Last known Location : " + loc.getLatitude() + "," + loc.getLongitude());
                        current_latitude = loc.getLatitude();
                        current_longitude = loc.getLongitude();
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                    Log.e(TAG, "Security Exception while fetching location: ", se);
                }
            }
        }

    }

    /**
     * Builds the screen in a fixed order: window flags before setContentView, the two box views
     * and the control layout added over the content, location permission before camera permission,
     * extras read before anything that uses the mode, and the camera source created last. The
     * caller must start this activity with extras, since the bundle is read directly.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Creating AutofaceDetectionCamera");
        super.onCreate(savedInstanceState);
        imageCount = 0;


        ///////////////////////// Log the installed Google Play services version
        try {
            String v = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            Log.d(TAG, "Google play services version is " + v);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.d(TAG, "Exception", ex);
        }


        // Window features have to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags
                (
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        // Keeps the screen on while the camera waits for faces.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_auto_camera);

        //==============================================================================================
        // Set bounding boxes for both cameras at this level
        //==============================================================================================
        rearBoundingBox = new RearBoundingBox(this);
        // Both box views fill the window on top of the layout; the accelerometer listener later
        // decides which one shows.
        addContentView(rearBoundingBox, new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        frontBoundingBox = new FrontBoundingBox(this);
        addContentView(frontBoundingBox, new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        autoCameraTextView = findViewById(R.id.selectedHierarchyLabel);

        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //==============================================================================================
        // Fetching the current location before starting the camera
        //==============================================================================================

        // Check for LOCATION permission
        boolean askingForLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // When permission is missing, the location fix is fetched after the answer arrives in
        // onRequestPermissionsResult.
        if (askingForLocation) {
            requestLocationPermission();
        } else {
            connectionAvailable();
        }

        //==============================================================================================
        // Reading the extras and setting the label to either "AUTO" or "MANUAL"
        //==============================================================================================
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each key comes from a string resource; missing int keys fall back to 0, so the default
        // is mode 0 with the back camera.
        attendanceType = bundle.getInt(getString(R.string.attendanceType), 0);
        selectedHierarchy = bundle.getString(getString(R.string.selectedHierarchy), null);
        sessionOrUserString = bundle.getString(getString(R.string.sessionOrUser), null);
        leafHierarchyAndRegisterDateString = bundle.getString(getString(R.string.leafHierarchyAndRegisterDateString), null);
        camId = bundle.getInt(getString(R.string.preferences_camera_front_rear), 0);
        Log.d(TAG, "Camera id is " + camId);
        System.err.println("camId :" + camId);
        // Mode 2 expects a string array of at least three entries ordered username, unique id,
        // first name.
        if (attendanceType == 2) {
            userDetail = bundle.getStringArray(getString(R.string.userDetail));
            assert userDetail != null;
            username = userDetail[0];
            uniqueId = userDetail[1];
            first_name = userDetail[2];
        }
        // Manual mode hides both boxes and changes the label; the sensor listener also never shows
        // them in this mode.
        if (attendanceType == 1) {
            rearBoundingBox.setVisibility(View.GONE);
            frontBoundingBox.setVisibility(View.GONE);
            autoCameraTextView.setText(R.string.manual_camera_textview);

        } else {
            autoCameraTextView.setText(R.string.auto_camera_textview);
        }

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
        closeButton = findViewById(R.id.double_bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewImageOne = findViewById(R.id.imagePreviewOne);
        previewImageTwo = findViewById(R.id.imagePreviewTwo);
        previewImageThree = findViewById(R.id.imagePreviewThree);

        // Thumbnails are visible only in mode 1; other modes keep the views gone, though
        // storeImageLocally still fills them outside mode 2.
        if (attendanceType != 1) {

            previewImageOne.setVisibility(View.GONE);
            previewImageTwo.setVisibility(View.GONE);
            previewImageThree.setVisibility(View.GONE);
        } else {
            previewImageOne.setImageResource(android.R.color.transparent);
            previewImageTwo.setImageResource(android.R.color.transparent);
            previewImageThree.setImageResource(android.R.color.transparent);

        }
        //==============================================================================================
        // Setting transparent background for affected for the ImageViews underneath and the
        // SurfaceView works correctly in each configuration.
        //==============================================================================================
        getWindow().setFormat(PixelFormat.UNKNOWN);

        // The control layout is added last, so it sits above the boxes and the preview.
        controlInflater = LayoutInflater.from(getBaseContext());
        View viewControl = controlInflater.inflate(R.layout.control, null);
        ViewGroup.LayoutParams layoutParamsControl
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(viewControl, layoutParamsControl);

        // The accelerometer listener and the analytics screen hit start here whether or not
        // permissions are granted yet.
        sensor();
        sendScreenImageName();


        // With camera permission already granted, the source is built and started here, before
        // onResume runs.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        } else if (!askingForLocation) {
            // While location is being asked for, the camera is asked for after its answer.
            requestCameraPermission();
        }
    }

    /**
     * Releases the camera, the accelerometer listener, the location updates and the preview
     * bitmaps when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // mPreview may already be null here after onBackPressed released it.
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
        // Unregisters the listener stored by sensor() and removes any network updates requested in
        // connectionAvailable.
        sensorManager.unregisterListener(accelerometerListener);
        ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (locationclient != null) {
            locationclient.disconnect();
        }
        // Recycling frees the thumbnail pixel memory; the fields are nulled so a later idle run
        // does not touch them again.
        try {
            if (previewImageOneBitmap != null) {
                previewImageOneBitmap.recycle();
                previewImageOneBitmap = null;
            }
            if (previewImageTwoBitmap != null) {
                previewImageTwoBitmap.recycle();
                previewImageTwoBitmap = null;
            }
            if (previewImageThreeBitmap != null) {
                previewImageThreeBitmap.recycle();
                previewImageThreeBitmap = null;
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Requests camera permission directly, or, when the platform says a rationale is due, shows an
     * indefinite snackbar whose OK action sends the same request. The answer arrives in
     * onRequestPermissionsResult under RC_HANDLE_CAMERA_PERM.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, RC_HANDLE_CAMERA_PERM);
            }
        };

        // The snackbar anchors on the face overlay, which onCreate has already found before either
        // of its callers reaches this point.
        Snackbar.make(mGraphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", listener)
                .show();
    }
    /**
     * Same pattern as the camera request for both location permissions, with the rationale shown
     * if either permission needs one.
     */
    private void requestLocationPermission() {
        Log.w(TAG, "Location permission not granted. Requesting permission");

        final String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            final Activity thisActivity = this;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(thisActivity, permissions, TAG_CODE_PERMISSION_LOCATION);
                }
            };

            // mGraphicOverlay is not set yet while onCreate asks for location.
            Snackbar.make(findViewById(R.id.faceOverlay), R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", listener)
                    .show();

        } else {
            ActivityCompat.requestPermissions(this, permissions, TAG_CODE_PERMISSION_LOCATION);
        }
    }


    /**
     * Handles both answers: a camera grant builds and starts the source, and a location grant
     * fetches a fix and then asks for the camera if it is still missing. A denial or an empty
     * result array falls past the if into an alert whose OK button finishes the activity, because
     * each break sits inside the granted branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_HANDLE_CAMERA_PERM:
                // One permission was requested, so only the first result is checked.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Camera permission granted - initialize the camera source");
                    createCameraSource();
                    startCameraSource();
                    break;
                } else {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length
                            + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
                }
                DialogInterface.OnClickListener camera_listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                };
                AlertDialog.Builder camera_builder = new AlertDialog.Builder(this);
                camera_builder.setTitle(R.string.app_name)
                        .setMessage(R.string.no_camera_permission)
                        .setPositiveButton(R.string.ok, camera_listener)
                        .show();
                break;
            case TAG_CODE_PERMISSION_LOCATION:
                // Only index 0, the fine-location result, decides the branch.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Location permission granted - fetch the geo co-ordinates");
                    connectionAvailable();
                    // The camera was not requested in onCreate while location was pending, so it
                    // is requested here when still missing.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    }
                    break;
                } else {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length
                            + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
                }
                DialogInterface.OnClickListener location_listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                };
                AlertDialog.Builder location_builder = new AlertDialog.Builder(this);
                location_builder.setTitle(R.string.app_name)
                        .setMessage(R.string.no_location_permission)
                        .setPositiveButton(R.string.ok, location_listener)
                        .show();
                break;
            // Any other request code is passed on to the superclass.
            default:
                Log.d(TAG, "Got unexpected permission result: " + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restarts the preview after onPause stopped it; before permission is granted mCameraSource is
     * null and only the Play services check runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is let go while paused; onResume starts it again.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Sends one screen-view hit named "Image~" followed by TAG to the shared analytics tracker.
     */
    private void sendScreenImageName() {

        Log.i(TAG, "Setting screen name: " + TAG);
        mTracker.setScreenName("Image~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Creates the face detector and the camera source. The preview size is requested from the
     * display size; auto focus is used only for the back camera.
     */
    private void createCameraSource() {
        Log.d(TAG, "Creating camera source");
        Context context = getApplicationContext();

        // Classification is on and tracking keeps face ids across frames, so the MultiProcessor
        // can keep one tracker per face id.
        detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .build();

        Detector.Processor<Face> processor =
                new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory()).build();
        detector.setProcessor(processor);

        // A non-operational detector only logs here; the source is still built.
        if (!detector.isOperational()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }
        // camId is also passed as the facing below, where 0 matches
        // CameraSource.CAMERA_FACING_BACK and 1 CAMERA_FACING_FRONT.
        if (camId == 0) {
            shouldIUseAutofocus = true;
            Log.d(TAG, "Set auto focus mode for the back camera");
        }
        else {
            shouldIUseAutofocus = false;
            Log.d(TAG, "Set fixed focus mode for front camera");
        }


        // The display size in pixels becomes the requested preview size; CameraSource picks the
        // closest size the camera supports.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d(TAG, "Preview width and height=" + width + " " + height);


        // These metrics are only logged, for comparison with the display size above.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "Metrics Preview width and height=" + metrics.widthPixels + " " + metrics.heightPixels);


        // Requests 15 frames per second; the built source does not run until startCameraSource
        // starts the preview with it.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(width, height)
                .setFacing(camId)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(shouldIUseAutofocus)
                .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */


    private void startCameraSource() {
        // A failed Play services check shows the system error dialog but does not stop the start
        // attempt below.
        Log.d(TAG, "starting camera source");

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // Starting throws IOException when the camera cannot be opened; the source is then
                // stopped, released and nulled so later calls skip it until createCameraSource
                // runs again.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.stop();
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Handles the JPEG bytes of each capture: FileUtil builds a target file from the mode,
     * hierarchy strings, user fields and current coordinates, and the bytes are then stored on a
     * new thread, or in mode 2 the preview pauses and a dialog offers the photo for acceptance.
     * onUpdate captures again only once takingPicture is cleared, which happens here on a missing
     * file, on Reject, or after storing in storeImageLocally.
     */
    CameraSource.PictureCallback myPictureCallback_JPG = new CameraSource.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data) {

            File pictureFile = null;

            try {
                Log.d(TAG, "Creating folder structure to store images");
                FileUtil fileUtil = new FileUtil();
                // Any exception is only logged and leaves pictureFile null, which is handled
                // below.
                pictureFile = fileUtil.createImageFile_nonEducation(context, selectedHierarchy
                        , leafHierarchyAndRegisterDateString, attendanceType, sessionOrUserString, username, uniqueId, first_name, current_latitude, current_longitude);

                Log.d(TAG, "Folder location=" + pictureFile.getAbsolutePath());

            } catch (Exception e1) {
                Log.e(TAG, "Exception while creating folder structure", e1);
            }
            if (pictureFile == null) {
                // Without a file the picture is dropped, and the next one may be taken.
                takingPicture = false;
                return;
            }
            // The URI is final so the storing runnables and dialog listeners can capture it.
            final Uri uriTarget = Uri.fromFile(pictureFile);
            // Outside mode 2 the write runs on its own thread; the thumbnail update and the
            // takingPicture reset happen later inside storeImageLocally.
            if (attendanceType != 2) {
                Runnable storeThread = new Runnable() {
                    @Override
                    public void run() {
                        storeImageLocally(uriTarget, data);
                    }
                };
                Thread secondThread = new Thread(storeThread);
                secondThread.start();
            } else {
                // Stops the preview so no more faces are tracked while the dialog is open; Reject
                // restarts it.
                mPreview.stop();
                try {
                    // One editor serves both buttons; each applies its own changes.
                    final SharedPreferences.Editor editor = preferences.edit();
                    /* AlertDialog to show captured individual user */

                    AlertDialog.Builder imageConfirmation = new AlertDialog.Builder(AutoFaceDetectionCamera.this);
                    imageConfirmation.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Runnable storeThread = new Runnable() {
                                @Override
                                public void run() {
                                    storeImageLocally(uriTarget, data);
                                }
                            };
                            Thread secondThread = new Thread(storeThread);
                            secondThread.start();
                            // Records the user under the username key with the unique id as the
                            // value, replacing any earlier entry.
                            if (preferences.contains(username)) {
                                editor.remove(username);
                            }
                            editor.putString(username, uniqueId);
                            editor.apply();
                            Toast toast = Toast.makeText(context, "Username: " + username + "\nUnique_id: " + uniqueId + "\nadded successfully in the system.", Toast.LENGTH_LONG);
                            ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setTextSize(20);
                            toast.show();

                            // After Accept the screen goes home and finishes, so takingPicture is
                            // not reset on this path.
                            startActivity(new Intent(AutoFaceDetectionCamera.this, HomeActivity.class));
                            finish();
                        }
                    });
                    imageConfirmation.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reject drops any stored entry for the username, reopens capture by
                            // clearing takingPicture and restarts the preview.
                            if (preferences.contains(username)) {
                                editor.remove(username);
                            }
                            editor.apply();
                            takingPicture = false;
                            startCameraSource();
                        }
                    });
                    AlertDialog dialog = imageConfirmation.create();
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.captured_image_view, null);
                    final ImageView capturedImageView = dialogLayout.findViewById(R.id.temp_captured_image);
                    // Decodes the full-size JPEG for the dialog; the show listener below needs its
                    // width and height.
                    final Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                    try {
                        capturedImageView.setImageBitmap(photo);
                    } catch (Exception e) {
                        Log.e(TAG, "ImageView error is" + e);
                        System.out.println("imageview error is: " + e);
                        e.printStackTrace();
                    }

                    dialog.setView(dialogLayout);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface d) {

                            // Once shown, the view's width is known and the height is scaled to
                            // keep the photo's aspect ratio: a 1280×960 photo in a 600-pixel-wide
                            // view gets 960 × 600 / 1280 = 450 pixels.
                            float imageWidthInPX = capturedImageView.getWidth();
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    Math.round(imageWidthInPX),
                                    Math.round(photo.getHeight() * imageWidthInPX / photo.getWidth()));
                            capturedImageView.setLayoutParams(layoutParams);
                        }
                    });
                    dialog.show();
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "JSON Exception caught in first catch block");
                    System.out.println("JSON Exception caught in first catch block.\n");
                }
            }
        }
    };

    /**
     * Runs on a background thread: writes the bytes to the target URI, closes the stream even when
     * the write fails, computes the MD5 of the written file and records it in shared preferences
     * under the file name. Outside mode 2 it then moves to the UI thread to shift the thumbnails,
     * count the image and schedule both the capture gate reset and the idle reset.
     */
    private void storeImageLocally(final Uri uriTarget, final byte[] imageByteArray) {
        Log.i(TAG, "Storing images locally");
        try {
            Log.d(TAG, "Imagecount is" + imageCount);
            OutputStream imageFileOS = getContentResolver().openOutputStream(uriTarget);
            // A null stream from the resolver ends the method with an AssertionError instead of
            // writing.
            if (imageFileOS == null) {
                throw new AssertionError();
            }
            try {
                imageFileOS.write(imageByteArray);
                imageFileOS.flush();
            } finally {
                imageFileOS.close();
            }

            // The checksum is read back from the file on disk, so it covers what was written; a
            // null result is stored as an empty string.
            String checksum = MD5.calculateMD5(new File(uriTarget.getPath()));
            if (checksum == null) checksum = "";
            String filename = uriTarget.getLastPathSegment();
            Log.d(TAG, "Image name and checksum is: " + filename + ", " + checksum);
            SharedPreferences.Editor editor = preferences.edit();
            // Preferences map each image's file name to its checksum, next to the username entries
            // written in mode 2.
            editor.putString(filename, checksum);
            editor.apply();

            Log.d(TAG, "images saved at" + uriTarget.toString());
            if (attendanceType != 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // inSampleSize 4 decodes every fourth pixel in each direction, so a
                        // 1280×960 JPEG becomes a 320×240 thumbnail.
                        options.inSampleSize = 4;
                        // Shifts the thumbnails one slot along, newest first: with imageCount 2 or
                        // more, slot three takes slot two's bitmap, slot two takes slot one's and
                        // slot one gets the new image; with 1, slot two takes slot one's; with 0,
                        // only slot one is filled.
                        if (imageCount >= 2) {
                            previewImageThreeBitmap = previewImageTwoBitmap;
                            previewImageTwoBitmap = previewImageOneBitmap;

                            previewImageOneBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
                            previewImageOne.setImageBitmap(previewImageOneBitmap);
                            previewImageTwo.setImageBitmap(previewImageTwoBitmap);
                            previewImageThree.setImageBitmap(previewImageThreeBitmap);
                        } else if (imageCount == 1) {
                            previewImageTwoBitmap = previewImageOneBitmap;

                            previewImageOneBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
                            previewImageOne.setImageBitmap(previewImageOneBitmap);
                            previewImageTwo.setImageBitmap(previewImageTwoBitmap);

                        } else if (imageCount == 0) {
                            previewImageOneBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
                            previewImageOne.setImageBitmap(previewImageOneBitmap);

                        }

                        // imageCount counts the images stored before this one, so enrolment returns
                        // home once the tenth is stored.
                        if (attendanceType == 0) {
                            if (imageCount == 9) {
                                onBackPressed();
                            }
                        } else if (attendanceType == 1) {

                        }
                        // Counting after the slot choice means the next image sees the new count;
                        // an idle reset sets it back to 0.
                        imageCount++;
                        // This Handler is created on the UI thread inside the runnable, so the
                        // reset of takingPicture runs there 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takingPicture = false;
                            }

                        }, delay_in_image_capture);
                        // Each stored image restarts the idle timer, so the thumbnails clear only
                        // after 15 seconds without a new image.
                        delayedIdle(preview_image_hide_delay);
                    }
                });
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while trying to save images locally" + e);
            e.printStackTrace();
        }
    }

    /**
     * Reschedules the idle runnable: removing any pending post first means only the latest call
     * counts, and seconds become milliseconds, so 15 turns into 15000.
     */
    private void delayedIdle(int delaySeconds) {
        //Set runnable for Idle time
        mDelayHandler.removeCallbacks(_idleRunnable);
        mDelayHandler.postDelayed(_idleRunnable, (delaySeconds * 1000));
    }

    /**
     * Clears the three views before recycling their bitmaps, so no view is left drawing a recycled
     * bitmap, and resets imageCount so the next image fills slot one again.
     */
    private final Runnable _idleRunnable
            = new Runnable() {

        @SuppressLint("InlinedApi")
        public void run() {
            Log.i(TAG, "_idleRunnable: Hiding the preview images");
            previewImageOne.setImageResource(android.R.color.transparent);
            previewImageTwo.setImageResource(android.R.color.transparent);
            previewImageThree.setImageResource(android.R.color.transparent);
            try {
                if (previewImageOneBitmap != null) {
                    previewImageOneBitmap.recycle();
                    previewImageOneBitmap = null;
                }
                if (previewImageTwoBitmap != null) {
                    previewImageTwoBitmap.recycle();
                    previewImageTwoBitmap = null;
                }
                if (previewImageThreeBitmap != null) {
                    previewImageThreeBitmap.recycle();
                    previewImageThreeBitmap = null;
                }
            } catch (Exception ignored) {
            }
            imageCount = 0;
        }
    };

    /**
     * Reached from the back key, the close button and the tenth image in mode 0. Releases capture
     * resources in order: interrupts a live capture thread, stops, releases and nulls the preview,
     * then stops and releases the camera source when a detector exists, and finally opens the home
     * screen and finishes. An exception during release still leads to the same navigation.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed called");
        try {
            if (killThisLater != null && killThisLater.isAlive()) {
                killThisLater.interrupt();
            }

            if (mPreview != null) {
                mPreview.stop();
                mPreview.release();
                mPreview = null;
            }

            if (mCameraSource != null) {

                if (detector != null) {
                    mCameraSource.stop();
                    mCameraSource.release();
                    mCameraSource = null;

                }
            }
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while doing (camera release) on back pressed", e);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Suspension is ignored; the coordinates keep their last values.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Receives the network updates requested in connectionAvailable and keeps the latest
     * coordinates for the next picture file.
     */
    @Override
    public void onLocationChanged(Location loc) {
        if (loc != null) {
            current_latitude = loc.getLatitude();
            current_longitude = loc.getLongitude();
        }
    }

    /**
     * Provider status and enable changes are ignored; only onLocationChanged updates the
     * coordinates.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private SensorEventListener accelerometerListener;

    /**
     * Registers an accelerometer listener at game rate that shows the box for the active camera
     * while the y-axis reading lies strictly between -6.5 and 6.5, and hides both boxes otherwise.
     * A phone held upright reads about 9.8 on y and hides the boxes, while one turned on its side
     * reads near 0 and shows them. The listener is kept in a field so onDestroy can unregister it.
     */
    private void sensor() {
        sensorManager.registerListener(accelerometerListener = new SensorEventListener() {
                                           // Last branch taken, starting at -1 so the first
                                           // reading always updates the boxes; views change only
                                           // when the branch flips.
                                           int mode = -1;

                                           @Override
                                           public void onSensorChanged(SensorEvent event) {
                                               if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                                                   if (mode != 1) {
                                                       cameraFlag = 1;

                                                       // In mode 1 the boxes stay hidden, but cameraFlag
                                                       // and mode are still updated.
                                                       if (attendanceType != 1) {

                                                           // Only camId 0 or 1 shows a box; any other value
                                                           // leaves both as they were.
                                                           if (camId == 0) {
                                                               frontBoundingBox.setVisibility(View.GONE);
                                                               rearBoundingBox.setVisibility(View.VISIBLE);
                                                           } else if (camId == 1) {
                                                               rearBoundingBox.setVisibility(View.GONE);
                                                               frontBoundingBox.setVisibility(View.VISIBLE);
                                                           }
                                                       }
                                                   }
                                                   mode = 1;
                                               } else {
                                                   if (mode != 0) {
                                                       Log.d(TAG, "Sensor=> Portrait");
                                                       cameraFlag = 0;

                                                       //==============================================================================================
                                                       // Hide both bounding boxes
                                                       //==============================================================================================
                                                       rearBoundingBox.setVisibility(View.GONE);
                                                       frontBoundingBox.setVisibility(View.GONE);


                                                   }
                                                   mode = 0;
                                               }
                                           }

                                           @Override
                                           public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                           }
                                       },
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Factory for creating a face tracker to be associated with a new face.  The multiprocessor
     * uses this factory to create face trackers as needed -- one for each individual.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        /**
         * Called by the MultiProcessor for each newly tracked face; every tracker draws on the
         * same overlay.
         */
        @Override
        public com.google.android.gms.vision.Tracker<Face> create(Face face) {
            return new GraphicFaceTracker(mGraphicOverlay);
        }
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within the app's
     * associated face overlay.
     */
    private class GraphicFaceTracker extends com.google.android.gms.vision.Tracker<Face> {
        /**
         * One graphic per tracker, created up front and added to or removed from the overlay as
         * the face appears and disappears.
         */
        private GraphicOverlay mOverlay;
        private FaceGraphic mFaceGraphic;

        GraphicFaceTracker(GraphicOverlay overlay) {
            mOverlay = overlay;
            mFaceGraphic = new FaceGraphic(overlay);
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            // Tags the graphic with the detector's tracking id; capture decisions happen in
            // onUpdate, not here.
            mFaceGraphic.setId(faceId);
            Log.d(TAG, "onNewItem called with face id= " + faceId);
            Log.d(TAG, "After take picture");


        }

        /**
         * Update the position/characteristics of the face within the overlay and take a picture
         * when the face is inside the bounding box (or immediately in manual mode).
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            // Re-adds the graphic on each update, after onMissing may have removed it.
            mOverlay.add(mFaceGraphic);
            Log.d(TAG, "overlay width and height=" + mOverlay.getWidth() + " " + mOverlay.getHeight());
            mFaceGraphic.updateFace(face);

            Log.d(TAG, "taking picture value is" + takingPicture);
            // Captures only when no capture is in flight and the source exists; mCameraSource is
            // nulled by onBackPressed or a failed start.
            if (!takingPicture && mCameraSource != null) {
                if (attendanceType != 1) {
                    //First check number of faces detected
                    int faceCount = detectionResults.getDetectedItems().size();
                    Log.d(TAG, "Number of faces detected are" + faceCount);
                    // More than one face in the frame blocks capture outside mode 1 and posts a
                    // throttled warning instead.
                    if (faceCount > 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With toastTime at 0 the first warning shows at once; later ones
                                // need 3500 ms since the last one shown.
                                if (System.currentTimeMillis() - TOAST_INTERVAL >= toastTime) {
                                    final Toast toast = Toast.makeText(getApplicationContext(), "Multiple faces are not allowed on single frame for enrollment", Toast.LENGTH_SHORT);
                                    toast.show();
                                    toastTime = System.currentTimeMillis();
                                }
                            }
                        });
                    } else {
                        //Check whether face is BB

                        // Get the location of the face itself
                        PointF facecenter = face.getPosition();

                        // Get the center of the face (x in pixels)
                        float x = facecenter.x + face.getWidth() / 2;

                        // Get the center of the face (y in pixels)
                        float y = facecenter.y + face.getHeight() / 2;

                        // The tested region is the face center plus or minus a third of its size
                        // on each axis, two thirds as wide and high as the face. For a face at
                        // (100, 200) sized 90 by 120, the center is (145, 260) and the region runs
                        // from (115, 220) to (175, 300); it must lie wholly inside the box for the
                        // active camera.
                        float xOffset = face.getWidth() / 3.0f;
                        float yOffset = face.getHeight() / 3.0f;

                        float top_leftx = x - xOffset;
                        float top_lefty = y - yOffset;
                        float bottom_rightx = x + xOffset;
                        float bottom_righty = y + yOffset;
                        Log.d(TAG, "Face coordinates are " + top_leftx + " " + top_lefty);
                        //When camId = 0, Rear camera is used
                        boolean frontGo = false, rearGo = false;
                        // Only the box for the current camId is tested, so at most one of the two
                        // flags is set.
                        if (camId == 0 && (rearBoundingBox.left <= top_leftx
                                && rearBoundingBox.top <= top_lefty
                                && rearBoundingBox.right >= bottom_rightx
                                && rearBoundingBox.bottom >= bottom_righty)) {
                            rearGo = true;
                        }
                        if (camId == 1 && (frontBoundingBox.left <= top_leftx
                                && frontBoundingBox.top <= top_lefty
                                && frontBoundingBox.right >= bottom_rightx
                                && frontBoundingBox.bottom >= bottom_righty)) {
                            frontGo = true;
                        }
                        // A face outside the box posts its own throttled hint, timed by
                        // toastTimeBox so it does not share a gap with the multiple-face warning.
                        if (!frontGo && !rearGo) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (System.currentTimeMillis() - TOAST_INTERVAL >= toastTimeBox) {
                                        final Toast toast = Toast.makeText(getApplicationContext(), "Please align the face within the box and try again!", Toast.LENGTH_SHORT);
                                        toast.show();
                                        toastTimeBox = System.currentTimeMillis();
                                    }
                                }
                            });
                        } else {
                            try {

                                Log.d(TAG, "Trigerring takepicture");
                                Runnable cameraThread = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // get an image from the camera
                                            mCameraSource.takePicture(null, myPictureCallback_JPG);
                                        } catch (Exception ex) {
                                            Log.d(TAG, "Exception in camera thread", ex);
                                        }
                                    }
                                };
                                // The flag is set before the thread starts so the next frame's
                                // onUpdate cannot launch a second capture.
                                takingPicture = true;
                                // takePicture runs on its own thread, and its result arrives in
                                // myPictureCallback_JPG.
                                killThisLater = new Thread(cameraThread);
                                killThisLater.start();
                                Log.d(TAG, "After trigerring takepicture");


                            } catch (Exception ex) {
                                Log.e(TAG, "onUPdate exception", ex);

                            }
                            Log.d(TAG, "after startcamera take picture");


                        }
                    }
                } else {
                    // Mode 1 captures on any tracked face update, with no face count or box check.
                    try {
                        Log.d(TAG, "Trigerring takepicture");
                        Runnable cameraThread = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // get an image from the camera
                                    mCameraSource.takePicture(null, myPictureCallback_JPG);
                                } catch (Exception ex) {
                                    Log.d(TAG, "Exception in camera thread", ex);
                                }
                            }
                        };
                        takingPicture = true;
                        killThisLater = new Thread(cameraThread);
                        killThisLater.start();
                        Log.d(TAG, "After trigerring takepicture");
                    } catch (Exception ex) {
                        Log.e(TAG, "onUPdate exception", ex);
                        // If launching the capture in mode 1 throws, the source is stopped and
                        // released.
                        mCameraSource.stop();
                        Log.e(TAG, "After camera stop");
                        mCameraSource.release();
                        Log.e(TAG, "After camera release");
                    }

                }
                Log.d(TAG, "after startcamera take picture");
            }

        }

        /**
         * Hide the graphic when the corresponding face was not detected.  This can happen for
         * intermediate frames temporarily (e.g., if the face was momentarily blocked from
         * view).
         */
        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            // Removes the graphic while the face is briefly lost; the next onUpdate adds it back.
            mOverlay.remove(mFaceGraphic);
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        @Override
        public void onDone() {

            Log.d(TAG, "onDone callback called");
            mOverlay.remove(mFaceGraphic);
        }
    }
}
