/*
 * A transparent view that holds a set of Graphic items and draws them all under one lock.
 * setCameraInfo records the preview size and facing that each Graphic's helpers use to map preview
 * coordinates onto the view. Every change to the set or to the camera info asks for a redraw
 * through postInvalidate, which Android allows from any thread.
 */
package com.brimefen.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview, mapping preview coordinates to view coordinates, mirrored
 * for the front camera.
 */
public class GraphicOverlay extends View {
	private final Object mLock = new Object();
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mFacing = CameraSource.CAMERA_FACING_BACK;
	/**
	 * A HashSet, so adding the same graphic twice keeps one copy, and the drawing order is not
	 * fixed.
	 */
	private final Set<Graphic> mGraphics = new HashSet<>();

	/**
	 * One item drawn on the overlay, in preview coordinates.
	 */
	public static abstract class Graphic {
		private final GraphicOverlay mOverlay;

		public Graphic(GraphicOverlay overlay) {
			mOverlay = overlay;
		}

		public abstract void draw(Canvas canvas);

		public float scaleX(float horizontal) {
			// A zero preview width, as before setCameraInfo, leaves values unscaled; otherwise 100
			// in a 640-wide preview on a 1280-wide view becomes 200.
			return mOverlay.mPreviewWidth == 0 ? horizontal : horizontal * mOverlay.getWidth() / mOverlay.mPreviewWidth;
		}

		public float scaleY(float vertical) {
			return mOverlay.mPreviewHeight == 0 ? vertical : vertical * mOverlay.getHeight() / mOverlay.mPreviewHeight;
		}

		public float translateX(float x) {
			// For the front camera the result is mirrored: the 200 above becomes 1280 - 200 =
			// 1080.
			return mOverlay.mFacing == CameraSource.CAMERA_FACING_FRONT ? mOverlay.getWidth() - scaleX(x) : scaleX(x);
		}

		public float translateY(float y) {
			return scaleY(y);
		}

		public void postInvalidate() {
			mOverlay.postInvalidate();
		}
	}

	public GraphicOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		synchronized (mLock) {
			mGraphics.clear();
		}
		postInvalidate();
	}

	public void add(Graphic graphic) {
		synchronized (mLock) {
			mGraphics.add(graphic);
		}
		postInvalidate();
	}

	public void remove(Graphic graphic) {
		synchronized (mLock) {
			mGraphics.remove(graphic);
		}
		postInvalidate();
	}

	public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
		synchronized (mLock) {
			mPreviewWidth = previewWidth;
			mPreviewHeight = previewHeight;
			mFacing = facing;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (mLock) {
			for (Graphic graphic : mGraphics) {
				graphic.draw(canvas);
			}
		}
	}
}
