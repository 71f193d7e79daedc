/*
 * Holds ListItem rows for a list of remotes and builds a new RemoteItemView from the BoxControl
 * for each position instead of recycling convertView. Lock and selection state live on the items
 * themselves. setLocked, setChecked and unselectAllViews change that state and then notify the
 * list so visible rows are rebuilt. The showDelete flag set by ShowDelete and HideDelete is
 * applied to every row built after the change.
 */
package at.bravirel.remote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.views.settings.RemoteItemView;

import java.util.ArrayList;

public class RemotesListAdapter extends BaseAdapter {

	boolean search = false;
	boolean showDelete = false;

	BoxControl main;

	private ArrayList<ListItem> listItems;

	public RemotesListAdapter(BoxControl main) {
		this.main = main;
		this.listItems =new ArrayList<ListItem>();
	}

	/**
	 * Keeps the caller's list object itself, so later changes made through this adapter are seen
	 * by the caller too.
	 */
	public void setItems(ArrayList<ListItem> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	public ArrayList<ListItem> getItems() {
		return listItems;
	}

	/**
	 * Compares the UID with each item's title and updates only the first match. With no match
	 * nothing changes and no refresh happens.
	 */
	public void setLocked(String UID, boolean locked) {
		for(ListItem item : listItems) {
			if(item.getTitle().equals(UID)) {
				item.setLocked(locked);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	public void ShowDelete() {
		showDelete = true;
		notifyDataSetChanged();
	}

	public void HideDelete() {
		showDelete = false;
		notifyDataSetChanged();
	}

	/**
	 * Build the view for each row as we scroll down or up the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null for positions past the end instead of indexing the list.
		if(position >= getCount())
			return null;

		RemoteItemView feed;
		feed = new RemoteItemView(main);
		
		ListItem item = listItems.get(position);
		feed.setItem(item);

		if(showDelete)
			feed.showDelete();

		return feed;
	}

	/**
	 * Toggles one row's selection flag. pos must be in range, or the list lookup throws.
	 */
	public void setChecked(int pos) {
		if(listItems.get(pos).isSelcted()) {
			listItems.get(pos).setSelected(false);
		} else {
			listItems.get(pos).setSelected(true);
		}

		this.notifyDataSetChanged();
	}

	public void unselectAllViews() {
		for(ListItem item: listItems) {
			item.setSelected(false);
		}

		this.notifyDataSetChanged();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {    
	}

	public void clear() {
		listItems.clear();
	}

	public void setLockedfromView(boolean param) {
	}

	public void setSelectedfromView(boolean param) {
	}

	public void addItem(ListItem listItem) {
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
	 * @return the item at that position
	 **/
	public ListItem getItem(int position) {
		return listItems.get(position);
	}
}
