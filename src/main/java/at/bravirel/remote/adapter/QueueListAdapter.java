package at.bravirel.remote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.views.QueueItemView;
import at.bravirel.remote.views.QueueView;

import java.util.ArrayList;

public class QueueListAdapter extends BaseAdapter{
	
	boolean search = false;
	boolean showDelete = false;

	public ArrayList<TrackItem> getAllItems() {
		return listItems;
	}

	/** Remember our context so we can use it when constructing views. */
	private Context context;

	private ArrayList<TrackItem> listItems;

	/**
	 * Index of the playing row, or -1 for none. It is not shifted when rows are inserted, removed
	 * or replaced.
	 */
	int playing = -1;

    QueueView queueView;


	public QueueListAdapter(Context context,QueueView queueView) {
		this.context = context;
        this.queueView = queueView;
		this.listItems =new ArrayList<TrackItem>();
	}
	
	public void ShowDelete() {
		showDelete = true;
		notifyDataSetChanged();
	}
	
	public void HideDelete() {
		showDelete = false;
		notifyDataSetChanged();
	}

	public void remove(TrackItem item) {
		listItems.remove(item);
	}

	public void insert(TrackItem item, int position) {
		listItems.add(position,item);
		this.notifyDataSetChanged();
	}

	/**
	 * Build the view for each row as we scroll down or up the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		QueueItemView feed;
		if (convertView == null) {
			feed = new QueueItemView(context, queueView);
		} else {
			feed = (QueueItemView) convertView;
		}

		// There is no bounds check, so the position must lie within the list.
		feed.setItem(listItems.get(position));
		
		if(showDelete)
			feed.showDelete();

		return feed;
	}


	/**
	 * Marks row position as playing and clears every other row. A folder row is not marked but
	 * still becomes the playing index. An out-of-range position clears all rows and leaves playing
	 * unchanged.
	 */
	public void setplaying(int position) {
		for(int i = 0;i<listItems.size();i++) {
			if(i == position){
                playing = position;
				if(!listItems.get(i).folder)
					listItems.get(i).setPlaying(true);
			} else {
				listItems.get(i).setPlaying(false);
			}
		}

		this.notifyDataSetChanged();
	}
	
	public void setpaused() {
		// Does nothing when the stored index is no longer inside the list.
		if(playing > -1 && playing < listItems.size()) {
			listItems.get(playing).setPaused();
			this.notifyDataSetChanged();
		}
	}

	public void setplaying() {
		if(playing > -1 && playing < listItems.size()) {
			listItems.get(playing).setPlaying(true);
			this.notifyDataSetChanged();
		}
	}

	public void clear() {
		listItems.clear();
		this.notifyDataSetChanged();
	}

	public void setItems(ArrayList<TrackItem> listItems) {
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<TrackItem> listItems) {
		this.listItems.addAll(listItems);
		this.notifyDataSetChanged();
	}

	public void addItem(TrackItem listItem) {
		this.listItems.add(listItem);
		this.notifyDataSetChanged();
	}
	
	public void insertItem(TrackItem listItem, int pos) {
		// A pos past the end appends instead. For example, with size 3 and pos 5 the item lands at
		// index 3. A negative pos still throws.
		if(listItems.size() >= pos) {
			this.listItems.add(pos,listItem);
		} else {
			this.listItems.add(listItem);
		}
		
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
	 * @return the track at that position
	 **/
	public TrackItem getItem(int position) {
		return listItems.get(position);
	}


}
