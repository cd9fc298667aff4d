package lib.toolkit.voice.core;

import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pellera.santavoice.christmas.MainActivity;
import com.pellera.santavoice.christmas.R;

/**
 * The saved dialog's Open: the saved file in an audio player.
 */
public class OpenSavedFileListener implements DialogInterface.OnClickListener {
	private final MainActivity main;

	public OpenSavedFileListener ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		Intent player = new Intent ( Intent.ACTION_VIEW );
		// Uri.fromFile needs a non-null savedFile here.
		player.setDataAndType ( Uri.fromFile ( main.savedFile ), "audio/*" );
		try {
			main.startActivity ( player );
		}catch ( final ActivityNotFoundException noPlayer ){
			Toast.makeText ( main, R.string.no_player, Toast.LENGTH_LONG ).show ();
		}
	}
}
