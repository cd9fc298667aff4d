package lib.toolkit.voice.core;

import android.view.View;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * A save was cancelled: the processing overlay and the progress dialog go.
 */
public class SaveCancelledTask implements Runnable {
	private final MainActivity main;

	public SaveCancelledTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		main.loadingOverlay.setVisibility ( View.INVISIBLE );
		// The dialog may never have been made or may already be closed, hence both checks.
		if ( main.saveProgress != null && main.saveProgress.isShowing () ) main.saveProgress.dismiss ();
	}
}
