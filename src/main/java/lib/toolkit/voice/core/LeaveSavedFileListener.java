/*
 * Dismisses the dialog whose button was clicked; the activity passed in is not kept, so the
 * listener holds no state.
 */
package lib.toolkit.voice.core;

import android.content.DialogInterface;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The saved dialog's Leave: closes it.
 */
public class LeaveSavedFileListener implements DialogInterface.OnClickListener {
	public LeaveSavedFileListener ( MainActivity main ){}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		dialog.dismiss ();
	}
}
