package at.bravirel.remote.setup.views;

import android.content.Context;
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

import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.adapter.SetupDeviceListAdapter;
import at.bravirel.remote.setup.adapter.SetupViewFlowAdapter;

import java.util.ArrayList;

import org.fourthline.cling.model.meta.Device;
import org.taptwo.android.widget.ViewFlow;

/**
 * extended linearlayout
 * 
 * it handles the views displayed in the media_library-file 
 * 
 *
 */
public class Media_Library_View extends LinearLayout{

	private SetupActivity main;
	private ViewFlow viewFlow;
	
	// start up screen
	private TextView title1, title2, text, status, refresh;
	private LinearLayout error_layout;
	private Button next_button;
	private ListView media_library_listView;
	private SetupDeviceListAdapter list_adapter;
	
	// attrs for the discovery
	int media_library_count = 0;
	/**
	 * Remembers the devices already listed, so a repeated discovery of the same device adds no
	 * second row.
	 */
	ArrayList<Device> DeviceArrayList = new ArrayList<Device>();
	
	// wait time in milliseconds before the error screen is shown
    private static int SPLASHTIME = 5000;
	
    // posts ui updates to the main thread
    private final Handler mHandler = new Handler();
    
    // the wait of the latest search, which a refresh interrupts
    private Thread scanDelay;
    
	public Media_Library_View(SetupActivity context, ViewFlow view) {
		super(context);
		this.main = context;
		this.viewFlow = view;
		
		init();
	}
	
private void init() { 
    	
    	// this is a Vertical Layout
    	setOrientation(LinearLayout.VERTICAL);
    	
  		// copy the generated xml into this object
    	// true means that the inflated xml is attached to this object
    	LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.setup_media_library, this, true);
    	
    	// find the error layout
    	error_layout = (LinearLayout) findViewById(R.id.error_layout);
    	
    	// find the status text
    	status = (TextView) findViewById(R.id.status_text);
    	// The status line stays hidden until the first device is added.
    	status.setVisibility(View.INVISIBLE);
    	
    	// find the refresh text
    	refresh = (TextView) findViewById(R.id.refresh_text);
    	refresh.setOnClickListener(new OnClickListener()
    	{

			@Override
			public void onClick(View v) {
				
				// refresh
				refresh();
			} 
    		
    	});
    	
    	// Find the ListView and attach the device list adapter
        media_library_listView = (ListView) findViewById(R.id.media_library_list);
        
        list_adapter = new SetupDeviceListAdapter(main);
        
		media_library_listView.setAdapter(list_adapter);
        
