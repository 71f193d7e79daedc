/*
 * Renders one TrackItem as a list row. The constructor inflates content_item, caches its child
 * views and gives them the BoxControl typefaces. setItem then fills and styles those views for a
 * plain track or a folder, and loadAlbumCover later fetches the cover for rows that show one.
 * setItem must have stored a non-null track before loadAlbumCover runs, because loadAlbumCover
 * reads that track. The context is cast to BoxControl for fonts and the image loader, so it must
 * be a BoxControl.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;

public class ContentItemView extends LinearLayout{
	
	/**
	 * Static, so every instance shares it, and each constructor call replaces it with the context
	 * passed last.
	 */
	private static Context ctx;
	private static final String TAG = ContentItemView.class.getSimpleName();
	TrackItem track;
	public ImageView photo;
	private TextView title;
	private TextView album;
	private TextView trackTime;
	private LinearLayout photo_layout;
	public ImageView titleSpacer;

	public ContentItemView(Context context) {
		super(context);
		ctx = context;
		init();
	}

	private void init() {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes this LinearLayout the parent, which is why
		// findViewById below can reach the layout's children.
		vi.inflate(R.layout.content_item, this, true);
		
        this.titleSpacer = (ImageView) findViewById(R.id.titlespacer);
        this.photo = (ImageView) findViewById(R.id.avatar);
        this.title = (TextView) findViewById(R.id.title);
        this.album = (TextView) findViewById(R.id.album);
        this.trackTime = (TextView) findViewById(R.id.time);
        this.photo_layout = (LinearLayout) findViewById(R.id.avatar_layout);
        
        this.title.setTypeface(((BoxControl)ctx).Replica);
        this.album.setTypeface(((BoxControl)ctx).Replica);
        this.trackTime.setTypeface(((BoxControl)ctx).Replica);
	}

	/**
	 * A null track returns at once, leaving the row and the stored track as they were.
	 */
	public void setItem(final TrackItem track, boolean showDelete) {
		if(track == null)
			return;
		this.track = track;
		
		// Any exception stops the remaining steps and is only logged when AppSettings.LOGGING is
		// set, so the row can end up partly updated.
		try {
			
			this.title.setText(track.getTrackName());
			
			// An empty duration or artist hides its TextView with GONE, so it takes no space
			// instead of showing blank text.
			if(track.getTrackDuration().length() > 0){
				trackTime.setVisibility(View.VISIBLE);
				trackTime.setText(track.getTrackDuration());
			}else{
				trackTime.setVisibility(View.GONE);
			}
			
			if(track.getArtist().length() > 0){
				album.setVisibility(View.VISIBLE);
				album.setText(track.getArtist());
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
				// Only a placeholder is set here; the real image is fetched by loadAlbumCover.
				photo.setImageResource(R.drawable.albumart_s);
			}else
				photo_layout.setVisibility(View.GONE);
			
		} catch(Exception e) {
			if(AppSettings.LOGGING) Log.d(TAG, "setItemError: "+e.getMessage());
		}
	}
	
	/**
	 * Uses the same test as setItem, so only rows whose cover frame is visible request an image.
	 */
	public void loadAlbumCover(){
		if((track.album || (track.getPicURL() != null)) && track.folder)
			this.loadImage();
	}
	/**
	 * Passes the URL and the photo view to the shared image loader; without a URL it falls back to
	 * the placeholder.
	 */
	private void loadImage(){
		if(track.getPicURL() != null){
			if(AppSettings.LOGGING) Log.d(TAG, "loading Image: "+track.getPicURL());
			((BoxControl)ctx).imageLoader.DisplayImage(track.getPicURL(), photo, 26);
		}else{
			if(AppSettings.LOGGING) Log.d(TAG, "loading Image: null");
			photo.setImageResource(R.drawable.albumart_s);
		}
	}
}
