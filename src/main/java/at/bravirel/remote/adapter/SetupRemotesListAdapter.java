/*
 * Holds ListItem rows for the remotes shown during setup and creates a fresh RemoteItemView from
 * the SetupActivity for each requested position. Rows are addressed by index: setLocked,
 * setChecked and addItem(int, ...) all take list positions. Each of these changes notifies the
 * list so rows are redrawn.
 */
package at.bravirel.remote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.views.RemoteItemView;

import java.util.ArrayList;

public class SetupRemotesListAdapter extends BaseAdapter {

	boolean search = false;

	SetupActivity main;

	private ArrayList<ListItem> listItems;

	public SetupRemotesListAdapter(SetupActivity main) {
		this.main = main;
		this.listItems =new ArrayList<ListItem>();
	}

	public ArrayList<ListItem> getItems() {
		return listItems;
	}

	/**
	 * Uses the index directly, so an out-of-range item throws instead of being ignored.
	 */
	public void setLocked(int item, boolean locked) {
		ListItem listItem = listItems.get(item);
		listItem.setLocked(locked);

		this.notifyDataSetChanged();
	}

	/**
	 * Build the view for each row as we scroll down or up the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position >= getCount())
			return null;

		RemoteItemView feed;

		// A new view is made on every call, so convertView is never reused.
		feed = new RemoteItemView(main);
		ListItem item = listItems.get(position);
		feed.setItem(item);

		return feed;
	}

	public void setChecked(int pos) {
		if(listItems.get(pos).isSelcted()) {
			listItems.get(pos).setSelected(false);
		} else {
			listItems.get(pos).setSelected(true);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Clears the selection on every row, then refreshes once.
	 */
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

	/**
	 * Inserts at index i and shifts later rows down. i may equal the size, which appends.
	 */
	public void addItem(int i, ListItem listItem) {
		this.listItems.add(i, listItem);
		this.notifyDataSetChanged();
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
