package lib.toolkit.voice.core;

import android.content.DialogInterface;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The rating dialog's Later: closes it; the prompt's time is already stored.
 */
public class RateLaterListener implements DialogInterface.OnClickListener {
	public RateLaterListener ( MainActivity main ){}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		// Writes nothing, so only the hour-apart rule keeps the prompt away.
		dialog.dismiss ();
	}
}
