/*
 * Sends the saved file through the system chooser, as an ACTION_SEND of type audio/wav with the
 * file URI in EXTRA_STREAM. The dialog and button arguments are unused, so SaveCompletedTask can
 * call it with null.
 */
package lib.toolkit.voice.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pellera.santavoice.christmas.MainActivity;
import com.pellera.santavoice.christmas.R;

/**
 * The saved dialog's Share, and Share itself after its save: sends the saved file.
 */
public class ShareSavedFileListener implements DialogInterface.OnClickListener {
	private final MainActivity main;

	public ShareSavedFileListener ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		Intent share = new Intent ( Intent.ACTION_SEND );
		share.setType ( "audio/wav" );
		share.putExtra ( Intent.EXTRA_STREAM, Uri.fromFile ( main.savedFile ) );
		main.startActivity ( Intent.createChooser ( share, main.getString ( R.string.save_file_share ) ) );
	}
}
