package lib.toolkit.voice.core;

import android.content.Context;

/**
 * Where the app keeps its own files: the recording goes under context.getFilesDir().
 */
public class AppStorage {
	/**
	 * The context whose getFilesDir() holds the recording.
	 */
	public Context context;

	public AppStorage ( Context context ){
		this.context = context;
	}
}
