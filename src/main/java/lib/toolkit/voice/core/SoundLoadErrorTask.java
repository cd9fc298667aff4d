package lib.toolkit.voice.core;

import android.view.View;
import android.widget.Toast;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The engine could not load the sound: its error is shown and the former sound comes back.
 */
public class SoundLoadErrorTask implements Runnable {
	private final MainActivity main;
	private final int          errorCode;

	public SoundLoadErrorTask ( MainActivity main, int errorCode ){
		this.main      = main;
		this.errorCode = errorCode;
	}

	@Override
	public void run (){
		// The overlay goes on failure as on success.
		main.loadingOverlay.setVisibility ( View.INVISIBLE );
		// fmodErrorMessage turns the engine's code into text; code 18 gives "File not found."
		Toast.makeText ( main, MainActivity.fmodErrorMessage ( errorCode ), Toast.LENGTH_LONG ).show ();
		main.revertAudioSource ();
	}
}
