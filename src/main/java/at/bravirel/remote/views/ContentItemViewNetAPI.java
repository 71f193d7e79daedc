/*
 * Renders one TrackItem as a list row for the network interface. The constructor inflates
 * content_item_netapi, caches its views, including the playing and delete icons, and applies the
 * BoxControl fonts. setItem decodes HTML in the title and artist and styles the row for a track,
 * folder or album. It also swaps the background according to the track's selected flag.
 * loadAlbumCover or loadImage can only run after setItem has stored a non-null track. The context
 * must be a BoxControl for the casts to succeed.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;

public class ContentItemViewNetAPI extends LinearLayout{
	
	/**
	 * Static, so all instances share it, and each new view overwrites it with its own context.
	 */
	private static Context ctx;
	private static final String TAG = ContentItemViewNetAPI.class.getSimpleName();
	TrackItem track;
	public ImageView photo, playing;
	private TextView title;
	private TextView album;
	RelativeLayout main_layout;
	private TextView trackTime;
	private LinearLayout photo_layout;
	public ImageView titleSpacer;
	private ImageView delete_image;
	boolean deleteVisible = false;

	public ContentItemViewNetAPI(Context context) {
		super(context);
		ctx = context;
		init();
	}

	private void init() {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true this view becomes the parent, so the findViewById calls below
		// search the inflated children.
		vi.inflate(R.layout.content_item_netapi, this, true);
		
		this.main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        this.titleSpacer = (ImageView) findViewById(R.id.titlespacer);
        this.photo = (ImageView) findViewById(R.id.avatar);
        this.title = (TextView) findViewById(R.id.title);
        this.album = (TextView) findViewById(R.id.album);
        this.playing = (ImageView) findViewById(R.id.playingicon);
        this.trackTime = (TextView) findViewById(R.id.time);
        this.photo_layout = (LinearLayout) findViewById(R.id.avatar_layout);
        this.delete_image = (ImageView) findViewById(R.id.delete_icon);
        
        this.title.setTypeface(((BoxControl)ctx).Replica);
        this.album.setTypeface(((BoxControl)ctx).Replica);
        this.trackTime.setTypeface(((BoxControl)ctx).Replica);
	}

	/**
	 * Only makes the delete icon visible; setItem does not change that icon's visibility.
	 */
	public void showDelete(){
		delete_image.setVisibility(View.VISIBLE);
	}
	/**
	 * A null track leaves the row and the stored track unchanged.
	 */
	public void setItem(TrackItem track) {
		if(track == null)
			return;
		this.track = track;
		
		try {
			
			// Html.fromHtml turns markup and entities in the name into styled text instead of
			// showing them literally.
			this.title.setText(Html.fromHtml(track.getTrackName()));
			
			// Empty duration or artist strings hide the matching TextView with GONE so no blank
			// line remains.
			if(track.getTrackDuration().length() > 0){
				trackTime.setVisibility(View.VISIBLE);
				trackTime.setText(track.getTrackDuration());
			}else{
				trackTime.setVisibility(View.GONE);
			}
			
			if(track.getArtist().length() > 0){
				album.setVisibility(View.VISIBLE);
				album.setText(Html.fromHtml(track.getArtist()));
			}else{
				album.setVisibility(View.GONE);
			}
			
			// Folder or not
			if(!track.folder){
				title.setTextSize(18);
				title.setTypeface(((BoxControl)ctx).ReplicaBold);
				titleSpacer.setVisibility(View.GONE);
			}else{
				title.setTextSize(27);
				title.setTypeface(((BoxControl)ctx).Replica);
				titleSpacer.setVisibility(View.VISIBLE);
			}
			
			//Album Cover settings
			if((track.album || (track.getPicURL() != null)) && track.folder){
				title.setTextSize(18);
				title.setTypeface(((BoxControl)ctx).ReplicaBold);
				titleSpacer.setVisibility(View.GONE);
				photo_layout.setVisibility(View.VISIBLE);
				photo.setImageResource(R.drawable.albumart_s);
			}else
				photo_layout.setVisibility(View.GONE);
			
			// The selected flag picks between two background drawables, so a reused row loses a
			// highlight left over from a previous track.
			if(track.selected)
				this.main_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selected_selector));
			else
				this.main_layout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector));
			
		} catch(Exception e) {
			// Any failure skips the remaining steps and is logged only when AppSettings.LOGGING is
			// set.
			if(AppSettings.LOGGING) Log.d(TAG, "setItemError: "+e.getMessage());
		}
	}
	
	/**
	 * Repeats the cover test from setItem, so images are requested only for rows that show the
	 * cover frame.
	 */
	public void loadAlbumCover(){
		if((track.album || (track.getPicURL() != null)) && track.folder)
			loadImage();
	}
	/**
	 * Public here, so callers can reload the image directly; a missing URL shows the albumart_s
	 * placeholder.
	 */
	public void loadImage(){
		if(track.getPicURL() != null){
			((BoxControl)ctx).imageLoader.DisplayImage(track.getPicURL(), photo, 32);
		}else{
			photo.setImageResource(R.drawable.albumart_s);
		}
	}
}
