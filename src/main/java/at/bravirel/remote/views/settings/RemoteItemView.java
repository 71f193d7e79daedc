/*
 * A settings-list row for one remote entry, showing a title, a checkbox image, a lock image and a
 * drag icon, and bound to a ListItem by setItem. Tapping the checkbox or the title flips the
 * item's selection, calls the main screen adapter method matching the title, saves the choice and
 * reloads the quick remotes. Tapping the lock flips isLocked, forwards it to the matching lock
 * method and saves it. setItem must run before any tap, because both click handlers read sel.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;

public class RemoteItemView extends LinearLayout {

	private ImageView checked;
	
	BoxControl main;

	private ImageView locked;
	private ImageView drag_icon;
	private TextView title;
	
	/**
	 * The item this row edits; it stays null until setItem receives a non-null item.
	 */
	private ListItem sel;
	/**
	 * Mirrors the lock icon: it is copied from the item in setItem and flipped on each lock tap.
	 */
	boolean isLocked = false;
	boolean selected = false;
	

	public RemoteItemView(BoxControl source) {
		super(source);
		main = source;
		init();
	}



	private void init() {

		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Attaching to this layout makes the inflated children ours, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.remote_list_item, this, true);

		title = (TextView) findViewById(R.id.title);

		drag_icon = (ImageView) findViewById(R.id.icon);
		
		checked = (ImageView) findViewById(R.id.checkbox);
		// The checkbox and the title share one handler, so a tap on either one toggles selection.
		checked.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked();
			}
		});
		

		locked = (ImageView) findViewById(R.id.lock);

		locked.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isLocked) {
					locked.setImageResource(R.drawable.lock_opend);
					isLocked = false;
				} else {
					locked.setImageResource(R.drawable.lock_locked);
					isLocked = true;
				}
				
				// Titles are matched one by one against fixed strings; a title with no branch
				// still reaches the save below. "Stream Box" goes to the settings object, while
				// the other titles go to the adapter.
				if(sel.getTitle().equals("Stream Box")) {
					main.MySettings.lockStreamRemote(isLocked);
				}
				if(sel.getTitle().equals("Pre Box RS, DS, S")) {
					main.viewFlowAdapter.lockPreBox(isLocked);
				}
				if(sel.getTitle().equals("Stereo Box DS, S")) {
					main.viewFlowAdapter.lockStereoBox(isLocked);
				}
				if(sel.getTitle().equals("CD Box DS, S")) {
					main.viewFlowAdapter.lockCDBox(isLocked);
				}
				if(sel.getTitle().equals("Tuner Box S")) {
					main.viewFlowAdapter.lockTunerBox(isLocked);
				}
				if(sel.getTitle().equals("Dock Box S")) {
					main.viewFlowAdapter.lockDockBox(isLocked);
				}
				if(sel.getTitle().equals("Media Box S")) {
					main.viewFlowAdapter.lockMediaBox(isLocked);
				}
				if(sel.getTitle().equals("Receiver Box S")) {
					main.viewFlowAdapter.lockReceiverBox(isLocked);
				}
				if(sel.getTitle().equals("TV")) {
					main.viewFlowAdapter.lockTV(isLocked);
				}
				if(sel.getTitle().equals("Receiver")) {
					main.viewFlowAdapter.lockReceiver(isLocked);
				}
				if(sel.getTitle().equals("DVD Player")) {
					main.viewFlowAdapter.lockDVDPlayer(isLocked);
				}
				if(sel.getTitle().equals("Amplifier")) {
					main.viewFlowAdapter.lockAmplifier(isLocked);
				}
				if(sel.getTitle().equals("CD Player")) {
					main.viewFlowAdapter.lockCDPlayer(isLocked);
				}
				if(sel.getTitle().equals("Tuner")) {
					main.viewFlowAdapter.lockTuner(isLocked);
				}
				
				

				// Saves the lock state under the item title for every row, whether or not a branch
				// above matched.
				main.MySettings.lockRemote(sel.getTitle(), isLocked);
			}
		});
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProRegular.otf");
		title.setTypeface(Replica);
		


	}

	
	public void clicked() {
		// Flips the selection. For example, an unselected item shows the checked image, becomes
		// selected, and setRemote then saves it with true.
		if (!sel.isSelcted()) {
			checked.setImageResource(R.drawable.checkbox_checked);
			sel.setSelected(true);
		} else {
			checked.setImageResource(R.drawable.checkbox_unchecked);
			sel.setSelected(false);
		}
		
		if(sel.getTitle().equals("Pre Box RS, DS, S")) {
			main.viewFlowAdapter.PreBox();
		}
		if(sel.getTitle().equals("Stereo Box DS, S")) {
			main.viewFlowAdapter.StereoBox();
		}
		if(sel.getTitle().equals("CD Box DS, S")) {
			main.viewFlowAdapter.CDBox();
		}
		if(sel.getTitle().equals("Tuner Box S")) {
			main.viewFlowAdapter.TunerBox();
		}
		if(sel.getTitle().equals("Dock Box S")) {
			main.viewFlowAdapter.DockBox();
		}
		if(sel.getTitle().equals("Media Box S")) {
			main.viewFlowAdapter.MediaBox();
		}
		if(sel.getTitle().equals("Receiver Box S")) {
			main.viewFlowAdapter.ReceiverBox();
		}
		if(sel.getTitle().equals("TV")) {
			main.viewFlowAdapter.TV();
		}
		if(sel.getTitle().equals("Receiver")) {
			main.viewFlowAdapter.Receiver();
		}
		if(sel.getTitle().equals("DVD Player")) {
			main.viewFlowAdapter.DVD();
		}
		if(sel.getTitle().equals("Amplifier")) {
			main.viewFlowAdapter.Amplifier();
		}
		if(sel.getTitle().equals("CD Player")) {
			main.viewFlowAdapter.CDPlayer();
		}
		if(sel.getTitle().equals("Tuner")) {
			main.viewFlowAdapter.Tuner();
		}
		
		// The new selection is stored first, and only then are setLast and loadQuickRemotes run.
		main.MySettings.setRemote(sel.getTitle(), sel.isSelcted());
		main.setLast();
		main.loadQuickRemotes();		
		
	}
	
	/**
	 * Reads the shown text, which equals the item title after a successful setItem.
	 */
	public String getName() {
		return title.getText().toString();
	}
	
	public void setItem(ListItem item) {
		// A null item leaves the row unchanged, including any earlier sel.
		if (item != null) {
			sel = item;
			// Any exception while binding is swallowed, so the icons may keep their previous
			// images.
			try {
				title.setText(item.getTitle());
				if(!item.isSelcted()) {
					checked.setImageResource(R.drawable.checkbox_unchecked);
				} else {
					checked.setImageResource(R.drawable.checkbox_checked);
				}
				
				// The lock flag is taken from the item, so later lock taps toggle from the stored
				// state.
				isLocked = item.isLocked();
						if (isLocked) {
							locked.setImageResource(R.drawable.lock_locked);
						} else {
							locked.setImageResource(R.drawable.lock_opend);
						}				
				
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Shows the drag icon and hides the lock in its place; nothing in this class reverses this.
	 */
	public void showDelete() {
		drag_icon.setVisibility(View.VISIBLE);
		locked.setVisibility(View.INVISIBLE);
	}


}
