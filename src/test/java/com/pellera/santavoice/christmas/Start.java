package com.pellera.santavoice.christmas;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the launcher's MainActivity, its engine, its screen in
 * target/screen.png, then its end. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start () throws Exception {
		// setup() makes the activity visible, so the decor view has a size.
		ActivityController<MainActivity> app = Robolectric.buildActivity ( MainActivity.class ).setup ();
		Thread.sleep ( 500 );
		// Runs the tasks posted to the main looper, including any posted during the sleep.
		shadowOf ( Looper.getMainLooper () ).idle ();
		View screen = app.get ().getWindow ().getDecorView ();
		// createBitmap throws on zero width or height.
		Bitmap shot = Bitmap.createBitmap ( screen.getWidth (), screen.getHeight (), Bitmap.Config.ARGB_8888 );
		screen.draw ( new android.graphics.Canvas ( shot ) );
		try ( FileOutputStream out = new FileOutputStream ( "target/screen.png" ) ){
			shot.compress ( Bitmap.CompressFormat.PNG, 100, out );
		}
		app.pause ().stop ().destroy ();
	}
}
