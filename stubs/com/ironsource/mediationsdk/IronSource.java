// Stand-in for ironSource's mediation SDK: there is no ad network here, so no interstitial is
// ever ready and every load is answered with onAdLoadFailed.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public class IronSource {
	public enum AD_UNIT { INTERSTITIAL }

	private static LevelPlayInterstitialListener listener;

	public static void setLevelPlayInterstitialListener ( LevelPlayInterstitialListener interstitialListener ){
		listener = interstitialListener;
	}
	/**
	 * Does nothing here; ironSource's init starts the SDK.
	 */
	public static void init ( Activity activity, String appKey, AD_UNIT... adUnits ){}
	public static boolean isInterstitialReady (){ return false; }
	public static void loadInterstitial (){
		if ( listener != null ) listener.onAdLoadFailed ( new IronSourceError ( 509, "No ads to show" ) );
	}
	public static void showInterstitial (){}
	public static void onPause ( Activity activity ){}
	public static void onResume ( Activity activity ){}
}
