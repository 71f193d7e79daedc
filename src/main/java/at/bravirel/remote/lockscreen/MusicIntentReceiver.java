/*
 * Turns a media key press into one of five commands, play, pause, next, prev, or a play/pause
 * toggle, and sends it as a broadcast whose action ends with that command. Any other intent, event
 * or key is dropped.
 */
package at.bravirel.remote.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (ACTION_MEDIA_BUTTON) of a headset or the lock screen and sends
 * them on as the at.boxcontrol.widget.action.* broadcasts that BoxControl handles. The play/pause
 * key and the headset hook toggle from the state the lock screen shows.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the first key-down goes on, so one press sends one command; the key-up and
		// auto-repeated downs are ignored.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0)
			return;

		String command;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			command = "play";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			command = "pause";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
			// For example, with the lock screen last set to PLAYSTATE_PLAYING, playing is true and
			// the hook key sends the pause action.
			command = RemoteControlClientCompat.playing ? "pause" : "play";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = "next";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = "prev";
			break;
		default:
			// Any other key, such as volume, sends nothing.
			return;
		}
		context.sendBroadcast(new Intent("at.boxcontrol.widget.action." + command));
	}
}
