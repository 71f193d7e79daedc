/*
 * Shows the Tidal track list in a fast-scrolling, indexable list and forwards taps, long presses
 * and scroll positions to the TidalView it is given. Nothing is built in the constructors.
 * setTidalView inflates the layout, creates a ContentListAdapterTidal and attaches the listeners,
 * so it has to come first: every other method delegates to that adapter and would otherwise meet a
 * null reference. When scrolling moves the adapter's flinging flag is set, and when it stops it is
 * cleared and the attached rows load their album covers.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.ContentListAdapterTidal;
import at.bravirel.remote.items.TrackItem;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;

public class TrackListViewTidal extends LinearLayout{

	/**
	 * Stays null until setTidalView calls init. Every public list method reads it without a null
	 * check.
	 */
	ContentListAdapterTidal track_adapter;
	IndexableListView content;
	private Context context;
	
	/**
	 * The TidalView that receives list events. The same reference is also passed into the adapter.
	 */
	TidalView serverView;
	
	public TrackListViewTidal(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TrackListViewTidal(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Must run once before any other method. This is the only place init is invoked.
	 */
	public void setTidalView(TidalView serverView)
	{
		this.serverView = serverView;
		init();
	}
	
	public void clear()
	{
		track_adapter.clear();
	}
	
	public void setItems(ArrayList<TrackItem> TrackList)
	{
		track_adapter.setItems(TrackList);
	}
	public void addItems(ArrayList<TrackItem> TrackList)
	{
		track_adapter.addItems(TrackList);
	}
	
	public void ShowDelete()
	{
		track_adapter.ShowDelete();		
	}

	public void HideDelete()
	{
		track_adapter.HideDelete();		
	}	
	
	public int getCount()
	{
		return track_adapter.getCount();
	}
	
	public TrackItem getItem(int position)
	{
		return track_adapter.getItem(position);
	}
	
	private void init()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.list_view, this, true);
		
		content = (IndexableListView)findViewById(R.id.content_list);
		
		// Built with the same TidalView the listeners below forward to.
		track_adapter = new ContentListAdapterTidal(context,serverView);
	
		content.setAdapter(track_adapter);
		
		content.setFastScrollEnabled(true);
		content.setSelector(R.drawable.selector);
		
		content.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				serverView.OnItemClick(view, position, id);
			}
		});
		
		content.setLongClickable(true);
		// Returning true marks the long press as handled, so a plain item click is not also
		// delivered for it.
		content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	serverView.OnItemLongClick(view, position, id);
                
                return true;
            }
		});
		
		content.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)  {
				// Skips the callback while the list is empty, so TidalView.OnScroll is only called
				// with a positive total.
				if(totalItemCount > 0){
					serverView.OnScroll(firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState)  {
				if(AppSettings.LOGGING) Log.d("scrollState", "scrollstate: "+scrollState);
				// Any state but idle marks the adapter as flinging. Once idle, only the rows
				// currently attached load their album covers. Every child must be a
				// ContentItemView or the cast throws.
				if(scrollState == SCROLL_STATE_IDLE){
					track_adapter.flinging = false;
					int count = view.getChildCount();
					
			        for (int i = 0; i < count; i++) {
			        	ContentItemView convertView = (ContentItemView) view.getChildAt(i);
			        	convertView.loadAlbumCover();
			        }
				}
				else{
					track_adapter.flinging = true;
				}
			}
		});		
	}
}
