/*
 * Builds the setup page that lists media players found on the local network and lets the user pick
 * one. addDevice and removeDevice keep three things in step: DeviceArrayList, media_player_count
 * and the rows in list_adapter. Each search starts a five-second wait on its own thread. The wait
 * then posts mUpdateResults to mHandler, which swaps the list for the error layout if nothing was
 * counted. refresh clears all three, asks the flow's adapter to search again, and restarts the
 * wait. The next button either moves to the fifth page or saves settings and leaves for
 * BoxControl.
 */
package at.bravirel.remote.setup.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.adapter.SetupDeviceListAdapter;
import at.bravirel.remote.setup.adapter.SetupViewFlowAdapter;

import java.util.ArrayList;

import org.fourthline.cling.model.meta.Device;
import org.taptwo.android.widget.ViewFlow;

public class Media_Player_View extends LinearLayout {

	SetupActivity main;
	boolean stream = false;
	boolean remote = false;
	LinearLayout error_layout;
	TextView status, refresh, title1, title2, text;
	ViewFlow viewFlow;
	ListView media_player_listView;
	Button next_button;
	/**
	 * Milliseconds each search waits before the empty-result check runs.
	 */
	private static int SPLASHTIME = 5000; // 5 seconds
	/**
	 * Raised in addDevice, lowered in removeDevice and reset to 0 in refresh; mUpdateResults reads
	 * it to decide whether to show the error layout.
	 */
	int media_player_count = 0;
	SetupDeviceListAdapter list_adapter;
	/**
	 * Duplicate check in addDevice relies on contains, so two Device objects count as one when
	 * Device.equals says so.
	 */
	ArrayList<Device> DeviceArrayList = new ArrayList<Device>();

	private final Handler mHandler = new Handler();
	// the wait of the latest search, which a refresh interrupts
	private Thread scanDelay;

