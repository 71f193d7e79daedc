/*
 * Passes the media button receiver's component to AudioManager.registerMediaButtonEventReceiver,
 * so the system sends media key presses to that receiver.
 */
package at.bravirel.remote.lockscreen;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the media buttons (MusicIntentReceiver) with the AudioManager.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
