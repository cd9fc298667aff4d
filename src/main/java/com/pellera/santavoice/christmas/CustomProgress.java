/*
 * Draws a meter: a light gray ground, a bar filled from the left in proportion to percent, and the
 * figure centred over it. setPercent clamps the value and redraws. onDraw borrows the hosting
 * MainActivity's textPaint, so the view can draw only inside that activity.
 */
package com.pellera.santavoice.christmas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speak dialog's level bar: the input's level in percent, drawn with the activity's textPaint
 * for its figure.
 */
public class CustomProgress extends View {
	public int percent;

	private final Paint barPaint = new Paint ();

	public CustomProgress ( Context context, AttributeSet attrs ){
		super ( context, attrs );
		barPaint.setColor ( Color.rgb ( 200, 30, 30 ) );
	}

	public void setPercent ( int level ){
		// Clamps to 0..100, so 130 gives 100 and -7 gives 0.
		percent = Math.max ( 0, Math.min ( 100, level ) );
		invalidate ();
	}

	@Override
	protected void onDraw ( Canvas canvas ){
		canvas.drawColor ( Color.LTGRAY );
		// With a width of 300 and percent 40, the bar ends at x 120.
		canvas.drawRect ( 0, 0, getWidth () * percent / 100f, getHeight (), barPaint );
		Paint textPaint = ((MainActivity) getContext ()).textPaint;
		textPaint.setTextSize ( getHeight () / 2f );
		canvas.drawText ( percent + "%", getWidth () / 2f, getHeight () * 0.65f, textPaint );
	}
}
