package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The save is complete: the file is shared at once when Share asked for it, else the saved
 * dialog names it.
 */
public class SaveCompletedTask implements Runnable {
	private final MainActivity main;

	public SaveCompletedTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		// Closed first in both branches, so the progress dialog never stays under the chooser or
		// the saved dialog.
		if ( main.saveProgress != null && main.saveProgress.isShowing () ) main.saveProgress.dismiss ();
		if ( main.shareAfterSave ){
			// Share's handler ignores its arguments, so null and 0 are enough.
			new ShareSavedFileListener ( main ).onClick ( null, 0 );
		}else {
			// the saved dialog is made anew, so that it names this save's file
			main.removeDialog ( MainActivity.dialogSaved );
			main.showDialog ( MainActivity.dialogSaved );
		}
	}
}