	// Shows the error layout if no media player was found after the scan delay
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// With any device counted this does nothing, so a late check never hides a filled
			// list. Refresh is first hidden and then shown again, so it ends visible beside the
			// error layout.
			if (media_player_count == 0) {
				status.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				media_player_listView.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * viewFlow is kept because refresh casts its adapter and the next button reads its page count.
	 */
	public Media_Player_View(SetupActivity main,ViewFlow viewFlow) {
		super(main);
		this.main = main;
		this.viewFlow = viewFlow;
		init();
	}

	private void init() {
		this.setOrientation(VERTICAL);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.setup_media_player, this, true);

		error_layout = (LinearLayout) findViewById(R.id.error_layout);

		status = (TextView) findViewById(R.id.status_text);
		// Stays hidden until addDevice writes the first count into it.
		status.setVisibility(INVISIBLE);
	
		refresh = (TextView) findViewById(R.id.refresh_text);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		
		media_player_listView = (ListView) findViewById(R.id.media_player_list);

		list_adapter = new SetupDeviceListAdapter(main);;
			
		media_player_listView.setAdapter(list_adapter);
		
		media_player_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,	int position, long id) {
				// The picked row's title is stored as the "player" command, so the saved value is
				// the friendly name shown in the list.
				list_adapter.setChecked(position);
				main.MySettings.setCommand("player",list_adapter.getItem(position).getTitle());
			}
		});

		next_button = (Button)findViewById(R.id.next_button);
		next_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With five pages in the flow this moves to the last one (index 4). Otherwise
				// setup ends here: settings are marked set, BoxControl starts and this activity
				// finishes.
				if (viewFlow.getAdapter().getCount() == 5){
					viewFlow.snapToScreen(4);
				}else{
					main.MySettings.setCommand("settings", "set");
					Intent start = new Intent(main, BoxControl.class);
					main.startActivity(start);
					main.finish();	
				}
			}		
		});
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(),"fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),"fonts/ReplicaProBold.otf");
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		// Same id as status, so text and status are one view and it gets the regular typeface
		// twice.
		text = (TextView) findViewById(R.id.status_text);
		title1.setTypeface(ReplicaBold);	
		title2.setTypeface(ReplicaBold);
		status.setTypeface(Replica);
		refresh.setTypeface(Replica);
		text.setTypeface(Replica);
		next_button.setTypeface(ReplicaBold);
		
		// Starting the first wait here makes scanDelay non-null before any refresh can interrupt
		// it.
		StartScanDelay();
		
	}


	/**
	 * Hides the old results and clears all state before the new search, so devices reported by it
	 * are counted from 1.
	 */
	public void refresh(){
		
		Toast.makeText(main,R.string.searching_lan_renderer,Toast.LENGTH_SHORT).show();
		refresh.setVisibility(INVISIBLE);
		status.setVisibility(INVISIBLE);
		media_player_listView.setVisibility(VISIBLE);
		
		list_adapter.clear();
		
		// Cast assumes the flow's adapter is a SetupViewFlowAdapter; any other adapter throws
		// ClassCastException here.
		SetupViewFlowAdapter adap = (SetupViewFlowAdapter) viewFlow.getAdapter();
		adap.searchNetwork();
		media_player_count = 0;
		DeviceArrayList.clear();
		
		error_layout.setVisibility(GONE);
	
		// the earlier search's wait must not show the error screen during this one
		scanDelay.interrupt();
		mHandler.removeCallbacks(mUpdateResults);
		StartScanDelay();
	}

	public void addDevice(Device device){
		 // A device already in the list is ignored, so repeated reports neither add a second row
		 // nor raise the count.
		 if(!DeviceArrayList.contains(device)){
			 DeviceArrayList.add(device);
			 String name = device.getDetails().getFriendlyName();
				 			 
			 ListItem tmpItem = new ListItem();
			 tmpItem.setTitle(name);
			 list_adapter.addItem(tmpItem);
			 ListViewUtility myListUtil = new ListViewUtility();
			 // Height is recomputed after each add because the list is sized by item count rather
			 // than by its own scrolling.
			 myListUtil.setListViewHeightBasedOnChildren(media_player_listView);
			 media_player_count ++;
			 
			 status.setVisibility(VISIBLE);
			 String statusString = getResources().getString(R.string.setup_your_streamer_text);
			 // The "VALUE" placeholder in the string resource takes the count, e.g. the third
			 // device gives "3".
			 statusString = statusString.replace("VALUE", ""+media_player_count);
			 
			 status.setText(statusString);
			 refresh.setVisibility(VISIBLE);
			 
			 error_layout.setVisibility(GONE);
 			 
			 media_player_listView.setVisibility(View.VISIBLE);
		 }
	}
	
	public void removeDevice(Device device){
		 if(DeviceArrayList.contains(device)){
			 DeviceArrayList.remove(device);
			 String name = device.getDetails().getFriendlyName();
			 // The list row is matched by friendly name. The count and the status text follow, and
			 // with no device left the error screen shows.
			 list_adapter.removeItem(name);
			 media_player_count--;
			 status.setText(getResources().getString(R.string.setup_your_streamer_text).replace("VALUE", ""+media_player_count));
			 // The check runs at once rather than after a wait: when the last device leaves, the
			 // error layout appears immediately.
			 mUpdateResults.run();
		 }
	}
	
	/**
	 * Each call starts its own thread; a refresh interrupts the wait before it, so only the latest
	 * search's check runs. Posting through mHandler runs the check on the thread that built this view.
	 */
	public void StartScanDelay() {
		Thread t = new Thread() {
			public void run() {
				try {
					// An interrupt from refresh ends the sleep in the catch below, so that wait
					// never posts its check.
					sleep(SPLASHTIME);
					mHandler.post(mUpdateResults);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		scanDelay = t;
		t.start();
	}

	public class ListViewUtility {

	    // Sets the list height to 70dp per item plus dividers
	    public void setListViewHeightBasedOnChildren(final ListView listView) {
	        ListAdapter listAdapter = listView.getAdapter();
	        if (listAdapter != null) {
	            int totalHeight = 0;

	            // Fixed row height in dp; rows are not measured.
	            int myListItemHeight = 70;

	            // Converted with the screen density, e.g. 70dp at density 2.0 gives 140px.
	            int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, myListItemHeight, main.getResources().getDisplayMetrics());   

	            for (int i = 0; i < listAdapter.getCount(); i++) {
	                totalHeight = totalHeight + dimensionInPx;
	            }
	            ViewGroup.LayoutParams params = listView.getLayoutParams();
	            // With 3 rows at 140px and a 2px divider: 420 + 2 × 2 = 424px. Called only after
	            // an add, so the count is at least one.
	            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

	            listView.setLayoutParams(params);
	            listView.requestLayout();
	        }
	    }

	}
	
}
