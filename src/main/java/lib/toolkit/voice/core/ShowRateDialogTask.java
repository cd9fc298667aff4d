/*
 * Shows the activity's managed rating dialog by its dialogRate id; like the other tasks, it runs
 * on the UI thread.
 */
package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * Asks for a rating.
 */
public class ShowRateDialogTask implements Runnable {
	private final MainActivity main;

	public ShowRateDialogTask ( MainActivity main ){
		this.main = main;
	}

	@Override
	public void run (){
		main.showDialog ( MainActivity.dialogRate );
	}
}
