/*
 * Returns a file URI's path directly. For a content URI it asks the content resolver for the first
 * row's DATA column. Any other scheme, a null or empty cursor, or a query that throws gives null.
 */
package lib.toolkit.voice.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a file: or content: URI, or null when there is none.
 */
public class UriPathResolver {
	private final Context context;

	public UriPathResolver ( Context context ){
		this.context = context;
	}

	public String getPath ( Uri uri ){
		if ( "file".equals ( uri.getScheme () ) )
			return uri.getPath ();
		if ( !"content".equals ( uri.getScheme () ) )
			return null;
		String[] projection = { MediaStore.MediaColumns.DATA };
		// try-with-resources closes the cursor on every path out, the early return included.
		try ( Cursor cursor = context.getContentResolver ().query ( uri, projection, null, null, null ) ){
			if ( cursor != null && cursor.moveToFirst () )
				return cursor.getString ( cursor.getColumnIndexOrThrow ( MediaStore.MediaColumns.DATA ) );
		}catch ( final RuntimeException unreadable ){}
		return null;
	}
}
