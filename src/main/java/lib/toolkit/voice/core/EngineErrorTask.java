/*
 * Shows the engine_error string in a long toast over the given activity, as a Runnable meant to
 * run on the UI thread.
 */
package lib.toolkit.voice.core;

import android.widget.Toast;

import com.pellera.santavoice.christmas.MainActivity;
import com.pellera.santavoice.christmas.R;

/**
 * The voice engine failed.
 */
public class EngineErrorTask implements Runnable {
	private final MainActivity main;

	public EngineErrorTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		Toast.makeText ( main, R.string.engine_error, Toast.LENGTH_LONG ).show ();
	}
}
