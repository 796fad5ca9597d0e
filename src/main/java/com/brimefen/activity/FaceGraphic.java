/*
 * Keeps the latest detected face. When the overlay draws, it outlines that face in yellow and
 * writes its id just above the box's top-left corner, mapping detector coordinates through the
 * overlay's scale and mirror helpers.
 */
package com.brimefen.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

/**
 * Draws the tracked face's box and id on the overlay.
 */
class FaceGraphic extends GraphicOverlay.Graphic {
	private final Paint mBoxPaint = new Paint();
	private final Paint mIdPaint = new Paint();
	/**
	 * Volatile, and read once into a local in draw, so a single draw works from one face even if
	 * updateFace runs on another thread.
	 */
	private volatile Face mFace;
	private int mFaceId;

	FaceGraphic(GraphicOverlay overlay) {
		super(overlay);
		mBoxPaint.setColor(Color.YELLOW);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		mBoxPaint.setStrokeWidth(5f);
		mIdPaint.setColor(Color.YELLOW);
		mIdPaint.setTextSize(40f);
	}

	void setId(int id) {
		mFaceId = id;
	}

	void updateFace(Face face) {
		mFace = face;
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		Face face = mFace;
		if (face == null) {
			return;
		}
		// The face position is its top-left corner, so half the size is added to get the centre
		// before translating; this keeps a mirrored box over the face.
		float x = translateX(face.getPosition().x + face.getWidth() / 2);
		float y = translateY(face.getPosition().y + face.getHeight() / 2);
		float xOffset = scaleX(face.getWidth() / 2.0f);
		float yOffset = scaleY(face.getHeight() / 2.0f);
		canvas.drawRect(x - xOffset, y - yOffset, x + xOffset, y + yOffset, mBoxPaint);
		canvas.drawText("id: " + mFaceId, x - xOffset, y - yOffset - 10, mIdPaint);
	}
}
