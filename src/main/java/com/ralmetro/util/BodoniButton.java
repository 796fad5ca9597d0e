/*
 * A Button that loads a TrueType font from the app's assets and applies it. Every constructor
 * calls init, so the font is set whether the button is built in code or inflated from layout XML.
 * If the asset cannot be loaded, the stack trace is printed and the default typeface remains.
 */
package com.ralmetro.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class BodoniButton extends Button {
	Typeface font;
	String font_Name = "bodoni-be-regular-small-caps-amp-oldstyle-figures.ttf";

	public BodoniButton(Context context) {
		super(context);
		init(context);
	}

	public BodoniButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BodoniButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					font_Name);
			setTypeface(font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
