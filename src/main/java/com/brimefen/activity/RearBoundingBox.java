/*
 * Draws a green, 10-pixel outlined rectangle centred horizontally on the view and sized from the
 * canvas height, recomputing its bounds on every draw. Both an outer and an inner box are stored
 * in public fields each pass and printed to standard output, but only the outer box is drawn.
 */
package com.brimefen.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RearBoundingBox extends View {

	public float left, top, right, bottom;

	public float inner_left, inner_top, inner_right, inner_bottom;

	private Paint paint = new Paint();

	public RearBoundingBox(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The paint is reconfigured on each draw, so the shared Paint never carries state from
		// elsewhere.
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(10f);

		float canvasWidth = canvas.getWidth();

		float canvasHeight = canvas.getHeight();
		System.out.println("canvas width: " + canvasWidth);
		System.out.println("canvas height: " + canvasHeight);

		// For a 1920x1080 canvas, canvasHeight / 2.5 = 432, so left = 528, right = 1392 and
		// top = 108. Bottom = 540 + 348.4 = 888.4, because the 3.1 divisor makes the box shorter
		// below centre than above.
		left = canvasWidth / 2 - canvasHeight / 2.5f;

		top = canvasHeight / 2 - canvasHeight / 2.5f;

		right = canvasWidth / 2 + canvasHeight / 2.5f;

		bottom = canvasHeight / 2 + canvasHeight / 3.1f;

		System.out.println("box left: " + left);
		System.out.println("box top: " + top);
		System.out.println("box right: " + right);
		System.out.println("box bottom: " + bottom);

		// canvasHeight is a float, so dividing by the int 9 is float division. For a 1920x1080
		// canvas the half-size is 120, giving inner_left 840, inner_top 420, inner_right 1080 and
		// inner_bottom 660.
		inner_left = canvasWidth / 2 - canvasHeight / 9;
		inner_top = canvasHeight / 2 - canvasHeight / 9f;
		inner_right = canvasWidth / 2 + canvasHeight / 9;
		inner_bottom = canvasHeight / 2 + canvasHeight / 9;

		System.out.println("box inner_left: " + inner_left);
		System.out.println("box inner_top: " + inner_top);
		System.out.println("box inner_right: " + inner_right);
		System.out.println("box inner_bottom: " + inner_bottom);

		// Only the outer rectangle reaches the canvas.
		canvas.drawRect(left, top, right, bottom, paint);

	}
}