     // add OnItemClickListener to the List to select the clicked library
      		media_library_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
      			@Override
      			public void onItemClick(AdapterView<?> arg0, View v, int index,
      					long id) 
      			{
      				// The checked row's title is stored as the chosen library.
      				list_adapter.setChecked(index);
      				main.MySettings.setCommand("library", list_adapter.getItem(index).getTitle());
      			}
      		}); 	
    	
    	// find the next button
    	next_button = (Button) findViewById(R.id.next_button);
    	// add a onClickListener to it
    	next_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// caveat: snapToScreen uses 0-based indizes
				viewFlow.snapToScreen(3);
			}
    		
    	});
    	
    	// set the fonts of the gui-components

    	Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProRegular.otf");

    	Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProBold.otf");
    	
    	title1 = (TextView) findViewById(R.id.title1);
    	title2 = (TextView) findViewById(R.id.title2);
    	text = (TextView) findViewById(R.id.status_text);
    	
    	title1.setTypeface(ReplicaBold);
    	title2.setTypeface(ReplicaBold);
    	status.setTypeface(Replica);
    	refresh.setTypeface(Replica);
    	text.setTypeface(Replica);
    	next_button.setTypeface(ReplicaBold);
    	
    	
    	// The first timeout check starts together with the view.
    	StartScanDelay();
    	
    }
	
	/**
	 * The adapter, count and device list are all cleared, so devices found again are re-added and
	 * counted from zero. A new timer is then started for the new search.
	 */
	public void refresh(){
		
		Toast.makeText(main, R.string.searching_lan_library, Toast.LENGTH_SHORT).show();
		
		// set the visibilities
		refresh.setVisibility(View.INVISIBLE);
		status.setVisibility(View.INVISIBLE);
		
		// initialize the device list
		list_adapter.clear();
		
		// inititate a new search
		SetupViewFlowAdapter adap = (SetupViewFlowAdapter)viewFlow.getAdapter();
		adap.searchNetwork();
		
		// reset the device count
		media_library_count = 0;
		
		// clear the device list
		DeviceArrayList.clear();
		
		error_layout.setVisibility(View.GONE);
		
		// the earlier search's wait must not show the error screen during this one
		scanDelay.interrupt();
		mHandler.removeCallbacks(mUpdateResults);
		StartScanDelay();
		
	}
	
	/**
	 * starts a new thread that sleeps for a given amount of time
	 * to prevent a case where no device is found, but the refresh
	 * button is not displayed...which is bad :-(
	 */
	public void StartScanDelay()
	{
		// Create a new thread
        Thread thread = new Thread() {

            @Override
            public void run() {
            	try {
            		// go to sleep
                    Thread.sleep(SPLASHTIME);
                    // execute a given runnable
                    // in this case: update the ui
                    mHandler.post(mUpdateResults);
                }catch (InterruptedException ex) {
                    // If the thread is interrupted, no update is posted and the error screen never
                    // appears for that search.
                    ex.printStackTrace();
                }

            }
        };
        // start the thread
        scanDelay = thread;
        thread.start();
	}
	
	/**
	 * this runnable is posted once by method StartScanDelay()
	 * after SPLASHTIME milliseconds, and run by removeDevice.
	 * if no device has been detected, show the error projection
	 * together with the refresh button
	 */
	final Runnable mUpdateResults = new Runnable(){
		
		public void run()
		{
			
			// only if the count variable is still 0 then
			// display the error projection and the
			// refresh button
			if(media_library_count == 0){
				// The refresh text is hidden here and shown again below, so it ends up visible
				// next to the error layout.
				status.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				media_library_listView.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Duplicates are detected by Device equality. Each new device adds a row, resizes the list and
	 * updates the status count.
	 */
	public void addDevice(Device device){
		
		// add a device to the list only if it isn't already in it
		if(!DeviceArrayList.contains(device)){
				
				DeviceArrayList.add(device);
			
				String name = device.getDetails().getFriendlyName();
				device.getType().getType();
				
				ListItem item = new ListItem();
	            item.setTitle(name);
	            
	            list_adapter.addItem(item);
	            
	        	// use the custom ListViewUtility to resize the ListView
				ListViewUtility myListUtil = new ListViewUtility();
				myListUtil.setListViewHeightBasedOnChildren(media_library_listView);
				
	            media_library_count++;
				
				// display the count
				
	            status.setVisibility(View.VISIBLE);

				
				String statusString = getResources().getString(R.string.setup_your_library_text);
				// The VALUE placeholder in the string resource is replaced by the count, for
				// example "VALUE" becomes "3" after the third device.
				statusString = statusString.replace("VALUE", ""+media_library_count);
				status.setText(statusString);
				
				refresh.setVisibility(View.VISIBLE);
				status.setVisibility(View.VISIBLE);
				error_layout.setVisibility(View.GONE);
		        media_library_listView.setVisibility(View.VISIBLE);
        }
	}
	
	
	
	/**
	 * The row is removed by matching its title against the device's friendly name. The count and
	 * status text follow, and with no device left the error screen shows.
	 */
	public void removeDevice(Device device){
		
		// only remove if the item is in it
		if(DeviceArrayList.contains(device)){
				
				DeviceArrayList.remove(device);
			
				String name = device.getDetails().getFriendlyName();
				
				list_adapter.removeItem(name);
				
				media_library_count--;
				status.setText(getResources().getString(R.string.setup_your_library_text).replace("VALUE", ""+media_library_count));
				mUpdateResults.run();
		
		}
	}
	
	public class ListViewUtility {
		
	    /**
	     * Sets the list height so that every row fits. Each row is taken as 70dp, and a divider is
	     * added between rows. For example, 3 rows at density 2.0 give 3 × 140 px plus 2 dividers.
	     * Nothing happens when the list has no adapter.
	     */
	    public void setListViewHeightBasedOnChildren(ListView listView) {
	        ListAdapter listAdapter = listView.getAdapter(); 
	        if (listAdapter != null) {

	            int totalHeight = 0;
	            // Height of one row: 70dp converted to pixels
	            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, main.getResources().getDisplayMetrics());
	            int i = 0;
	            for (i = 0 ; i < listAdapter.getCount() ; i++) {
	                totalHeight += px;
	            }                  
	            
	            ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1 ));
	            listView.setLayoutParams(params);
	            listView.requestLayout();
	        }

	    }
	}
	
	
}
