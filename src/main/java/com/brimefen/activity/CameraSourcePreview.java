/*
 * Starts a play services CameraSource only when two things hold: start has been called, and the
 * child SurfaceView's surface has been created. Whichever of the two happens second triggers
 * startCamera. The two flags, the stored source and the overlay are the state these paths share.
 * startCamera reports the preview size and facing to the overlay and then empties it. stop halts
 * the source but keeps it for a later start, while release frees the source and drops the
 * reference.
 */
package com.brimefen.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Holds the preview surface and starts the camera source on it once the surface exists, telling
 * the overlay the preview's size and facing.
 */
public class CameraSourcePreview extends ViewGroup {
	private static final String TAG = "CameraSourcePreview";

	private final SurfaceView mSurfaceView;
	/**
	 * Set by start and cleared only after startCamera succeeds, so a surface created later still
	 * sees that a start is pending.
	 */
	private boolean mStartRequested;
	private boolean mSurfaceAvailable;
	private CameraSource mCameraSource;
	private GraphicOverlay mOverlay;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceAvailable = true;
				startIfReady();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceAvailable = false;
			}
		});
		// The surface view is the only child, and onLayout stretches it over the whole preview.
		addView(mSurfaceView);
	}

	public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
		mCameraSource = cameraSource;
		mOverlay = overlay;
		mStartRequested = true;
		if (mSurfaceAvailable) {
			startCamera();
		}
	}

	public void stop() {
		if (mCameraSource != null) {
			mCameraSource.stop();
		}
	}

	public void release() {
		if (mCameraSource != null) {
			mCameraSource.release();
			mCameraSource = null;
		}
	}

	private void startIfReady() {
		try {
			if (mStartRequested && mCameraSource != null) {
				startCamera();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not start camera source.", e);
		}
	}

	private void startCamera() throws IOException {
		mCameraSource.start(mSurfaceView.getHolder());
		Size size = mCameraSource.getPreviewSize();
		// The overlay is told only when a size is known; otherwise it keeps its earlier scaling.
		if (mOverlay != null && size != null) {
			mOverlay.setCameraInfo(size.getWidth(), size.getHeight(), mCameraSource.getCameraFacing());
			mOverlay.clear();
		}
		mStartRequested = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}
