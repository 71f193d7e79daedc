package at.bravirel.remote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.ContentItemViewNetAPI;
import at.bravirel.remote.views.ServerViewNetAPI;

import java.util.ArrayList;

/**
 * List adapter for track rows. While flinging is true, rows are bound without loading album
 * covers.
 */
public class ContentListAdapterNetAPI extends BaseAdapter {

	ServerViewNetAPI serverView;

	boolean search = false;
	/**
	 * Set by the scrolling owner. A cover loads only on a later getView call made while this is
	 * false.
	 */
	public boolean flinging = false;
	boolean showDelete = false;

	public ArrayList<TrackItem> getAllItems() {
		return listItems;
	}

	/** Remember our context so we can use it when constructing views. */
	private Context context;

	private ArrayList<TrackItem> listItems;

	public ContentListAdapterNetAPI(Context context,ServerViewNetAPI serverView) {
		this.context = context;
		this.serverView = serverView;
		this.listItems =new ArrayList<TrackItem>();
	}

	public void clear() {
		listItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list change the rows
	 * shown.
	 */
	public void setItems(ArrayList<TrackItem> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<TrackItem> listItems) {
		this.listItems.addAll(listItems);
		this.notifyDataSetChanged();
	}

	/**
	 * Adds only when no existing track has an equal name. A duplicate is dropped without
	 * notifying.
	 */
	public void addItem(TrackItem listItem) {
		for(TrackItem item : listItems) {
			if(item.getTrackName().equals(listItem.getTrackName())) {
				return;
			}
		}

		this.listItems.add(listItem);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Use the array index as a unique id.
	 **/
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param position Our position within the list
	 * @return the track at that position, or null if out of range
	 **/
	public TrackItem getItem(int position) {
		// A position past the end yields null instead of throwing. A negative position still
		// reaches get.
		if(position < listItems.size()) {
			return this.listItems.get(position);
		}
		return null;
	}

	/**
	 * Build the view for each row as we scroll down or up the list.
	 * Cover images will only be loaded when scrolling stops
	 *
	 * @param position Our position within the list
	 * @param convertView The View to recycle, if not null
	 **/
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemViewNetAPI feed;
		if (convertView == null) {
			feed = new ContentItemViewNetAPI(context);
		} else {
			// A recycled row is assumed to be a ContentItemViewNetAPI built by this adapter.
			feed = (ContentItemViewNetAPI) convertView;
		}

		// If the position is out of range, the recycled view keeps its old item.
		if(listItems.size()>position) {
			feed.setItem(listItems.get(position));
		}

		if(!flinging) {
			feed.loadAlbumCover();
		}

		return feed;
	}

	public void ShowDelete() {
		showDelete = true;
		notifyDataSetChanged();
	}

	public void HideDelete() {
		showDelete = false;
		notifyDataSetChanged();
	}
}
