package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The save's progress, as the engine last reported it.
 */
public class SaveProgressTask implements Runnable {
	private final MainActivity main;

	public SaveProgressTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// Reads the percent when it runs, so only the latest report is shown.
		if ( main.saveProgress != null ) main.saveProgress.setProgress ( main.saveProgressPercent );
	}
}
