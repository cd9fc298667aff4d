package misc.clock;

/**
 * The loaded sound's time in ms, as MainActivity sets it.
 */
public class PlaybackClock {
	public static int time;

	/**
	 * Static, so there is one value for the whole process, and the last set wins.
	 */
	public static void setTime ( int timeMs ){
		time = timeMs;
	}
}
