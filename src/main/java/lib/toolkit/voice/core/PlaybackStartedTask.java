package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The engine started a playback: the play/pause button shows pause.
 */
public class PlaybackStartedTask implements Runnable {
	private final MainActivity main;

	public PlaybackStartedTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// Changes a view, so this must run on the UI thread.
		main.playPauseButton.setImageResource ( android.R.drawable.ic_media_pause );
	}
}
