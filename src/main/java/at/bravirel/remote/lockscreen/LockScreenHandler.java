package at.bravirel.remote.lockscreen;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.util.Log;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;

/**
 * Tracks our audio focus state and drives the lock screen controls through a
 * RemoteControlClientCompat.
 */
public class LockScreenHandler {

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	/**
	 * 
	 * the media buttons
	 * 
	 */
	ComponentName mMediaButtonReceiverComponent;

	RemoteControlClientCompat mRemoteControlClientCompat;


	/**
	 * Represents the state of audio focus. 
	 */
	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
		Focused           // we have full audio focus
	}

	Context context;
	AudioManager  mAudioManager;

	public LockScreenHandler(Context context) {

		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	}

	public void init(){

		// component that receives the media button events
		mMediaButtonReceiverComponent = new ComponentName(context, MusicIntentReceiver.class);
		// register the media button receiver
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(
				mAudioManager, mMediaButtonReceiverComponent); 

		// The client is created and registered only once. Later calls reuse it and only register
		// the media button receiver again.
		if (mRemoteControlClientCompat == null) {

			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
			mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0));
			RemoteControlHelper.registerRemoteControlClient(mAudioManager,mRemoteControlClientCompat);

		}
		// Every init marks the lock screen as playing and asks for audio focus.
		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		mRemoteControlClientCompat.setTransportControlFlags(
				RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
				RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
				RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

		tryToGetAudioFocus();
	}

	public void setplaying(){

		// init must have run first, because the client stays null until then.
		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

	}

	public void setpaused(){

		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

	}

	/** 
	 * Called when we no longer need to play media. At this point, we release
	 * the Audio Focus. 
	 */
	void giveUpAudioFocus() {
		// The state falls back only when the abandon request is granted. Otherwise it stays
		// Focused.
		if (mAudioFocus == AudioFocus.Focused && abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	/** 
	 * Called when we are about to start playing music. At this point, we need
	 * to make sure we have Audio Focus. 
	 */
	void tryToGetAudioFocus() {
		// A denied request leaves the state as it was, so the next call asks again.
		if (mAudioFocus != AudioFocus.Focused && requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	public boolean requestFocus(){

		// The context must be a BoxControl, since it is passed as the focus change listener. Any
		// other context fails the cast.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAudioManager.requestAudioFocus((BoxControl)context, 
						AudioManager.STREAM_MUSIC, 
						AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAudioManager.abandonAudioFocus((BoxControl)context);
	}

	public void displayOnLock(String Title, Bitmap albumArt,String Interpret, String Album) {

		// Lazy setup, which also sets the playing state and requests focus.
		if(mRemoteControlClientCompat == null){
			init();	
		}

		try {


			// Artwork is sent only when the bitmap is usable. editMetadata(true) starts from
			// empty, so old artwork disappears when none is given.
			if(albumArt != null && !albumArt.isRecycled() )
			{ 
				mRemoteControlClientCompat.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, Interpret)
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, Album)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, Title)
				.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt)
				.apply();
				
			}
			else {
				mRemoteControlClientCompat.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, Interpret)
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, Album)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, Title)
				.apply();

			}

		} catch (Exception ex) {

			// Any failure while updating metadata is swallowed and only logged when logging is on.
			if(AppSettings.LOGGING)
			{
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());

			}
		}
	}

	public void setControlClientPLaying(boolean playing) {

		// Does nothing before init.
		if(mRemoteControlClientCompat != null){

			// Update lock screen
			if(playing )
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			else
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);


		}
	}

	public void onGainedAudioFocus() {

		mAudioFocus = AudioFocus.Focused;
	}

	public void onLostAudioFocus(boolean canDuck) {

		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

	}

	public void onDestroy() {

		giveUpAudioFocus();
		// What init registered is released with the screen.
		if (mRemoteControlClientCompat != null) {
			mAudioManager.unregisterRemoteControlClient(mRemoteControlClientCompat.client);
			mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
		}

	}

	public void onAudioFocusChange(int focusChange) {

		// Both permanent and transient loss without ducking map to NoFocusNoDuck. Other codes are
		// ignored. This only records the state and does not change playback.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			
		  	onGainedAudioFocus();
			
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			 onLostAudioFocus(false);
				        
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Lost focus for a short time, ducking not allowed
		    onLostAudioFocus(false);
			
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Lost focus for a short time, but it's ok to keep playing
			// at an attenuated level
			onLostAudioFocus(true);
			
			break;
		}

	}

}
