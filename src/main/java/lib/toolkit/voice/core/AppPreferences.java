package lib.toolkit.voice.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one instance for the process.
 */
public class AppPreferences {
	/**
	 * Set by the first AudioSelection; tests set it back to null to act as a new process.
	 */
	public static AppPreferences instance;

	public SharedPreferences prefs;

	public AppPreferences ( Context context ){
		prefs = context.getSharedPreferences ( "SantaVoice", Context.MODE_PRIVATE );
	}
}
