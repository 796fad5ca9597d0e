package com.brimefen.activity;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera hands its JPEG callback no bytes, at once; a phone's hands it the picture later,
 * on the thread that opened the camera. This one posts the JPEG that the test set.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	static byte[] jpeg;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
		new Handler(Looper.getMainLooper()).post(() -> picture.onPictureTaken(jpeg, null));
	}
}
