/*
 * Registers the client wrapped in a RemoteControlClientCompat with the AudioManager, reading its
 * package-private client field.
 */
package at.bravirel.remote.lockscreen;

import android.media.AudioManager;

/**
 * Registers the lock screen's remote control client with the AudioManager.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.client);
	}
}
