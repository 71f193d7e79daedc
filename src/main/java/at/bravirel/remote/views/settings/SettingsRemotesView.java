/*
 * Shows the saved remotes in a reorderable TouchListView and keeps three things in step whenever
 * that list changes: the adapter's items, the list stored through main.MySettings, and the page
 * order in main.viewFlowAdapter. setDevicesView must be called first; it stores the BoxControl and
 * menu view and runs init, which inflates the layout, loads the remotes into itemBuffer and wires
 * the listeners. The back button calls the SettingsView passed to setSettings. An edit toggle
 * switches between a locked list and an edit mode with delete controls, during which the view flow
 * is locked and back is hidden. A stream lock toggle, shown only when streaming is enabled, pushes
 * its state to controlNetAPI and to settings.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.RemotesListAdapter;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.MainMenuView;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;

public class SettingsRemotesView extends LinearLayout {

	private static final String TAG = SettingsRemotesView.class.getSimpleName();
	
	
	BoxControl main;
	MainMenuView main_menu;
	SettingsView settings;
	
	ImageView renderIcon;
	TextView renderer_label, title, library_label, edit_label;
	
	ProgressBar progress;

	RelativeLayout streambox_layout;
	ImageView streamLock;
	
	private LinearLayout backButton;
	
	TouchListView remoteslist;
	RemotesListAdapter renderer_adapter;
	
	int	visibleItemCount, firstVisibleItem;
	boolean seektracking = false;
	/**
	 * itemBuffer is the working copy of the remotes list. Drop and remove edit it by index, then
	 * hand it to the adapter and save it.
	 */
	ArrayList<ListItem> itemBuffer = new ArrayList<ListItem>();
	
	boolean hasNetAPI = false;
	boolean streamlocked;
	
	ControlPointView upnp_control;
	boolean editmode = false;
	
	public SettingsRemotesView(Context con, AttributeSet attr) {
		super(con, attr);
	}
	
	public void setSettings(SettingsView s){
		settings = s;
	}
	
	public void setDevicesView(BoxControl m, MainMenuView mm, final Settings MySettings){
		main = m;
		main_menu = mm;
		
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.settings_remotes, this, true);

		streambox_layout = (RelativeLayout)findViewById(R.id.streambox_layout);
		
		title = (TextView)findViewById(R.id.title);
		
		String Streaming = main.MySettings.getCommand("streaming");
		// The streaming box is made visible only for this exact command text; for any other value
		// or null it keeps the layout's own visibility.
		if(Streaming!=null && Streaming.equals("Streaming: Enabled")){
			streambox_layout.setVisibility(ViewGroup.VISIBLE);
		}
		
		streamLock = (ImageView)findViewById(R.id.streambox_lock);
		streamLock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the lock and its icon, then sends the new state to both the network
				// control and the stored settings, so the two stay in step.
				if(streamlocked){
					streamlocked = false;
					streamLock.setImageResource(R.drawable.lock_opend);
				}else{
					streamlocked = true;
					streamLock.setImageResource(R.drawable.lock_locked);
				}
				
				main.viewFlowAdapter.mainMenu.controlNetAPI.setLocked(streamlocked);
				main.MySettings.lockStreamRemote(streamlocked);
			}
		});
		
		// The initial state comes from settings. Only the locked icon is set here; the unlocked
		// case keeps the icon from the layout.
		streamlocked = main.MySettings.isStreamRemoteLocked();
		if(streamlocked){
			streamLock.setImageResource(R.drawable.lock_locked);
		}

		
		library_label = (TextView) findViewById(R.id.library_label);
		library_label.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				main.MySettings.writeToFile();
			}
		});
		library_label.setTypeface(main.ReplicaBold);
		
		backButton = (LinearLayout)findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.onBackPressed();
			}
		});
		
		
		remoteslist = (TouchListView) findViewById(R.id.remoteslist);
		renderer_adapter  = new RemotesListAdapter(main);
		remoteslist.setAdapter(renderer_adapter);
		
		edit_label = (TextView) findViewById(R.id.edit_label);
		edit_label.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				if(!editmode){
					renderer_adapter.ShowDelete();
					// Unlocking the TouchListView allows dragging only while edit mode is on;
					// leaving edit mode locks it again.
					remoteslist.setLocked(false);
					editmode = true;
					edit_label.setText(getResources().getString(R.string.done));
					main.viewFlow.setLocked(true);
					backButton.setVisibility(View.GONE);
				}else{
					renderer_adapter.HideDelete();
					remoteslist.setLocked(true);
					editmode = false;
					edit_label.setText(getResources().getString(R.string.edit));
					main.viewFlow.setLocked(false);
					backButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		remoteslist.setDropListener(onDrop);
		remoteslist.setRemoveListener(onRemove);	
		// The list starts locked, so rows cannot be dragged until edit mode is switched on.
		remoteslist.setLocked(true);
		
		itemBuffer = main.MySettings.getRemotes();
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProRegular.otf");
		title.setTypeface(Replica);
		
		// The adapter gets items only when the stored list is non-null and non-empty; otherwise it
		// keeps whatever it was built with.
		if(itemBuffer!=null && itemBuffer.size()>0) renderer_adapter.setItems(itemBuffer);
	}

	public void load(){

	}
	
    /**
     * Only the flag and the icon change here; unlike the lock click, nothing is written to
     * settings or controlNetAPI.
     */
    public void setStreamLocked(boolean locked) {
		streamlocked = locked;
		if(streamlocked){
			streamLock.setImageResource(R.drawable.lock_locked);
		}else{
			streamLock.setImageResource(R.drawable.lock_opend);
		}
	}

	public void setLocked(String remoteName, boolean islocked) {
    	renderer_adapter.setLocked(remoteName, islocked);
    	// After the adapter changes the named remote, its item list replaces itemBuffer and is
    	// saved, so later drags and removals work on the updated list.
    	itemBuffer = renderer_adapter.getItems();
    	main.MySettings.setRemotes(itemBuffer);
	}
	
	
	private TouchListView.DropListener onDrop=new TouchListView.DropListener() {
	    @Override
	    public void drop(int from, int to) {
	    	
	    	ListItem item=itemBuffer.get(from);
	    	
	    	
	    	// An unselected item only moves within the list; a selected one also moves its page in
	    	// viewFlowAdapter.
	    	if(item.isSelcted()){
	    		// Pages start at 1 behind the main menu, at 0 without it.
	    		int viewFlow_from = main.viewFlowAdapter.streaming ? 0 : -1;
	    		int viewFlow_to = viewFlow_from;
	    		
	    		// Counts selected items at positions 0..from inclusive, which gives the dragged
	    		// item's 1-based place among selected items. Example: flags T,F,T,T with from 3
	    		// gives 3, and to 1 gives 2, as a page moved up onto an unselected row goes after
	    		// the selected ones above it. Both counts use the order before the move.
	    		for(int i = 0; i<=from;i++){
	    			if(itemBuffer.get(i).isSelcted()){
	    				viewFlow_from += 1;      
    				}
	    		}
	    		
	    		for(int i = 0; i<=to;i++){
	    			if(itemBuffer.get(i).isSelcted()){
	    				viewFlow_to += 1;
    				}
	    		}
	    		if(to<from && !itemBuffer.get(to).isSelcted()) viewFlow_to += 1;
	    		
	    		Log.d("reorder", "from: "+viewFlow_from+"   to: "+viewFlow_to);
	    		if(viewFlow_to == 0){
	    			String Streaming = main.MySettings.getCommand("streaming");
	    			if(Streaming!=null && Streaming.equals("Streaming: Enabled")){ //if to == 0 set minimum to 1 if streaming is enabled
	    				viewFlow_to = 1;
	    			}
	    		}
	    		main.viewFlowAdapter.setOrder(viewFlow_from, viewFlow_to);
	    		
	    	}
	    	
	    	// The item comes out first and then goes in at index to of the shortened list.
	    	// Example: A,B,C with from 0 and to 2 gives B,C,A.
	    	itemBuffer.remove(item);
	    	itemBuffer.add(to, item);
	    	
	    	renderer_adapter.setItems(itemBuffer);
	    	// The new order is saved before loadQuickRemotes is called.
	    	main.MySettings.setRemotes(itemBuffer);
	    	main.loadQuickRemotes();
	    }
	};
	
	private TouchListView.RemoveListener onRemove=new TouchListView.RemoveListener() {
	    // which is an index into itemBuffer.
	    public void remove(int which) {

	    	// As after a drop, the new list goes to the adapter, is saved, and the quick remotes
	    	// are reloaded.
	    	itemBuffer.remove(which);
	    	renderer_adapter.setItems(itemBuffer);
	    	main.MySettings.setRemotes(itemBuffer);
	    	main.loadQuickRemotes();
	    }
	  };
}
