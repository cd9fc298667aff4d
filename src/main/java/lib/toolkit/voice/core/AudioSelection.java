package lib.toolkit.voice.core;

import com.pellera.santavoice.christmas.MainActivity;

/**
 * The sound the engine works on, the one before it for a revert, and the last one kept for the
 * next start.
 */
public class AudioSelection {
	public String         currentPath, previousPath;
	public AppPreferences preferences;

	public AudioSelection ( MainActivity main ){
		// Made from the application context, so the stored settings outlive this activity.
		if ( AppPreferences.instance == null )
			AppPreferences.instance = new AppPreferences ( main.getApplicationContext () );
		preferences = AppPreferences.instance;
	}

	public void setPath ( String path ){
		// The old path is kept so that a failed load can go back to it.
		previousPath = currentPath;
		currentPath  = path;
	}

	public void saveLastPath (){
		preferences.prefs.edit ().putString ( "SantaVoice.lastAudioPath", currentPath ).commit ();
	}
}
