/*
 * Keeps the found devices as ListItems and builds a DeviceItemView for each one. addItem,
 * removeItem, setChecked and clear each change the list and then call notifyDataSetChanged, so the
 * list redraws after every change. The single-choice rule lives in setChecked, which rewrites
 * every item's selected flag in one pass.
 */
package at.bravirel.remote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.views.DeviceItemView;

import java.util.ArrayList;

/**
 * Found devices, one row each, at most one of them checked. Every row is a fresh view bound to
 * its item, so a row's checkbox always follows its item.
 */
public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Protected so that subclasses such as SetupDeviceListAdapter can build their own rows with
	 * it.
	 */
	protected Context context;

	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	public void addItem(ListItem listItem) {
		this.listItems.add(listItem);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first row with that title.
	 */
	public void removeItem(String title) {
		for(ListItem item : listItems) {
			if(item.getTitle().equals(title)) {
				// Returning right after the removal keeps the for-each loop from stepping on over
				// the changed list, which would throw ConcurrentModificationException.
				listItems.remove(item);
				this.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Checks the row at pos and unchecks all others.
	 */
	public void setChecked(int pos) {
		for(int i = 0; i < listItems.size(); i++) {
			// For example, pos 1 of three rows leaves them false, true, false; a pos outside the
			// list leaves every row unchecked.
			listItems.get(i).setSelected(i == pos);
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		listItems.clear();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return listItems.size();
	}

	public ListItem getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException from ArrayList.
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItemView feed = new DeviceItemView(context);
		feed.setItem(listItems.get(position));
		return feed;
	}
}
