// Stand-in for FMOD's Java side. The voice engine here is libsanta on libsox, which needs no
// Java-side audio set-up.
package org.fmod;

import android.content.Context;

public class FMOD {
	public static void init ( Context context ){}
	public static void close (){}
}
