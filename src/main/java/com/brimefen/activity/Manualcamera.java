/*
 * Runs a full-screen photo capture screen on the legacy Camera API, saving each shot to a file
 * that FileUtil builds from the launching intent's extras and the latest known latitude and
 * longitude. onCreate reads the extras, wires the views, starts the accelerometer listener and
 * asks for location. onResume opens the camera and onPause releases it, while the SurfaceHolder
 * callback picks the picture size and starts the preview. A capture tap applies the stored flash
 * mode and calls takePicture. The JPEG callback then either saves on a worker thread and resumes
 * the preview, or, for attendanceType 2, waits on an Accept/Reject dialog; safeToTakePicture keeps
 * one shot in flight at a time.
 */
package com.brimefen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class Manualcamera extends Activity implements
		android.view.View.OnClickListener, SensorEventListener,LocationListener ,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{


    /**
     * Request code matched in onRequestPermissionsResult for the location request made by
     * requestLocationPermission.
     */
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_STORAGE = 4;
    private static final String TAG = "ManualCamera";


    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Accelerometer registered to this activity's own onSensorChanged in onResume and removed in
     * onPause; the separate orientationListener on sensorManager drives the capture button
     * instead.
     */
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
	
	Activity ManualCameraActivity = this;
	

	/**
	 * Reset in onCreate and raised only on the UI thread after each save for types 0 and 1; for
	 * type 0 the tenth save leaves the screen.
	 */
	int imageCount = 0;
	
	
	/**
	 * True only while a preview started by surfaceChanged is running, so the next surfaceChanged
	 * stops it before pointing the camera at the new surface.
	 */
	boolean previewing = false;
	/**
	 * Null whenever no device is held: startCamera sets it, stopCamera and surfaceDestroyed clear
	 * it, and the capture tap reopens it when null.
	 */
	private Camera camera = null;
	private SurfaceHolder holder;
	Camera.Parameters params;

	private SurfaceView cameraView;
	Button mFlashbtn;
    ImageView closeButton,capture;
	Context context;
    private SurfaceHolder.Callback listener;

	/**
	 * Camera index passed to Camera.open; 0 pairs with rearBoundingBox and 1 with
	 * frontBoundingBox, and 1 also hides the flash button.
	 */
	int camId = 0;
	Bundle bundle;


	/**
	 * Flips false when accelerometer x rises above 5 and back to true at or below 5, so the log in
	 * onSensorChanged fires once per crossing.
	 */
	private boolean rotationFlag = true;

	/**
	 * Set true each time a preview starts and false right after takePicture, so taps made before
	 * the JPEG callback restarts the preview are ignored.
	 */
	private boolean safeToTakePicture = false;

	/**
	 * Flash choice mirrored from the "flash_mode" preference: 0 auto, 1 torch, 2 off.
	 */
	int option = 0;
    SharedPreferences preferences;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	private Tracker mTracker;
	
	
	/**
	 * Screen size in pixels, read once in onCreate; used to scale detected face coordinates onto
	 * the screen-sized guide boxes.
	 */
	int displayWidth, displayHeight;

	PopupWindow optionWindow;
	
	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			
		}};

	/**
	 * Stay at 0.0 until a fix arrives from onConnected, connectionAvailable or onLocationChanged;
	 * the current values go into every image file FileUtil creates.
	 */
	double current_latitude = 0.0, current_longitude = 0.0;

    /**
     * Picks a location source: with GPS on it connects a Play services client whose onConnected
     * reads one last location, otherwise with the network provider on it registers for updates and
     * seeds from the last known fix. With neither enabled nothing runs and the coordinates stay
     * 0.0.
     */
    private void connectionAvailable() {
        LocationManager mLocationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                System.out.println("SUCCESS");
                Log.d(TAG, "GPS is enabled, fetching location from google api");

                // The client reports through onConnected or onConnectionFailed on this activity;
                // no updates are requested on this path, only one last-location read.
                locationclient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                locationclient.connect();

            } else {
                System.out.println("FAILED");
                System.out.println("Google Play Service Error from fragment");

                Log.e(TAG, "Google Play Service Error from fragment");
            }
        } else if (isNetworkEnabled) {
            try {
                // Updates arrive at onLocationChanged at most every 2 milliseconds and only after
                // 5 metres of movement; onDestroy removes them.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2, 5, this);
                Log.d(TAG, "Network is enabled");
                // The cached fix gives coordinates at once instead of waiting for the first
                // update; it may be null when the provider has none.
                Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                if (location != null) {
                    current_latitude = location.getLatitude();
                    current_longitude = location.getLongitude();

                    Log.i(TAG, "Latitude=" + current_latitude);
                    Log.i(TAG, "longitude=" + current_longitude);
                }
            } catch (SecurityException se) {
                // Thrown when location permission is missing at call time; it is only logged and
                // the coordinates stay as they were.
                se.printStackTrace();
                Log.e(TAG, "Security Exception while fetching location: ", se);
            }
        }
    }

    GoogleApiClient locationclient;

    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Connection failed");
    }

    /**
     * Called once the client from connectionAvailable connects; getLastLocation can return null
     * when no fix is cached, in which case the coordinates keep their earlier values.
     */
    public void onConnected(Bundle connectionHint) {

        System.out.println("onConnected");

        Log.d(TAG, "Location client connected");

        try {
            if (locationclient != null && locationclient.isConnected()) {
                Location loc = LocationServices.FusedLocationApi.getLastLocation(locationclient);
                System.out.println("Location >>>> " + loc);

                if (loc != null) {
                    Log.i(TAG, "Last known Location : " + loc.getLatitude() + "," + loc.getLongitude());
                    current_latitude = loc.getLatitude();
                    current_longitude = loc.getLongitude();
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            Log.e(TAG, "Security Exception while fetching location: ", se);
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        Log.d(TAG, "Screen orientation changed");

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG,"Landscape");

			Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG,"Portrait");
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the manual text for attendanceType 1 and the auto text for any other type.
	 */
	TextView selectedHierarchyLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: sensorManager and both bounding boxes must exist, and camId must be
        // read, before findViewById() runs, because it sets flash visibility from camId and starts
        // the orientation listener that touches the boxes.
        Log.d(TAG, "Manual Camera activity created");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.doublecamera);

        // Both guide boxes overlay the whole layout; the orientation listener later shows at most
        // one of them, chosen by camId.
        rearBoundingBox = new RearBoundingBox(this);
        this.addContentView(rearBoundingBox, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));

        frontBoundingBox = new FrontBoundingBox(this);
        this.addContentView(frontBoundingBox, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));

        Log.d(TAG, "rear bounding box=" + rearBoundingBox);
        Log.d(TAG, "front bounding box=" + frontBoundingBox);


		selectedHierarchyLabel = (TextView) findViewById(R.id.selectedHierarchyLabel);

        Log.d(TAG, "Selected hierarchy level=" + selectedHierarchy);
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		context = getApplicationContext();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;
				
		Intent intent = getIntent();
		// The launching intent must carry extras; every key read below is the text of a string
		// resource.
		bundle = intent.getExtras();

		attendanceType = bundle.getInt(getString(R.string.attendanceType),0);
		selectedHierarchy = bundle.getString(getString(R.string.selectedHierarchy),null);
		leafHierarchyAndRegisterDateString = bundle.getString(getString(R.string.leafHierarchyAndRegisterDateString),null);
		sessionOrUserString = bundle.getString(getString(R.string.sessionOrUser),null);

		// getInt falls back to 0, the rear-box camera, when the key is absent.
		camId = bundle.getInt(getString(R.string.preferences_camera_front_rear));

        Log.d(TAG, "Camera ID=" + camId);

		System.err.println("camId :" + camId);
		
		// Type 2 expects a userDetail array of at least three entries: username, unique id and
		// first name, used for the file and the Accept step.
		if (attendanceType == 2) {
			userDetail = bundle
					.getStringArray(getString(R.string.userDetail));
			assert userDetail != null;
			username = userDetail[0];
			uniqueId = userDetail[1];
			first_name = userDetail[2];
		}

		imageCount = 0;

		
		
		// Type 1 hides both boxes here, and the orientation listener never shows them for type 1,
		// so they stay hidden for the whole session.
		if(attendanceType == 1){
            Log.d(TAG,"Attendance mode going on");

			rearBoundingBox.setVisibility(View.GONE);
			frontBoundingBox.setVisibility(View.GONE);
			selectedHierarchyLabel.setText(R.string.manual_camera_textview);
		}
		else{
				
			selectedHierarchyLabel.setText(R.string.auto_camera_textview);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}


		findViewById();
		System.out.println("display.getWidth()" + display.getWidth());
        Log.d(TAG, "" + display.getWidth() + display.getWidth());
		System.out.println("display.getHeight()" + display.getHeight());
        Log.d(TAG, "" + display.getHeight() + display.getHeight());

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Read at start so option holds the stored flash mode even before the flash button is
		// pressed.
		option = preferences.getInt(
				"flash_mode", 0);


		System.out.println("cameraView.getWidth()" + cameraView.getWidth());
		System.out.println("cameraView.getHeight()" + cameraView.getHeight());
        Log.d(TAG, "" + cameraView.getWidth() + cameraView.getWidth());
        Log.d(TAG, "" + cameraView.getHeight() + cameraView.getHeight());
		

		// Without a flash the button is hidden, and the capture tap also skips setting a flash
		// mode.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {

            Log.i(TAG,"Camera flash feature available");
			mFlashbtn.setVisibility(View.INVISIBLE);
		}

		mFlashbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {


				// Re-reads the preference rather than the field, so the cycle continues from the
				// value saved on an earlier launch.
				option = preferences.getInt("flash_mode", 0);

				SharedPreferences.Editor edit = preferences.edit();

				// cycles auto -> on -> off -> auto
				switch (option) {

				case 0:

					edit.putInt("flash_mode", 1);
					edit.apply();
					mFlashbtn.setBackgroundResource(R.drawable.flash_on);
					break;
				case 1:

					edit.putInt("flash_mode", 2);
					edit.apply();
					mFlashbtn.setBackgroundResource(R.drawable.flash_off);
					break;
				case 2:

					edit.putInt("flash_mode", 0);
					edit.apply();
					mFlashbtn.setBackgroundResource(R.drawable.flash_auto);
					break;
					
				}
				
			}
		});
		
		// A tap on the preview only runs autofocus; pictures are taken only by the capture button.
		cameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startTakePicture();
			}
		});

		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A tap after the camera was released reopens it. If startCamera fails, camera
				// stays null and the tap does nothing.
				if (camera == null) {
					startCamera();
					if (camera == null) {
						return;
					}
				}
				// Parameters are fetched fresh on each tap, so continuous focus and the flash
				// preference are reapplied per shot; option 1 maps to torch, which the JPEG
				// callback turns off again.
				Camera.Parameters params = camera.getParameters();
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {


					option = preferences.getInt("flash_mode", 0);

					if (option == 0) {

						params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);

					} else if (option == 1) {

						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

					} else if (option == 2) {

						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
				}

				try {

					// Camera.setParameters throws a RuntimeException when the device rejects a
					// value; the catch lets the shot go ahead with the camera's earlier settings.
					camera.setParameters(params);


				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception is: " + e);
				}

				// takePicture stops the preview; the JPEG callback restarts it and sets the flag
				// again.
				if (safeToTakePicture) {
					camera.takePicture(null, null,
							myPictureCallback_JPG);
					safeToTakePicture = false;
				}
			}

		});


        sendScreenImageName();

        // Location is fetched when either fine or coarse permission is already granted; only when
        // both are missing is a request made.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
            requestLocationPermission();
        }
        else{
            connectionAvailable();
        }

	}

	/**
	 * Reports one screen view named "Image~ManualCamera" to the analytics tracker.
	 */
	private void sendScreenImageName() {
        Log.i(TAG, "Setting screen name: " + TAG);
		mTracker.setScreenName("Image~" + TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Runs on a worker thread started by the JPEG callback: writes the bytes, then stores the
	 * file's MD5 in the default preferences under its last path segment, with an empty string when
	 * no checksum comes back. Returns true only after the write finishes; an IOException yields
	 * false.
	 */
	private boolean storeImageLocally(Uri uriTarget, byte[] imageByteArray) {
		boolean saved;
		try {
			OutputStream imageFileOS = getContentResolver()
					.openOutputStream(uriTarget);
			if (imageFileOS == null) {
				throw new AssertionError();
			} else {
				imageFileOS.write(imageByteArray);
				imageFileOS.flush();
				imageFileOS.close();


                // uriTarget comes from Uri.fromFile, so getPath gives the file path that MD5 reads
                // back.
                String checksum = MD5.calculateMD5(new File(uriTarget.getPath()));
                if (checksum == null){
                    checksum = "";
                }

                String filename = uriTarget.getLastPathSegment();

                Log.d(TAG, "Image name and checksum is: " + filename + ", " + checksum);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(filename, checksum);
                editor.apply();

                Log.d(TAG, "saved checksum is: " + preferences.getString(filename, ""));

				Log.d(TAG, "images saved at" + uriTarget.toString());
				saved = true;
				
				// Toasts and the counter go through runOnUiThread because this method runs off the
				// UI thread; type 2 gets none, since its dialog reports the outcome.
				if(attendanceType !=2){
					runOnUiThread(new Runnable() {
						Toast toast=null;
						@Override
						public void run() {
                            imageCount++;
							// For type 0 the toast reads, for example, "Image saved:3/10", and the
							// tenth save calls onBackPressed, which opens HomeActivity.
							if (attendanceType==0){
							 toast = Toast.makeText(
							 		context, "Image saved:" + imageCount + "/" + "10", Toast.LENGTH_SHORT);
                            	if(imageCount==10){
                    				onBackPressed();
                    			}
							}
							else if(attendanceType==1)
							{
								toast = Toast.makeText(context,
										"Image saved", Toast.LENGTH_SHORT);
							}
							// toast stays null for any type other than 0 or 1, so nothing is
							// shown.
							if (toast != null) {
								// Enlarges the message by taking the toast view's first child as
								// its TextView.
								ViewGroup group = (ViewGroup) toast.getView();
								TextView messageTextView = (TextView) group
										.getChildAt(0);
								messageTextView.setTextSize(20);
								toast.show();
							}
						}
					});
				}
			}
		} catch (IOException e) {
            Log.e(TAG, "Exception while storing images locally" + e);
			saved = false;
			e.printStackTrace();
		}

		return saved;

	}
	
	/**
	 * On JELLY_BEAN_MR1 and later, decodes the JPEG and runs a face detector with tracking off. No
	 * face rejects every type; more than one face rejects types 0 and 2; type 1 saves with any
	 * number of faces. Remaining cases need the first face inside the guide box. Earlier versions
	 * save with no checks, and the result is true only when bytes were written.
	 */
	private boolean detectFaceAndstoreImageLocally(Uri uriTarget,
			byte[] imageByteArray) {

		boolean saved;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                FaceDetector faceDetector =
                        new FaceDetector.Builder(getApplicationContext())
                                .setTrackingEnabled(false)
                                .build();
                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<Face> facesDetected = faceDetector.detect(frame);
                Toast toast=null;
                if(facesDetected.size()==0){
                    toast=
                        Toast
                            .makeText(
                                this,
                                "No face found in the image, Capture again!",
                                Toast.LENGTH_LONG);

                    saved = false;
                }else if (attendanceType == 0 && facesDetected.size() > 1) {
                    toast =
                        Toast
                            .makeText(
                                this,
                                "Cannot capture multiple face in one image for enrollment, Try again!",
                                Toast.LENGTH_LONG);

                    saved = false;
                } else if (attendanceType == 2 && facesDetected.size() > 1) {
                    toast =
                        Toast
                            .makeText(
                                this,
                                "Cannot capture multiple face in one image for registration, Try again!",
                                Toast.LENGTH_LONG);

                    saved = false;
                } else if (attendanceType == 1) {
                    OutputStream imageFileOS = getContentResolver()
                            .openOutputStream(uriTarget);
                    if (imageFileOS == null) {
                        throw new AssertionError();
                    } else {
                        imageFileOS.write(imageByteArray);
                        imageFileOS.flush();
                        imageFileOS.close();
                        Log.d("images saved at", uriTarget.toString());
                        System.out.println("images saved at: "
                                + uriTarget.toString());
                        saved = true;
                    }
                } else {

                    // Bitmap size comes from the decoded JPEG, which can differ from the screen
                    // size, hence the ratios below.
                    float imageWidth = bitmap.getWidth();
                    float imageHeight = bitmap.getHeight();

                    System.out.println("imageWidth: " + imageWidth);
                    System.out.println("imageHeight: " + imageHeight);

                    Log.d(TAG, "imageWidth: " + imageWidth);
                    Log.d(TAG, "imageHeight: " + imageHeight);

                    System.out.println("Display Width: " + displayWidth);
                    System.out.println("Display Height: " + displayHeight);

                    Log.d(TAG, "Display Width: " + displayWidth);
                    Log.d(TAG, "Display Height: " + displayHeight);

                    // scale face coordinates from image space to screen space
                    float xRatio, yRatio;
                    // For example, a 1080-pixel-wide display and a 2160-pixel-wide image give
                    // xRatio 0.5, so a face at x 400 and width 600 maps to x1 200 and x2 500.
                    xRatio = displayWidth / imageWidth;
                    yRatio = displayHeight / imageHeight;

                    // At least one face exists here; valueAt(0) takes the first entry in the
                    // array's key order.
                    Face face = facesDetected.valueAt(0);

                    float x1 = face.getPosition().x;
                    float y1 = face.getPosition().y;
                    float x2 = x1 + face.getWidth();
                    float y2 = y1 + face.getHeight();

                    x1 = x1 * xRatio;
                    y1 = y1 * yRatio;
                    x2 = x2 * xRatio;
                    y2 = y2 * yRatio;

                    System.out.println("face coordinates: " + x1 + "," + y1 + "," + x2 + "," + y2);
                    Log.d(TAG, "face coordinates: " + x1 + "," + y1 + "," + x2 + "," + y2);

                    if (camId == 0) {
                        System.out.println("bounding box coordinates: " + rearBoundingBox.left + "," + rearBoundingBox.top + "," + rearBoundingBox.right + "," + rearBoundingBox.bottom);

                        Log.d(TAG, "bounding box left: " + rearBoundingBox.left);
                        Log.d(TAG, "bounding box top: " + rearBoundingBox.top);
                        Log.d(TAG, "bounding box right: " + rearBoundingBox.right);
                        Log.d(TAG, "bounding box botom: " + rearBoundingBox.bottom);
                    } else if (camId == 1) {
                        System.out.println("bounding box coordinates: " + frontBoundingBox.left + "," + frontBoundingBox.top + "," + frontBoundingBox.right + "," + frontBoundingBox.bottom);

                        Log.d(TAG, "bounding box left: " + rearBoundingBox.left);
                        Log.d(TAG, "bounding box top: " + rearBoundingBox.top);
                        Log.d(TAG, "bounding box right: " + rearBoundingBox.right);
                        Log.d(TAG, "bounding box botom: " + rearBoundingBox.bottom);
                    }

                    // The whole face rectangle must lie inside the box: the rear box uses
                    // left/top/right/bottom, the front box its outer_ edges, and any other camId
                    // is never inside.
                    boolean insideLimit = false;

                    if (camId == 0 && x1 >= rearBoundingBox.left && y1 >= rearBoundingBox.top && x2 <= rearBoundingBox.right && y2 <= rearBoundingBox.bottom) {
                        insideLimit = true;
                    } else if (camId == 1 && x1 >= frontBoundingBox.outer_left && y1 >= frontBoundingBox.outer_top && x2 <= frontBoundingBox.outer_right && y2 <= frontBoundingBox.outer_bottom) {
                        insideLimit = true;
                    }

                    if (insideLimit) {

                        OutputStream imageFileOS = getContentResolver().openOutputStream(uriTarget);


                        if (imageFileOS == null) {
                            throw new AssertionError();

                        } else {
                            imageFileOS.write(imageByteArray);
                            imageFileOS.flush();
                            imageFileOS.close();
                            Log.d("images saved at", uriTarget.toString());

                            System.out.println("images saved at: " + uriTarget.toString());
                            saved = true;
                        }
                    } else {
                        toast = Toast.makeText(this,
                                "Failed, Face is not aligned inside the box, Try again!",
                                Toast.LENGTH_LONG);
                        saved = false;
                    }
                }

				// Each rejection has set one toast; a successful save leaves it null and shows
				// nothing.
				if (toast != null) {
					ViewGroup group = (ViewGroup) toast.getView();
					TextView messageTextView = (TextView) group.getChildAt(0);
					messageTextView.setTextSize(20);
					toast.show();
				}
                // A new detector is built on every call, so each one is released here.
                faceDetector.release();
			} else {

				OutputStream imageFileOS = getContentResolver()
						.openOutputStream(uriTarget);
				if (imageFileOS == null) {
					throw new AssertionError();
				} else {

					imageFileOS.write(imageByteArray);
					imageFileOS.flush();
					imageFileOS.close();
					Log.d("images saved at", uriTarget.toString());
					System.out.println("images saved at: " + uriTarget.toString());

					saved = true;
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
			saved = false;
		}

		return saved;

	}

	/**
	 * No-argument helper, distinct from Activity.findViewById(int) that it calls: binds the
	 * surface, flash, close and capture views, sets flash visibility from camId, then starts the
	 * orientation listener through sensor().
	 */
	private void findViewById() {

        Log.d(TAG, "Fetching layout resources");

		cameraView = (SurfaceView) findViewById(R.id.photo_camera_surface_view);
		mFlashbtn = (Button) findViewById(R.id.flshbtn);
		closeButton = (ImageView) findViewById(R.id.double_bt_close);
		capture = (ImageView) findViewById(R.id.doublecamera_bt_captureimage);

		closeButton.setOnClickListener(this);

		if (camId == 1) {
			this.mFlashbtn
					.setVisibility(View.GONE);

		} else {
			mFlashbtn
					.setVisibility(View.VISIBLE);

		}
		sensor();

	}

	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
		}
	};

	String selectedHierarchy,leafHierarchyAndRegisterDateString,sessionOrUserString;
	String[] userDetail;
    int attendanceType = 0;

	String uniqueId = "";
	String username = "";
	String first_name = "";
	
	/**
	 * Turns the flash off, asks FileUtil for a target file, then branches: types other than 2 save
	 * on a worker thread and resume the preview at once, while type 2 holds the preview stopped
	 * behind an Accept/Reject dialog.
	 */
	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, Camera arg1) {
			// Turning the flash off first keeps torch mode (option 1) from staying lit after the
			// shot; a failure is only logged.
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			try {
				camera.setParameters(params);
			} catch (Exception e) {
				Log.e(TAG, "Exception while turning the flash off" + e);
			}


            File imageFile = null;
            try {
                Log.d(TAG, "Storing images to memory");

                FileUtil fileUtil = new FileUtil();
                // The file's name and place are decided by FileUtil from the hierarchy, type,
                // session, user fields and coordinates; any exception leaves imageFile null.
                imageFile = fileUtil.createImageFile_nonEducation(context, selectedHierarchy, leafHierarchyAndRegisterDateString, attendanceType, sessionOrUserString, username, uniqueId, first_name, current_latitude, current_longitude);
            }catch (Exception e) {
                Log.e(TAG, "Error while saving images to memory" + e);
                e.printStackTrace();
            }
            if (imageFile == null) {
                // Without a file the picture is dropped, and the preview goes on for the next one.
                camera.startPreview();
                safeToTakePicture = true;
                return;
            }

			final Uri uriTarget = Uri.fromFile(imageFile);
			
			// The preview restarts without waiting for the write, so the next shot can be taken
			// while the previous one is still saving.
			if(attendanceType != 2){
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						storeImageLocally(uriTarget, data);

					}
				};
				
				new Thread(r).start();
				
				try {
					camera.startPreview();
					safeToTakePicture = true;
				} catch (Exception e2) {
				}
			}
			else{
				try {
                    // While the dialog is open the preview stays stopped and safeToTakePicture
                    // stays false, so no new shot is possible until Reject restarts the preview or
                    // Accept leaves the screen.
                    final SharedPreferences.Editor editor = preferences.edit();

			    	AlertDialog.Builder builder = new AlertDialog.Builder(Manualcamera.this);		    	
                    builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // Saving happens only on Accept; on Reject the bytes are
                                    // dropped, though FileUtil has already created the file.
                                    storeImageLocally(uriTarget, data);
                                }
                            };
                            new Thread(r).start();

                            if (preferences.contains(username)) {
                                editor.remove(username);
                            }
                            // Accept maps username to uniqueId in the same default preferences
                            // that hold the image checksums.
                            editor.putString(username, uniqueId);
                            editor.apply();


                            Toast toast = Toast.makeText(context,
                                    "Username: " + username + "\nUnique_id: " + uniqueId + "\nadded successfully in the system.", Toast.LENGTH_LONG);

                            ViewGroup group = (ViewGroup) toast.getView();
                            TextView messageTextView = (TextView) group.getChildAt(0);
                            messageTextView.setTextSize(20);

                            toast.show();
                            // Leaves for HomeActivity straight away, while the save thread may
                            // still be writing.
                            startActivity(new Intent(Manualcamera.this, HomeActivity.class));
                            finish();
                        }
                    });

                    builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reject drops any mapping already stored for this username before the
                            // preview resumes for another try.
                            if (preferences.contains(username)) {
                                editor.remove(username);
                            }
                            editor.apply();
                            try {
                                camera.startPreview();
                                safeToTakePicture = true;
                            } catch (Exception e) {
                            }
                        }
                    });

			    	AlertDialog dialog = builder.create();
			    	LayoutInflater layoutInflater = getLayoutInflater();
			    	View dialogView = layoutInflater.inflate(R.layout.captured_image_view, null);

			    	final ImageView capturedImageView = (ImageView) dialogView
			    			.findViewById(R.id.temp_captured_image);

			    	// The full JPEG is decoded so the dialog can show exactly the captured
			    	// picture.
			    	final Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

			    	try {
			    		capturedImageView.setImageBitmap(photo);
			    	} catch (Exception e) {
                        Log.e(TAG, "image view error=" + e);
					    System.out.println("imageview error is: " + e);
					    e.printStackTrace();
				    }

                    dialog.setView(dialogView);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The ImageView has a width only once the dialog is shown; the height is set
                    // from the photo's aspect ratio, for example width 720 with a 3264x2448 photo
                    // gives 720 * 2448 / 3264 = 540.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface arg0) {
                            float width = capturedImageView.getWidth();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                Math.round(width), Math.round(width * photo.getHeight()
                                / photo.getWidth()));
                            capturedImageView.setLayoutParams(params);
                        }
                    });
                    dialog.show();
			    } catch (Exception e){
                    e.printStackTrace();
                    System.out.println("JSON Exception caught in first catch block.\n");
                    Log.e(TAG,"JSON Exception caught in first catch block");
                }
			}
		}	
	};



	/**
	 * Pixel areas compared with width * height of the supported picture sizes: 2,073,600 for
	 * FULL_HD and 921,600 for HD.
	 */
	private static final int FULL_HD = 1920*1080;
	private static final int HD = 1280 * 720;


	/**
	 * When no rationale is due, the request goes out at once; otherwise an indefinite Snackbar
	 * over the preview asks first and its OK button sends the same request for both location
	 * permissions.
	 */
	private void requestLocationPermission() {
        Log.w(TAG, "Location permission not granted. Requesting permission");
		final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)) {
			ActivityCompat.requestPermissions(this, permissions, TAG_CODE_PERMISSION_LOCATION);
			return;
		}

		final Activity thisActivity = this;

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityCompat.requestPermissions(thisActivity, permissions,
						TAG_CODE_PERMISSION_LOCATION);
			}
		};

		Snackbar.make(cameraView, R.string.permission_location_rationale,
				Snackbar.LENGTH_INDEFINITE)
				.setAction("OK", listener)
				.show();
	}

	/**
	 * Only the first result is checked, which is fine location as ordered in the request; a grant
	 * starts connectionAvailable, and a denial shows a dialog whose button finishes the activity.
	 * Other request codes go to the superclass.
	 */
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch(requestCode){
			case TAG_CODE_PERMISSION_LOCATION: {
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Location permission granted - fetch the geo co-ordinates");
                    connectionAvailable();
				} else {

                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
							" Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));


                    DialogInterface.OnClickListener location_listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name)
							.setMessage(R.string.no_location_permission)
							.setPositiveButton(R.string.ok, location_listener)
							.show();
				}
			} break;
			default:
                Log.d(TAG, "Got unexpected permission result: " + requestCode);
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}

	@Override
	protected void onResume() {
        Log.d(TAG, "onResume called for Manual Camera Activity");
		super.onResume();
		System.out.println("onresume");
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
        startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
        mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The orientation listener, the location updates and the play services client end with
		// the screen.
		sensorManager.unregisterListener(orientationListener);
		((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		if (locationclient != null) {
			locationclient.disconnect();
		}
	}

	/**
	 * Releases any camera already held, attaches a fresh SurfaceHolder callback, opens camId and
	 * sets the preview orientation. Any exception, such as a busy camera or missing permission, is
	 * only logged and may leave camera null; the next capture tap then tries again.
	 */
	@SuppressLint("InlinedApi")
	private void startCamera() {
        Log.d(TAG, "Starting Manual Camera");
		try {
			
			if (camera != null) {
				stopCamera();
			}
			
			holder = cameraView.getHolder();
			// Push-buffer surfaces are what older Android versions need for a camera preview;
			// newer versions ignore this setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			listener = new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

					// Stops a running preview before re-pointing it at the resized surface, then
					// restarts it and allows the next shot.
					if (previewing) {
						camera.stopPreview();
						previewing = false;
					}

					if (camera != null) {
						try {


							camera.setPreviewDisplay(holder);
							camera.startPreview();
							safeToTakePicture = true;
							previewing = true;

						} catch (Exception e) {
                            Log.e(TAG, "Error while starting camera display and preview");
							e.printStackTrace();
						}
					}
				}

				@SuppressLint("NewApi")
				@Override
				public void surfaceCreated(SurfaceHolder holder) {

                    Log.d(TAG, "inside surfaceCreated");
					try {

                        // Chooses the JPEG size and quality, then starts the first preview. The
                        // TreeMap sorts areas from largest down; two sizes with the same area keep
                        // the later index.
                        Camera.Parameters parameter = camera.getParameters();

                        int jpeg_quality = 85;
                        List<Camera.Size> sizes = parameter.getSupportedPictureSizes();
                        int max = 0;
                        int index = 0;
                        Map<Integer, Integer> sizesandindexmap = new TreeMap<>(Collections.reverseOrder());
                        for (int i = 0; i < sizes.size(); i++) {
                            Camera.Size s = sizes.get(i);
                            // For example, 1920x1080 gives an area of 2,073,600 pixels.
                            int area = s.height*s.width;
                            sizesandindexmap.put(area, i);
                            if(area > max){
                                max = area;
                                index = i;
                            }
                        }
                        // cap the picture size: below HD for front-camera attendance, below full HD otherwise
                        if(camId == 1 && attendanceType == 1 && max >= HD){
                            // For example, with sizes 1920x1080, 1280x720 and 640x480, the normal
                            // cap picks 1280x720, the first area below FULL_HD. Front-camera type
                            // 1 skips 921,600 too, since it is not below HD, and takes 640x480. If
                            // no size falls below the cap, index keeps the largest.
                            for (Map.Entry<Integer, Integer> entry: sizesandindexmap.entrySet()) {
                                Log.d("yo1: ", "" + entry.getKey());
                                if(entry.getKey() >= HD){
                                    continue;
                                }
                                else{
                                    index = entry.getValue();
                                    break;
                                }
                            }
                        }
                        else if(max >= FULL_HD){
                            for (Map.Entry<Integer, Integer> entry: sizesandindexmap.entrySet()) {
                                Log.d("yo2: ", "" + entry.getKey());
                                if(entry.getKey() >= FULL_HD){
                                    continue;
                                }
                                else{
                                    index = entry.getValue();
                                    break;
                                }
                            }
                        }
						
                        // With an empty size list, get(0) throws and the catch below handles it
                        // like any other start failure.
                        int width = sizes.get(index).width;
                        int height = sizes.get(index).height;

                        parameter.setJpegQuality(jpeg_quality);
                        parameter.setPictureSize(width, height);

						camera.setParameters(parameter);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
						safeToTakePicture = true;
					} catch (Exception e) {
						Log.e(TAG, "Error while opening camera (permission/hardware error)" + e);
						// Only an exception carrying exactly this message leads to the settings
						// prompt; every other one is just logged.
						if("Fail to connect to camera service".equals(e.getMessage())){
							showPermissionsAlert();
						}
						e.printStackTrace();
					}
				}

				// Offers a jump to the system list of applications so the user can grant camera
				// access, or Cancel to close the prompt.
				public void showPermissionsAlert() {

                    Log.d(TAG, "Prompting for permission setting");

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Manualcamera.this);
					alertDialog.setTitle("Permission settings");
					alertDialog
							.setMessage("Allow SmartAttendance to access camera from Settings. Do you want to go to settings menu?");

					alertDialog.setIcon(R.drawable.ic_launcher);

					alertDialog.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_SETTINGS);
									startActivity(intent);
								}
							});

					alertDialog.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					alertDialog.show();
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (camera != null) {
						try {
							camera.stopPreview();
							camera.release();
							camera = null;
							previewing = false;
						} catch (Exception e) {
                            Log.e(TAG, "Exception while destroying surface" + e);
							camera = null;
							previewing = false;
						}
					}
				}
			};

			holder.addCallback(listener);
			camera = Camera.open(camId);
			setting();

		} catch (Exception e) {
            Log.d(TAG, "Exception while starting camera" + e);
		}
	
	}

	/**
	 * Turns the preview 90 degrees in portrait and 0 in landscape through setDisplayOrientation;
	 * versions before FROYO get string parameters instead. The saved JPEG's rotation is not set on
	 * the FROYO-and-later path.
	 */
	private void setting() throws Exception {
		params = camera.getParameters();

		System.out.println("display wiedtttttttttttttt=================" + displayWidth);
        Log.d(TAG, "display wiedtttttttttttttt=================" + displayWidth);



		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setDisplayOrientation(90);
				System.out.println("Testing 1........");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setDisplayOrientation(0);
				System.out.println("Testing 2........");
			}
		} else {

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.set("orientation", "portrait");
				params.set("rotation", 90);
				System.out.println("Testing 3........");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.set("orientation", "landscape");
				params.set("rotation", 90);
				System.out.println("Testing 4........");
			}
		}
		camera.setParameters(params);
	
	}

	/**
	 * Stops the preview, clears the preview callback and releases the device, then detaches the
	 * SurfaceHolder callback so later surface events cannot reach a released camera. The same
	 * cleanup runs if any step throws; with no camera held it does nothing.
	 */
	private void stopCamera() {

		Log.e(TAG, "Stopping camera");

		if (camera != null) {
			try {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
				
				holder.removeCallback(listener);
				holder = null;
				
				previewing = false;
			} catch (Exception e) {
                Log.e(TAG, "Exception while stopping camera");
				camera = null;
				holder.removeCallback(listener);
				holder = null;
				previewing = false;
			}
		}
	}

	// invoked via reflection so the call also compiles against older API levels
	private void setDisplayOrientation(int degrees) throws Exception {
		Method downPolymorphic;

		// getMethod finds the public method by name and single int parameter, then invoke applies
		// it to the open camera.
		downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",
				new Class[] { int.class });

		if (downPolymorphic != null)
			downPolymorphic.invoke(camera, new Object[] { degrees });

		System.out.println(getClass().getName());
	}

	/**
	 * Starts one autofocus run whose callback does nothing; the result is ignored and no picture
	 * is taken here.
	 */
	public void startTakePicture() {


		final Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean autoFocusSuccess, Camera arg1) {

			}
		};

		camera.autoFocus(myAutoFocusCallback);

	}

	/**
	 * Close leaves for HomeActivity; the popup case dismisses optionWindow.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
            case R.id.double_bt_close:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case R.id.popUpBtClose:
                optionWindow.dismiss();
                break;
		}
	}

    @Override
	public void onBackPressed() {
		
		startActivity(new Intent(this,HomeActivity.class));
		finish();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float x = sensorEvent.values[0];

		if (x > 5 && rotationFlag) {
            rotationFlag = false;
            Log.d(TAG, "Animation: block started");
		}
		if (x <= 5 && !rotationFlag) {
			rotationFlag = true;
		}

	}

    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d(TAG, "onLocation Changed");

        if (location != null) {
            current_latitude = location.getLatitude();
            current_longitude = location.getLongitude();
        }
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



    /**
     * Full-screen overlays created in onCreate; their edge fields bound where a detected face must
     * lie.
     */
    FrontBoundingBox frontBoundingBox;
    RearBoundingBox rearBoundingBox;
	SensorManager sensorManager;
	/**
	 * Kept in a field so onDestroy can unregister the same listener object.
	 */
	SensorEventListener orientationListener;

	/**
	 * Registers an accelerometer listener at game rate. values[1] strictly between -6.5 and 6.5
	 * shows the capture button and, except for type 1, the box matching camId; any other value,
	 * such as 9.8, hides the button and both boxes. orientation starts at -1, so the first event
	 * always applies, and later ones act only when the state changes.
	 */
	private void sensor() {
		sensorManager.registerListener(orientationListener = new SensorEventListener() {
			int orientation = -1;

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.values[1] < 6.5 && event.values[1] > -6.5) {
					if (orientation != 1) {
						capture.setVisibility(View.VISIBLE);
                        if(attendanceType != 1){
                            if(camId == 0){
                                frontBoundingBox.setVisibility(View.GONE);
                                rearBoundingBox.setVisibility(View.VISIBLE);
                            }
                            else if(camId == 1){
                                rearBoundingBox.setVisibility(View.GONE);
                                frontBoundingBox.setVisibility(View.VISIBLE);
                            }
                        }
					}
					orientation = 1;
				} else {
					if (orientation != 0) {
                        Log.d(TAG,"Portrait");
						capture.setVisibility(View.GONE);
                        rearBoundingBox.setVisibility(View.GONE);
                        frontBoundingBox.setVisibility(View.GONE);
					}
					orientation = 0;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		}, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

    }

	}
