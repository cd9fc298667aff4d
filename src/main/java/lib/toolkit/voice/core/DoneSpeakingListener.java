package lib.toolkit.voice.core;

import android.content.DialogInterface;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The speak dialog's Done: stops the recording, even inside the record button's debounce.
 */
public class DoneSpeakingListener implements DialogInterface.OnClickListener {
	private final MainActivity main;

	public DoneSpeakingListener ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void onClick ( DialogInterface dialog, int which ){
		// Zeroing the last click time lets onClickRecord act even when Done follows Record within
		// its debounce.
		main.lastRecordClick = 0L;
		main.onClickRecord ( null );
	}
}
