package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The playback ended: the play/pause button shows play again.
 */
public class PlaybackStoppedTask implements Runnable {
	private final MainActivity main;

	public PlaybackStoppedTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// Changes a view, so this must run on the UI thread.
		main.playPauseButton.setImageResource ( android.R.drawable.ic_media_play );
	}
}
