package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * Time for an ad after a playback.
 */
public class ShowInterstitialTask implements Runnable {
	private final MainActivity main;

	public ShowInterstitialTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// The choice of ad, if any, is made by MainActivity.
		main.showIntersitialAd ();
	}
}
