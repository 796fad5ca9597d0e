/*
 * A view that draws a green rectangle outline, 10 px wide, centred horizontally and sized from the
 * canvas height. On every draw it recomputes this inner box and a larger outer square, and stores
 * both in public fields that other code can read after the view has drawn.
 */
package com.brimefen.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FrontBoundingBox extends View {

    private Paint paint = new Paint();
    public   float left;
    public   float top;
	public   float right;
	public   float bottom;
    public float outer_left;
    public float outer_top;
    public float outer_right;
    public float outer_bottom;

    public FrontBoundingBox(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(10);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        System.out.println("canvas width: "+canvasWidth);
        System.out.println("canvas height: "+canvasHeight);

        // canvasWidth / 2 and canvasHeight / 2 are integer divisions. On a 1080x1920 canvas,
        // height / 2.5 is 768, giving left -228, top 192 and right 1308; bottom is 960 + 1920 /
        // 3.1, about 1579.35.
        left = canvasWidth / 2 - canvasHeight / 2.5f;
        top = canvasHeight / 2 - canvasHeight / 2.5f;
        right = canvasWidth / 2 + canvasHeight / 2.5f;
        bottom = canvasHeight / 2 + canvasHeight / 3.1f;
        System.out.println("box left: "+left);
        System.out.println("box top: "+top);
        System.out.println("box right: "+right);
        System.out.println("box bottom: "+bottom);
        // The outer square is canvasHeight on a side and spans the full height. On 1080x1920 it
        // runs from -420 to 1500 across; it is stored but never drawn.
        outer_left = canvasWidth / 2 - canvasHeight / 2;
        outer_top = 0;

        outer_right = canvasWidth / 2 + canvasHeight / 2;
        outer_bottom = canvasHeight;

        canvas.drawRect(left, top, right, bottom, paint);

    }

}
