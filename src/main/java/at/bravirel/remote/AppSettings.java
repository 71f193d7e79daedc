package at.bravirel.remote;

/**
 * LOGGING enables debug logs, the changelog dialog at startup and the BETA version label in
 * BoxControl.
 */
public class AppSettings  { 
	
	/**
	 * Public settings for the app
	 */
	
	public static boolean LOGGING = false;
	public static boolean setUp = false;
	
	public static int irPressTimeout = 300;
}
