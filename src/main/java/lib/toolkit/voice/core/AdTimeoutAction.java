package lib.toolkit.voice.core;

import com.ironsource.mediationsdk.IronSource;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The ad's wait is over: the interstitial shows when one is ready, else the house ad or
 * nothing.
 */
public class AdTimeoutAction implements Runnable {
	private final MainActivity main;

	public AdTimeoutAction ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// The interstitial comes first; showFallbackAd is static, so it is handed the activity.
		if ( IronSource.isInterstitialReady () ) IronSource.showInterstitial ();
		else MainActivity.showFallbackAd ( main );
	}
}
