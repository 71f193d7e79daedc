/*
 * Shows the playback queue and drives playback from it. itemBuffer holds the queued tracks in list
 * order, and each change to it is pushed to the QueueListAdapter and saved through
 * settings.setQueue. listIndex is the position of the current track and listIndex2 the position of
 * a track sent ahead by pushNext, -1 when none; the drag, remove and clear handlers keep both in
 * step with the list. Play calls choose a position in order or at random, depending on
 * isPlayingAll, and send that track through setAVTransportURI. setQueuwView must be called once
 * after construction, because init needs main, mainmenu and settings.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.QueueListAdapter;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.tools.Settings;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class QueueView extends LinearLayout {

	private static final String TAG = QueueView.class.getSimpleName();
	BoxControl main;
	TouchListView content;
	LinearLayout backButton;
	ImageView rendereButton;
	ImageView homeButton;
	ImageView playmode;
	TextView directoryLabel;
	ImageView albumCover;
	int visibleItemCount;
	int firstVisibleItem;
	QueueListAdapter track_adapter;
	ArrayList<TrackItem> itemBuffer = new ArrayList<TrackItem>();
	TrackItem selection;
	ControlPointView upnp_control;
	MainMenuView mainmenu;
	public int start = 0;
	Settings settings;
	int listIndex = 0;
	int listIndex2 = -1;
	boolean isPlayingAll = true;
	TextView deleteAllLabel;
	TextView edit_label;
	private LinearLayout deleteAll_layout;
	/**
	 * While true, list clicks do not start playback and the rows show their delete controls.
	 */
	boolean editmode = false;

	/** DnD listeners **/
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The moved item goes to position to; if it is the playing track, listIndex follows it
			// so next and previous continue from its new place. Another row moved over the playing
			// track, or over the track sent ahead (listIndex2), shifts that index by one.
			TrackItem item = itemBuffer.get(from);

			itemBuffer.remove(item);
			itemBuffer.add(to, item);

			if (item.playing) {
				listIndex = to;
			} else {
				listIndex = afterDrop(listIndex, from, to);
			}
			listIndex2 = afterDrop(listIndex2, from, to);

			track_adapter.setItems(itemBuffer);
			settings.setQueue(itemBuffer);
		}
	};

	/** Where the row at index is once the row at from went to to. */
	private static int afterDrop(int index, int from, int to) {
		// Example: index 3, from 1, to 4 gives 2 because the rows in between move up; from 5, to 2
		// gives 4; from 0, to 2 leaves index 5 as 5.
		if (from == index) {
			return to;
		} else if (from < index && to >= index) {
			return index - 1;
		} else if (from > index && to <= index) {
			return index + 1;
		}
		return index;
	}

	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// which is a list position, so itemBuffer and the adapter must hold the items in the
			// same order. A row above the playing track, or above the track sent ahead, lowers that
			// index by one.
			itemBuffer.remove(which);
			// Removing the row at listIndex itself leaves the number unchanged, so it then names
			// the following row. With 5 items and listIndex 4 it points past the end, and play
			// sends nothing until playNext or playPrevious brings it back into range.
			if (which < listIndex) {
				listIndex--;
			}
			if (which < listIndex2) {
				listIndex2--;
			}
			track_adapter.setItems(itemBuffer);
			settings.setQueue(itemBuffer);
		}
	};

	public boolean loading = false;
	public boolean SearchList = false;

	public QueueView(Context con, AttributeSet attr) {
		// Only calls super; the views are built later, when setQueuwView runs init.
		super(con, attr);
	}

	public void setQueuwView(BoxControl main, ControlPointView upnp_control, MainMenuView mainmenu, Settings settings) {
		this.main = main;
		this.upnp_control = upnp_control;
		this.mainmenu = mainmenu;
		this.settings = settings;

		init();
	}

	/**
	 * Inflates view and obtains references to subviews.
	 */

	@SuppressWarnings("deprecation")
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.queue, this, true);
		deleteAll_layout = (LinearLayout) findViewById(R.id.delete_all_layout);
		deleteAllLabel = (TextView) findViewById(R.id.delete_all_label);
		deleteAllLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing also sets listIndex back to the start and listIndex2 to -1.
				itemBuffer.clear();
				listIndex = 0;
				listIndex2 = -1;
				track_adapter.setItems(itemBuffer);
				settings.setQueue(itemBuffer);
			}
		});
		edit_label = (TextView) findViewById(R.id.edit_label);
		edit_label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle edit mode and the delete all button
				if (editmode == false) {
					track_adapter.ShowDelete();
					content.setLocked(false);
					editmode = true;
					edit_label.setText(getResources().getString(R.string.done));
					deleteAll_layout.setVisibility(View.VISIBLE);
					homeButton.setVisibility(View.GONE);
					rendereButton.setVisibility(View.GONE);
					// main.viewFlow stays locked for the whole edit session and is unlocked when
					// editing ends.
					main.viewFlow.setLocked(true);
				} else {
					track_adapter.HideDelete();
					content.setLocked(true);
					editmode = false;
					edit_label.setText(getResources().getString(R.string.edit));
					deleteAll_layout.setVisibility(View.GONE);
					homeButton.setVisibility(View.VISIBLE);
					rendereButton.setVisibility(View.VISIBLE);
					main.viewFlow.setLocked(false);
				}
			}
		});

		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProBold.otf");

		playmode = (ImageView) findViewById(R.id.playmode);
		playmode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only flips isPlayingAll and its icon. listIndex is kept, and the mode takes
				// effect on the next playNext, pushNext or play call.
				if (isPlayingAll) {
					isPlayingAll = false;
					QueueView.this.playmode.setImageResource(R.drawable.schuffle_notext);
				} else {
					isPlayingAll = true;
					QueueView.this.playmode.setImageResource(R.drawable.repeat);
				}
			}
		});

		homeButton = (ImageView) findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainmenu.showMenuView();
			}
		});

		rendereButton = (ImageView) findViewById(R.id.render_button);
		rendereButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainmenu.showRendererView();
			}
		});

		backButton = (LinearLayout) findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		directoryLabel = (TextView) findViewById(R.id.directory_label);
		directoryLabel.setTypeface(ReplicaBold);

		content = (TouchListView) findViewById(R.id.content_list);
		track_adapter = new QueueListAdapter(main, this);
		content.setAdapter(track_adapter);
		content.setFastScrollEnabled(true);
		content.setSelector(R.drawable.selector);

		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode clicks are ignored. Otherwise listIndex becomes the clicked
				// position even when the item has no URL, so later next and previous calls count
				// from it.
				if (editmode == false) {

					selection = track_adapter.getItem(position);

					listIndex = position;
					if (selection.getURL() != null) {

						QueueView.this.mainmenu.netAPIPLaying = false;

						// This call passes true as the eighth argument, where playNext, play and
						// playPrevious pass false.
						QueueView.this.upnp_control.setAVTransportURI(selection.getURL(), selection.getPicURL(), selection.getTrackName(),
								selection.getArtist(), selection.getAlbum(), selection.getKBPS(), selection.getKHZ(), true, selection.MetaData, false);
						QueueView.this.playmode.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// List drag & drop listener
		content.setDropListener(onDrop);
		content.setRemoveListener(onRemove);
		content.setLocked(true);
		// restore the saved queue of the current library
		String library_name = settings.getCommand("library");
		if (library_name != null) {
			// The stored value is stripped of its label prefix to give the key for getqueue; when
			// no library is stored, the buffer stays empty.
			library_name = library_name.replace("Media Library: ", "");
			// itemBuffer is replaced by the loaded list object, not filled in place.
			itemBuffer = settings.getqueue(library_name);
			track_adapter.setItems(itemBuffer);
		}
	}

	/*
	 * Move the list to the item in listIndex
	 */
	public void scrollToIndex() {
		// Posting runs the scroll on the list's thread after pending work, such as a layout for a
		// list that has just changed.
		content.post(new Runnable() {
			public void run() {
				content.smoothScrollToPosition(listIndex);
			}
		});
	}

	/**
	 * Randomly reorder items
	 */
	public void reorderRandom() {
		long seed = System.nanoTime();
		Collections.shuffle(itemBuffer, new Random(seed));
		track_adapter.setItems(itemBuffer);
		settings.setQueue(itemBuffer);
		// After shuffling, listIndex moves to the first playing or paused item so that next and
		// previous continue from the current track; with no such item it keeps its old number,
		// which now names another track.
		for (int i = 0; i < itemBuffer.size(); i++) {
			if (itemBuffer.get(i).playing || itemBuffer.get(i).paused) {
				listIndex = i;
				break;
			}
		}
	}

	/**
	 * Change the quality of all items in queue.
	 * 
	 * @param prefq
	 */
	public void changeq(String prefq) {
		// Sets the given quality as KBPS on each queued item; set puts the same object back at its
		// place.
		for (int i = 0; i < itemBuffer.size(); i++) {
			TrackItem itm = itemBuffer.get(i);
			itm.setKBPS(prefq);
			itemBuffer.set(i, itm);
		}
	}

	/**
	 * Marks the track at listIndex as playing if "state" is true, otherwise clears the mark.
	 * 
	 * @param state
	 */
	public void showPLaying(final boolean state) {
		// The adapter update goes through runOnUiThread, so it runs on the UI thread; -1 clears
		// the mark.
		main.runOnUiThread(new Runnable() {
			public void run() {
				if (state) {
					track_adapter.setplaying(listIndex);
				} else {
					track_adapter.setplaying(-1);
				}
			}
		});
	}

	/**
	 * Unlike showPLaying, this method and showPlaying call the adapter on the calling thread.
	 */
	public void showPaused() {
		track_adapter.setpaused();
	}

	public void showPlaying() {
		track_adapter.setplaying();
	}

	public void remove(String name) {
		// Passes the position of the first item whose name equals name to the list. With duplicate
		// names only the first is removed, and an unknown name does nothing.
		for (int i = 0; i < itemBuffer.size(); i++) {
			TrackItem item = itemBuffer.get(i);
			if (item.getTrackName().equals(name)) {
				content.remove(i);
				break;
			}
		}
	}

	public void preRemove() {
		content.preRemove();
	}

	public void playNext() {
		Log.d(TAG, "playNext");
		if (itemBuffer != null) {
			if (isPlayingAll) {
				// In order the index wraps: with 5 items, listIndex 4 (or past the end) becomes 0.
				// Shuffle may pick the current track again. With an empty queue the index is 0 and
				// nothing is sent.
				if (itemBuffer.size() <= (listIndex + 1)) {
					listIndex = 0;
				} else {
					listIndex++;
				}
			} else {
				Random rand = new Random();
				if (itemBuffer.size() > 0) {
					listIndex = rand.nextInt(itemBuffer.size());
				} else {
					listIndex = 0;
				}

			}
			if (listIndex < itemBuffer.size()) {
				selection = itemBuffer.get(listIndex);
				if (selection.getURL() != null) {
					upnp_control.setAVTransportURI(selection.getURL(), selection.getPicURL(), selection.getTrackName(), selection.getArtist(),
							selection.getAlbum(), selection.getKBPS(), selection.getKHZ(), false, selection.MetaData, false);
				}
			}
		}
	}

	/**
	 * Works like playNext but writes listIndex2, starting from listIndex, so the index of the
	 * current track is unchanged. Example: with 5 items, listIndex 2 gives listIndex2 3, and
	 * listIndex 4 wraps to 0.
	 */
	public void pushNext() {
		Log.d(TAG, "pushNext");
		listIndex2 = listIndex;
		// Marks the row at listIndex through the queue held by mainmenu before the following track
		// is chosen.
		mainmenu.queue.showPLayingInd();
		if (itemBuffer != null) {
			if (isPlayingAll) {
				if (itemBuffer.size() <= (listIndex2 + 1)) {
					listIndex2 = 0;
				} else {
					listIndex2++;
				}
			} else {
				Random rand = new Random();
				if (itemBuffer.size() > 0) {
					listIndex2 = rand.nextInt(itemBuffer.size());
				} else {
					listIndex2 = 0;
				}
			}
			if (listIndex2 < itemBuffer.size()) {
				selection = itemBuffer.get(listIndex2);
				if (selection.getURL() != null) {
					// The last argument true is what sets this call apart from the other play
					// calls, which pass false.
					upnp_control.setAVTransportURI(selection.getURL(), selection.getPicURL(), selection.getTrackName(), selection.getArtist(),
							selection.getAlbum(), selection.getKBPS(), selection.getKHZ(), false, selection.MetaData, true);
				}
			}

		}
	}

	/**
	 * Marks listIndex, not listIndex2, and runs on the UI thread.
	 */
	private void showPLayingInd() {
		main.runOnUiThread(new Runnable() {
			public void run() {
				track_adapter.setplaying(listIndex);
			}
		});
	}

	/**
	 * In order mode the track at listIndex is sent as it is; in shuffle mode a random position
	 * replaces it first. An index past the end sends nothing.
	 */
	public void play() {
		if (itemBuffer != null) {
			if (isPlayingAll == false) {
				Random rand = new Random();
				if (itemBuffer.size() > 0) {
					listIndex = rand.nextInt(itemBuffer.size());
				} else {
					listIndex = 0;
				}
			}

			if (listIndex < itemBuffer.size()) {
				selection = itemBuffer.get(listIndex);

				if (selection.getURL() != null) {
					upnp_control.setAVTransportURI(selection.getURL(), selection.getPicURL(), selection.getTrackName(), selection.getArtist(),
							selection.getAlbum(), selection.getKBPS(), selection.getKHZ(), false, selection.MetaData, false);
				}
			}

		}

	}

	public void playPrevious() {
		if (itemBuffer != null && itemBuffer.size() > 0) {
			// Wraps backwards: with 5 items, listIndex 0 becomes 4; an index past the end also goes
			// to the last.
			listIndex--;
			if (listIndex < 0 || listIndex >= itemBuffer.size()) {
				listIndex = itemBuffer.size() - 1;
			}
			selection = itemBuffer.get(listIndex);
			if (selection.getURL() != null) {
				upnp_control.setAVTransportURI(selection.getURL(), selection.getPicURL(), selection.getTrackName(), selection.getArtist(),
						selection.getAlbum(), selection.getKBPS(), selection.getKHZ(), false, selection.MetaData, false);
			}
		}
	}

	/**
	 * Always shows the server view and returns false.
	 */
	public boolean onBackPressed() {
		mainmenu.showServerView();
		return false;
	}

	/**
	 * Replaces the queue with the non-folder items of TrackList; the existing list object is
	 * cleared and refilled in place.
	 */
	public void setContent(ArrayList<TrackItem> TrackList) {
		itemBuffer.clear();
		for (TrackItem item : TrackList) {
			if (item.folder == false) {
				itemBuffer.add(item);
			}
		}
		track_adapter.setItems(itemBuffer);
		settings.setQueue(itemBuffer);
	}

	/**
	 * Folders are skipped, but the buffer is still rebuilt and saved. itemBuffer is rebuilt from
	 * the adapter's list through clone(), so after an add the adapter's order becomes the queue
	 * order.
	 */
	public void addContent(TrackItem item) {
		if (item.folder == false) {
			track_adapter.addItem(item);
		}
		itemBuffer = (ArrayList<TrackItem>) track_adapter.getAllItems().clone();
		settings.setQueue(itemBuffer);
	}

	public void insertContent(TrackItem item) {
		if (item.folder == false) {
			// The item goes right after the current track: with listIndex 2 it lands at position
			// 3, so playNext in order plays it next.
			track_adapter.insertItem(item, listIndex + 1);
		}
		itemBuffer = (ArrayList<TrackItem>) track_adapter.getAllItems().clone();
		settings.setQueue(itemBuffer);
	}
}
