/*
 * Holds the track rows of a list and builds one ContentItemView per row, reusing a row the list
 * hands back. setItems, addItems and clear change the backing list and then call
 * notifyDataSetChanged so the list redraws. The flinging and showDelete flags are read on every
 * getView, so a change to either shows at the next bind; ShowDelete and HideDelete also rebind
 * every row at once.
 */
package at.bravirel.remote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.ContentItemView;

import java.util.ArrayList;

/**
 * List adapter for the library's track rows. While flinging is true, rows are bound without
 * loading album covers.
 */
public class ContentListAdapter extends BaseAdapter {

	/**
	 * Set by the scrolling owner. A cover loads only on a later getView call made while this is
	 * false.
	 */
	public boolean flinging = false;
	/**
	 * Passed to every row's setItem; only ShowDelete and HideDelete change it, and both rebind all
	 * rows.
	 */
	boolean showDelete = false;

	/** Remember our context so we can use it when constructing views. */
	private Context context;

	private ArrayList<TrackItem> listItems;

	/**
	 * owner is the view whose list this is (ServerView, or TidalView for the subclass).
	 */
	public ContentListAdapter(Context context, View owner) {
		this.context = context;
		// Starts empty, so getCount is 0 until setItems or addItems gives it rows.
		this.listItems = new ArrayList<TrackItem>();
	}

	public ArrayList<TrackItem> getAllItems() {
		return listItems;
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
		// Appends to whichever list the adapter holds now, which after setItems is the caller's
		// own list.
		this.listItems.addAll(listItems);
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
	 * @return the track at that position, or null if out of range
	 **/
	public TrackItem getItem(int position) {
		if(position < listItems.size()) {
			return this.listItems.get(position);
		}
		return null;
	}

	/**
	 * Cover images will only be loaded when scrolling stops.
	 **/
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemView feed;
		if (convertView == null) {
			feed = new ContentItemView(context);
		} else {
			// A recycled row still shows its last item; setItem below rebinds it to this position.
			feed = (ContentItemView) convertView;
		}

		if(listItems.size()>position) {
			feed.setItem(listItems.get(position), showDelete);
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
