/*
 * Wraps one RemoteControlClient built on the given PendingIntent and passes state, transport flags
 * and metadata on to it. setPlaybackState also records in the static playing flag whether the new
 * state is playing, and MusicIntentReceiver reads that flag. Metadata goes through editMetadata,
 * then chained putString and putBitmap calls, then apply.
 */
package at.bravirel.remote.lockscreen;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock screen's remote control client. The app's minimum API level (14) has
 * RemoteControlClient, so every call is handed on to it directly.
 */
public class RemoteControlClientCompat {

	/**
	 * Whether the last state set on the lock screen was playing; MusicIntentReceiver's play/pause
	 * key toggles from it.
	 */
	static boolean playing = false;

	/**
	 * Package-private so that RemoteControlHelper can register the wrapped client with the
	 * AudioManager.
	 */
	final RemoteControlClient client;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		client = new RemoteControlClient(pendingIntent);
	}

	public void setPlaybackState(int state) {
		// Any state other than PLAYSTATE_PLAYING, paused or stopped alike, sets playing to false.
		playing = state == RemoteControlClient.PLAYSTATE_PLAYING;
		client.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		client.setTransportControlFlags(transportControlFlags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		// startEmpty is passed on, so true drops the metadata already shown and false keeps what
		// was there.
		return new MetadataEditorCompat(client.editMetadata(startEmpty));
	}

	public class MetadataEditorCompat {

		private final RemoteControlClient.MetadataEditor editor;

		MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
			this.editor = editor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			editor.putString(key, value);
			// Returns this editor so that calls can be chained up to apply.
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			editor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			// Until apply runs, the values put here do not reach the lock screen.
			editor.apply();
		}
	}
}
