/*
 * Marks the app as rated in the settings, then tries the store app's market: URI for this package.
 * If no activity handles that, it opens the same page on the store's website.
 */
package lib.toolkit.voice.core;

import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The rating dialog's Rate now: never asks again, and opens the app's store page, else its
 * web page.
 */
public class RateNowListener implements DialogInterface.OnClickListener {
	private final MainActivity main;

	public RateNowListener ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		// Committed before either intent, so the flag is stored whatever the intents do, and the
		// rating prompt's rules see it from then on.
		main.settings.prefs.edit ().putBoolean ( "SantaVoice.wasRated", true ).commit ();
		try {
			main.startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=" + main.getPackageName () ) ) );
		}catch ( final ActivityNotFoundException noStore ){
			main.startActivity ( new Intent ( Intent.ACTION_VIEW, Uri.parse ( "https://play.google.com/store/apps/details?id=" + main.getPackageName () ) ) );
		}
	}
}
