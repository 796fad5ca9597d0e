/*
 * Runs both camera screens under Robolectric, with native graphics and the PhoneCamera shadow,
 * after logging in against a local server. Where the host cannot act, the tests act for it. They
 * call surfaceCreated on preview surfaces, hand faces straight to the face detector's processor,
 * and call the screen's JPEG callback with the prepared picture bytes. The checks cover stored
 * files with their checksum and name entries, confirmation dialogs, the order of permission
 * requests, and release of the camera, sensors and location updates. They also cover uploading
 * through ManualUpdateService to the server and the sync alarm.
 */
package com.brimefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ralmetro.receiver.ManualUpdateService;
import com.ralmetro.receiver.UpdateReceiver;

import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.google.android.gms.vision.face.Contour;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both camera screens, as far as the host goes; where it stops, the test hands the app what a phone would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
public class CameraTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own helper and its own copy
	 * of the server data.
	 */
	private final AppTestSupport app = new AppTestSupport();

	@Before
	public void logInWithCamera() throws Exception {
		app.startServer();
		app.logIn("manager1", "secret12");
		// Granted up front so the screens open their camera without a permission prompt; one test
		// denies it again.
		shadowOf((Application) app.context).grantPermissions(Manifest.permission.CAMERA);
		// Drops activities started during login, so later getNextStartedActivity calls see only
		// what the camera screens start.
		shadowOf((Application) app.context).clearNextStartedActivities();
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers one back-facing camera with id 0 for the screens to open.
		ShadowCamera.addCameraInfo(0, rear);
		// A small solid red picture encoded as JPEG at quality 90; every stored or uploaded image
		// is compared with these bytes.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		PhoneCamera.jpeg = jpeg.toByteArray();
	}

	@After
	public void stopServer() {
		app.stopServer();
	}

	/** The extras HomeActivity hands a camera screen for Ravi of Greenfield > North > Alpha. */
	private Intent cameraIntent(Class<?> screen, int attendanceType) {
		Intent intent = new Intent(app.context, screen);
		// Type 0 stores enrolment images under Enroll; type 2 asks for confirmation and stores
		// under Verify with the userDetail fields; one test also uses type 1.
		intent.putExtra("attendanceType", attendanceType);
		intent.putExtra("selectedHierarchy", "Greenfield>North>Alpha");
		// The first two '|' fields of this value, joined by '_', name the enrolment folder.
		intent.putExtra("sessionOrUser", "ravi02|E18|Ravi|Kumar|dummy|dummy");
		intent.putExtra("preferences_camera_front_rear", 0);
		// The assertions show this leaf and time string turned into a folder name: '|' becomes
		// '_', ':' becomes '-' and '.' becomes "dot".
		intent.putExtra("leafHierarchyAndRegisterDateString", "Alpha|2016-03-01 10:30:00.0");
		intent.putExtra("userDetail", new String[] {"neha03", "E20", "Neha"});
		return intent;
	}

	static List<File> storedImages(File folder) {
		List<File> images = new ArrayList<>();
		File[] children = folder.listFiles();
		// A missing folder gives null from listFiles and counts as empty, so a deleted Attendance
		// folder yields no images.
		for (File child : children == null ? new File[0] : children) {
			if (child.isDirectory()) {
				images.addAll(storedImages(child));
			} else {
				// Every file counts, whatever its suffix.
				images.add(child);
			}
		}
		return images;
	}

	private List<File> images() {
		return storedImages(new File(app.context.getFilesDir(), "Attendance"));
	}

	static String md5(byte[] bytes) throws Exception {
		// %032x pads to 32 lower-case hex digits, the same form MD5.calculateMD5 returns, so the
		// strings compare equal.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	private void assertStoredWithChecksum(File image) throws Exception {
		assertEquals(md5(PhoneCamera.jpeg), md5(Files.readAllBytes(image.toPath())));
		// The entry keyed by the file name holds the checksum that the camera screen stored.
		assertEquals(md5(PhoneCamera.jpeg), app.preferences.getString(image.getName(), null));
		// The name without ".jpg" is the UUID key; its value must be digits, 0.0, 0.0 and a
		// possibly negative integer, joined by '_' and ending in ".jpg".
		String uuid = image.getName().replace(".jpg", "");
		assertTrue(app.preferences.getString(uuid, "").matches("\\d+_0\\.0_0\\.0_-?\\d+\\.jpg"));
	}

	/** Tells the screen that its preview surface exists, as a phone's window would. */
	private static void surfaceCreated(SurfaceView surface) {
		// Copies the callback list first, so a callback that adds or removes callbacks cannot
		// break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	private Manualcamera openManualCamera(int attendanceType) {
		Manualcamera camera = Robolectric.buildActivity(Manualcamera.class, cameraIntent(Manualcamera.class, attendanceType)).setup().get();
		// In the host the surface never reports itself as created, so the test does it after
		// setup.
		surfaceCreated(camera.findViewById(R.id.photo_camera_surface_view));
		return camera;
	}

	@Test
	public void manualCameraStoresEachPictureWithItsChecksumAndCountsIt() throws Exception {
		Manualcamera camera = openManualCamera(0);
		camera.findViewById(R.id.doublecamera_bt_captureimage).performClick();
		// Each capture is waited for before the next click; the toast counts the stored images out
		// of ten.
		AppTestSupport.waitFor(() -> "Image saved:1/10".equals(ShadowToast.getTextOfLatestToast()));
		camera.findViewById(R.id.doublecamera_bt_captureimage).performClick();
		AppTestSupport.waitFor(() -> "Image saved:2/10".equals(ShadowToast.getTextOfLatestToast()));

		List<File> images = images();
		assertEquals(2, images.size());
		for (File image : images) {
			assertStoredWithChecksum(image);
			// Enrolment images go under Enroll, then the hierarchy with '>' turned into folder
			// separators, then the leaf-and-time folder.
			assertTrue(image.getPath(), image.getPath().contains("/Attendance/Enroll/Greenfield/North/Alpha_2016-03-01 10-30-00dot0/"));
			assertTrue(image.getPath(), image.getParentFile().getName().equals("ravi02_E18"));
		}

		camera.findViewById(R.id.double_bt_close).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manualCameraFlashButtonCyclesAutoOnOff() {
		// Reports a flash, so the flash button is visible and usable.
		shadowOf(app.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Manualcamera camera = openManualCamera(0);
		View flash = camera.findViewById(R.id.flshbtn);
		assertEquals(View.VISIBLE, flash.getVisibility());
		int[] looks = {R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_auto};
		for (int i = 0; i < 3; i++) {
			flash.performClick();
			// The cycle: the first click stores 1 and shows flash_on, the second stores 2 with
			// flash_off, and the third wraps to 0 with flash_auto.
			assertEquals((i + 1) % 3, app.preferences.getInt("flash_mode", -1));
			assertEquals(looks[i], shadowOf(flash.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void registrationAcceptStoresTheUserAndRejectTakesAnother() throws Exception {
		// Type 2 asks after each capture whether to keep the picture.
		Manualcamera camera = openManualCamera(2);
		camera.findViewById(R.id.doublecamera_bt_captureimage).performClick();
		// Idling runs the posted work that shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Rejecting stores neither the picture nor the user's id.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.preferences.contains("neha03"));
		assertTrue(images().isEmpty());

		camera.findViewById(R.id.doublecamera_bt_captureimage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving finishes later, so the test waits for both the file and its checksum entry.
		AppTestSupport.waitFor(() -> !images().isEmpty() && app.preferences.contains(images().get(0).getName()));
		// Accepting maps the registered user's id to their code in the preferences.
		assertEquals("E20", app.preferences.getString("neha03", null));
		File image = images().get(0);
		assertStoredWithChecksum(image);
		assertTrue(image.getPath(), image.getPath().contains("/Attendance/Verify/Greenfield/North/Alpha_2016-03-01 10-30-00dot0/"));
		// The folder is named by all three userDetail fields, joined by '_'.
		assertEquals("neha03_E20_Neha", image.getParentFile().getName());
		assertEquals(HomeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	/** A face of the given size at the given top-left corner, as play services' detector reports it. */
	private static Face face(int id, float x, float y, float size) {
		// Width and height both equal size; the remaining arguments are zeros and empty arrays.
		return new Face(id, new PointF(x, y), size, size, 0, 0, 0, new Landmark[0], new Contour[0], 0, 0, 0, 0);
	}

	/** Hands the faces to the processor the screen gave its face detector, as the detector would. */
	@SuppressWarnings("unchecked")
	private static void detect(AutoFaceDetectionCamera camera, Face... faces) throws Exception {
		SparseArray<Face> items = new SparseArray<>();
		for (Face face : faces) {
			// Keyed by face id, as the detector's own results are.
			items.put(face.getId(), face);
		}
		// Detector keeps its processor in a private field, so the field is found by its type
		// rather than by name.
		for (Field field : Detector.class.getDeclaredFields()) {
			if (field.getType() == Detector.Processor.class) {
				field.setAccessible(true);
				((Detector.Processor<Face>) field.get(camera.detector)).receiveDetections(new Detector.Detections<>(items, null, true));
			}
		}
	}

	private AutoFaceDetectionCamera openAutoCamera(int attendanceType) {
		AutoFaceDetectionCamera camera = Robolectric.buildActivity(AutoFaceDetectionCamera.class,
				cameraIntent(AutoFaceDetectionCamera.class, attendanceType)).setup().get();
		// Drawing the screen places its bounding boxes.
		View screen = camera.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so the whole screen is drawn.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		return camera;
	}

	@Test
	public void autoCameraCapturesOnlyASingleFaceInsideTheBox() throws Exception {
		AutoFaceDetectionCamera camera = openAutoCamera(0);
		RearBoundingBox box = camera.rearBoundingBox;
		float centreX = (box.left + box.right) / 2, centreY = (box.top + box.bottom) / 2;

		// A 60-pixel face whose corner lies 40 pixels above and left of the box crosses the box
		// edge, so no picture is taken and the align toast appears.
		detect(camera, face(1, box.left - 40, box.top - 40, 60));
		assertFalse(camera.takingPicture);
		AppTestSupport.waitFor(() -> "Please align the face within the box and try again!".equals(ShadowToast.getTextOfLatestToast()));

		// Two faces are refused, one centred and one starting at the centre, even though the first
		// alone would pass.
		detect(camera, face(2, centreX - 30, centreY - 30, 60), face(3, centreX, centreY, 60));
		assertFalse(camera.takingPicture);
		AppTestSupport.waitFor(() -> "Multiple faces are not allowed on single frame for enrollment".equals(ShadowToast.getTextOfLatestToast()));

		// A top-left at the centre minus 30 with size 60 puts this face exactly on the box centre,
		// so a picture starts.
		detect(camera, face(4, centreX - 30, centreY - 30, 60));
		assertTrue(camera.takingPicture);
		// Nothing is stored until the JPEG callback runs, and the test calls that callback itself
		// with the prepared bytes.
		assertTrue(images().isEmpty());
		camera.myPictureCallback_JPG.onPictureTaken(PhoneCamera.jpeg);
		AppTestSupport.waitFor(() -> images().size() == 1 && app.preferences.contains(images().get(0).getName()));
		assertStoredWithChecksum(images().get(0));
	}

	@Test
	public void autoCameraEnrolmentReturnsHomeAfterTenImages() throws Exception {
		AutoFaceDetectionCamera camera = openAutoCamera(0);
		for (int i = 1; i <= 10; i++) {
			camera.myPictureCallback_JPG.onPictureTaken(PhoneCamera.jpeg);
			// Copied into an effectively final local for use in the lambdas.
			int stored = i;
			AppTestSupport.waitFor(() -> images().size() == stored);
			// Waits for the count to catch up, or for the screen to finish after the tenth image.
			AppTestSupport.waitFor(() -> camera.imageCount == stored || camera.isFinishing());
			assertEquals(i == 10, camera.isFinishing());
		}
		assertEquals(HomeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoCameraRegistrationAccept() throws Exception {
		AutoFaceDetectionCamera camera = openAutoCamera(2);
		// On this screen too, registration confirms through a dialog before storing.
		camera.myPictureCallback_JPG.onPictureTaken(PhoneCamera.jpeg);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.waitFor(() -> images().size() == 1 && app.preferences.contains(images().get(0).getName()));
		assertEquals("E20", app.preferences.getString("neha03", null));
		assertEquals(HomeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoCameraAsksForLocationBeforeTheCameraAndCanExplainFirst() {
		// The camera permission is denied, so the screen must ask; its first request is for fine
		// location.
		shadowOf((Application) app.context).denyPermissions(Manifest.permission.CAMERA);
		AutoFaceDetectionCamera camera = Robolectric.buildActivity(AutoFaceDetectionCamera.class,
				cameraIntent(AutoFaceDetectionCamera.class, 0)).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		// Granting both results of that request leads the screen to request the camera next.
		camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);

		// With a rationale due for location, a new screen shows a snackbar with the rationale text
		// once the main looper runs.
		shadowOf(app.context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		camera = Robolectric.buildActivity(AutoFaceDetectionCamera.class, cameraIntent(AutoFaceDetectionCamera.class, 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView rationale = camera.findViewById(android.support.design.R.id.snackbar_text);
		assertEquals(app.context.getString(R.string.permission_location_rationale), rationale.getText().toString());
	}

	/** The camera that play services' camera source of the screen holds open, or null. */
	private static Camera cameraOf(AutoFaceDetectionCamera screen) throws Exception {
		// Both fields are private, so reflection is used; the Camera field is found by its type,
		// not its name.
		Field source = AutoFaceDetectionCamera.class.getDeclaredField("mCameraSource");
		source.setAccessible(true);
		for (Field field : CameraSource.class.getDeclaredFields()) {
			if (field.getType() == Camera.class) {
				field.setAccessible(true);
				return (Camera) field.get(source.get(screen));
			}
		}
		return null;
	}

	@Test
	public void autoCameraLetsGoOfTheCameraWhilePaused() throws Exception {
		// Type 1 opens the same screen; its camera opens once the preview's surface is created
		// below.
		ActivityController<AutoFaceDetectionCamera> controller = Robolectric.buildActivity(AutoFaceDetectionCamera.class,
				cameraIntent(AutoFaceDetectionCamera.class, 1)).setup();
		// The preview's first child is the SurfaceView that CameraSourcePreview adds in its
		// constructor.
		surfaceCreated((SurfaceView) ((ViewGroup) controller.get().findViewById(R.id.preview)).getChildAt(0));
		Camera camera = cameraOf(controller.get());
		assertFalse(shadowOf(camera).isReleased());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		// Resuming opens a new Camera, so it is fetched again rather than reusing the released
		// one.
		controller.resume();
		assertFalse(shadowOf(cameraOf(controller.get())).isReleased());
	}

	@Test
	public void cameraScreensLetGoOfTheSensorAndLocationWhenClosed() {
		shadowOf((Application) app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.context.getSystemService(Context.LOCATION_SERVICE);
		// GPS off and network on, so a provider is available for the screens' location updates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		for (Class<? extends Activity> screen : Arrays.asList(Manualcamera.class, AutoFaceDetectionCamera.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, cameraIntent(screen, 0)).setup();
			SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
			assertFalse(screen.getName(), shadowOf(locations).getLocationUpdateListeners().isEmpty());
			assertFalse(screen.getName(), shadowOf(sensors).getListeners().isEmpty());
			// Runs the full shutdown path; both kinds of listener must be gone after destroy.
			controller.pause().stop().destroy();
			assertTrue(screen.getName(), shadowOf(locations).getLocationUpdateListeners().isEmpty());
			assertTrue(screen.getName(), shadowOf(sensors).getListeners().isEmpty());
		}
	}

	/** Takes two pictures on the manual camera, taps Upload images on Home and runs the service it starts. */
	private Notification uploadTwoImages() throws Exception {
		Manualcamera camera = openManualCamera(0);
		for (int i = 1; i <= 2; i++) {
			camera.findViewById(R.id.doublecamera_bt_captureimage).performClick();
			String saved = "Image saved:" + i + "/10";
			AppTestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
			// A second apart, as the image's name holds the time in seconds.
			Thread.sleep(1000);
		}
		// Also waits for the second image's checksum entry, so both images are complete before
		// uploading.
		AppTestSupport.waitFor(() -> images().size() == 2 && app.preferences.contains(images().get(1).getName()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The tap should start the service; Robolectric records the start instead of running it.
		AppTestSupport.drawer(home, R.id.settings_button_upload_images).performClick();
		assertEquals("Image uploading started...", ShadowToast.getTextOfLatestToast());
		Intent upload = shadowOf((Application) app.context).getNextStartedService();
		assertEquals(ManualUpdateService.class.getName(), upload.getComponent().getClassName());
		// Runs the service by hand with the recorded intent; startCommand starts its upload
		// thread.
		Robolectric.buildService(ManualUpdateService.class, upload).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 13 is the id under which ManualUpdateService posts its outcome.
		AppTestSupport.waitFor(() -> shadowOf(notifications).getNotification(13) != null);
		return shadowOf(notifications).getNotification(13);
	}

	@Test
	public void uploadImagesSendsThemToTheServerAndForgetsThem() throws Exception {
		Notification notification = uploadTwoImages();

		assertEquals("2 images uploaded", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(images().isEmpty());
		// The assertions show the server keeping the sent folder path under uploads/<user> and
		// naming each file by the descriptive name it was sent.
		List<File> uploaded = storedImages(app.data.resolve("uploads/manager1").toFile());
		assertEquals(2, uploaded.size());
		for (File image : uploaded) {
			assertEquals(md5(PhoneCamera.jpeg), md5(Files.readAllBytes(image.toPath())));
			assertTrue(image.getName().matches("\\d+_0\\.0_0\\.0_-?\\d+\\.jpg"));
			assertTrue(image.getPath(), image.getPath().contains("/uploads/manager1/Enroll/Greenfield/North/Alpha_2016-03-01 10-30-00dot0/"));
			assertEquals("ravi02_E18", image.getParentFile().getName());
		}
		for (String key : app.preferences.getAll().keySet()) {
			// No checksum key (a file name) or UUID key (36 hex and dash characters) remains,
			// since each uploaded image loses both.
			assertFalse(key, key.endsWith(".jpg") || key.matches("[0-9a-f-]{36}"));
		}
	}

	@Test
	public void refusedUploadKeepsTheImages() throws Exception {
		Path users = app.data.resolve("users.properties");
		// Replaces the user list, so the stored password is refused and each upload gets a non-200
		// reply.
		Files.write(users, "manager1=changed\n".getBytes());
		Notification notification = uploadTwoImages();

		// 0 of 2 falls short of the count, so the failure text is used, and the files and their
		// entries are kept.
		assertEquals("Image upload failed: 0 of 2 images uploaded", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, images().size());
		for (File image : images()) {
			assertStoredWithChecksum(image);
		}
	}

	@Test
	public void uploadImagesWithNothingToSendOrNoConnection() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.drawer(home, R.id.settings_button_upload_images).performClick();
		// With no images, the tap only shows a toast.
		assertEquals("No images to upload..!!", ShadowToast.getTextOfLatestToast());

		// With no active network, the tap shows the Internet error dialog instead of starting the
		// service.
		shadowOf((ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppTestSupport.drawer(home, R.id.settings_button_upload_images).performClick();
		assertEquals("Internet error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTvTitle)).getText().toString());
		assertEquals(null, shadowOf((Application) app.context).getNextStartedService());
	}

	private boolean uploadAlarmSet() {
		// 60000 ms is the one-minute interval of the upload alarm.
		return app.alarm(UpdateReceiver.class, 60000) != null;
	}

	@Test
	public void syncSwitchSetsAndCancelsTheUploadAlarmWhichStartsTheUpload() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The alarm is already set when Home opens; switching sync off stores false and cancels
		// it.
		assertTrue(uploadAlarmSet());
		AppTestSupport.drawer(home, R.id.button_sync_data).performClick();
		assertFalse(app.preferences.getBoolean("preferences_sync_option", true));
		assertFalse(uploadAlarmSet());

		// A boot broadcast sets the alarm again, even though sync is off at that moment.
		app.context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(uploadAlarmSet());
		AppTestSupport.drawer(home, R.id.button_sync_data).performClick();
		assertTrue(app.preferences.getBoolean("preferences_sync_option", false));
		assertTrue(uploadAlarmSet());

		// Firing the alarm makes UpdateReceiver start ManualUpdateService.
		app.alarm(UpdateReceiver.class, 60000).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ManualUpdateService.class.getName(), shadowOf((Application) app.context).getNextStartedService().getComponent().getClassName());
	}
}
