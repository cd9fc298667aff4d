package lib.toolkit.voice.core;

import android.view.View;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The engine loaded the sound: it is ready to play, and the loading overlay goes.
 */
public class SoundLoadedTask implements Runnable {
	private final MainActivity main;

	public SoundLoadedTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// The loading overlay hides on success just as SoundLoadErrorTask hides it on failure.
		main.loadingOverlay.setVisibility ( View.INVISIBLE );
	}
}
