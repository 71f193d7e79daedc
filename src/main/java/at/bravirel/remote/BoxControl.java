/*
 * Main remote-control screen. onCreate holds CPU and Wi-Fi locks, picks a paired Bluetooth device
 * for the IR handler, posts an ongoing notification with media buttons, and shows a splash for
 * SPLASHTIME ms before revealing the swipeable ViewFlow of pages supplied by ViewFlowAdapter.
 * Playback state flows outward through updateNotification, setWidgetPlaying and setWidgetPaused,
 * which refresh the notification, broadcast to the widget and, from API 14 on, update the
 * lock-screen handler. Notification button taps come back as broadcasts to the receiver from
 * registerBoradcastReceiver and are passed to viewFlowAdapter.mainMenu. The current page index in
 * position decides where hardware volume keys go, and onDestroy releases the locks, the receiver
 * and the notification.
 */
package at.bravirel.remote;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.adapter.ViewFlowAdapter;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.lockscreen.LockScreenHandler;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.tools.Utils;
import at.bravirel.remote.views.QuickRemoteItemView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import sheetrock.panda.changelog.ChangeLog;

/**
 * Implements the audio focus listener so that focus changes can be forwarded to the lock-screen
 * handler in onAudioFocusChange.
 */
public class BoxControl extends Activity implements AudioManager.OnAudioFocusChangeListener {
	
	private static final String TAG = BoxControl.class.getSimpleName();
	private LinearLayout quick_remote;
	private TextView betaTextView;
	/**
	 * Streaming setting read from Settings under the key "streaming"; loadQuickRemotes hides the
	 * Stream Box entry when it equals "Streaming: Disabled".
	 */
	private String Streaming;
	/**
	 * The notification and its RemoteViews are kept as fields because later calls change
	 * contentView in place and then re-post notifyDetails.
	 */
	private Notification notifyDetails;
	private RemoteViews contentView;
	private NotificationManager mNotificationManager;
	/**
	 * Reused widget broadcast; its action is set once in onCreate, and updateNotification and
	 * clearWidget overwrite its extras.
	 */
	private Intent notificationIntent;
	public Settings MySettings;
	/**
	 * A fixed id, so each notify call replaces the one ongoing notification and onDestroy can
	 * cancel it.
	 */
	private int SIMPLE_NOTFICATION_ID = 234283246;
	/**
	 * Index of the ViewFlow page now shown. The switch listener updates it, and dispatchKeyEvent
	 * passes it with volume key presses.
	 */
	private int position;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted to it from the
	 * splash thread run where views may be touched.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Milliseconds the splash layout stays up before StartDelayOne posts mUpdateResults.
	 */
	private static int SPLASHTIME = 1000; 
	private RelativeLayout remote_layout;
	private LinearLayout project_splash;
	/**
	 * Receiver for notification button broadcasts, kept so that onDestroy can unregister it.
	 */
	private BroadcastReceiver action;
	private InformationDialog inf;
	public ImageLoader imageLoader;
	public Typeface Replica;
	public Typeface ReplicaBold;
	private ChangeLog cl = null;
	
	/*Media Control: Lockscreen*/
	private LockScreenHandler lockHandler;
	
	
	
	/**
	 * Ends the splash by hiding project_splash and showing remote_layout. It changes views, so
	 * StartDelayOne posts it through mHandler rather than running it on its own thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
      	  	project_splash.setVisibility(View.GONE);
    		remote_layout.setVisibility(View.VISIBLE);
    		
    		/*if player not found*/
    		if(!viewFlowAdapter.devicesFound() && Streaming.equals("Streaming: Disabled")){
    		}
        }
    };
	public ViewFlow viewFlow;
	public ViewFlowAdapter viewFlowAdapter;
	public SlidingDrawer remoteSlidingDrawer;
	
	
	/**
	 * The last track title handed to the lock screen by updateNotification.
	 */
	String oldTitle = "";
	
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// With LOGGING on, the full change log dialog opens at every start of this screen.
		if(AppSettings.LOGGING){	
			cl = new ChangeLog(this);
			cl.getFullLogDialog().show();
		}
		
		// Resets the shared setup flag each time this screen is created.
		AppSettings.setUp = false;
		MySettings = new Settings(this);
		
		

		
		//-------- -------- -------- -------- -------- -------- -------- -------- --------
		setContentView(R.layout.main);
		
		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (mWakeLock == null) {
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BoxControlWakeLock");
		}
		// A partial wake lock keeps the CPU running with the screen off. Reference counting is
		// turned off, so the single release in onDestroy frees it.
		if (!mWakeLock.isHeld()) {
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();
			if(AppSettings.LOGGING)
				Log.d(TAG, "acquired wakelock");
		}
	
		WifiManager wman = (WifiManager) getSystemService(Context.WIFI_SERVICE);// wifimanager
		
		// The Wi-Fi lock is created and acquired once per instance and released in onDestroy.
		if (wifiLock == null) {
			wifiLock = wman.createWifiLock("at.bravirel.remote.BoxControl");
			wifiLock.acquire();
			if(AppSettings.LOGGING)
				Log.d(TAG, "acquired WIFIlock");
		}
		
		//Set SPP address
		if(IrHandler.sppaddress==""&& BluetoothAdapter.getDefaultAdapter()!=null){			
			    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			    // Bonded devices are scanned for a name that, lower-cased, contains one of three
			    // fragments; the matching address is stored in IrHandler.sppaddress.
			    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			    // If there are paired devices
			    if (pairedDevices.size() > 0) {
			        // Loop through paired devices
			        for (BluetoothDevice dev : pairedDevices) {
			        	Log.d("BoxcotrolBT", "device:" + dev.getAddress() + "name:" + dev.getName());
			            // getName can return null, so it is checked before toLowerCase is called.
			            if(dev.getName()!=null&&(dev.getName().toLowerCase().contains("maia ds")||dev.getName().toLowerCase().contains("remote box")||dev.getName().toLowerCase().contains("pre box ds2 digital"))){
			            	// A match found while an address is already stored sets sppmulti. The
			            	// loop keeps going, so with matches A then B, sppmulti becomes true
			            	// and B's address stays.
			            	if(IrHandler.sppaddress!="")
			            		IrHandler.sppmulti = true;
			            	
			            	IrHandler.sppaddress=dev.getAddress();
			            	
			            }
			        }
			    }
			    // Stops any device discovery in progress once the bonded list has been read.
			    mBluetoothAdapter.cancelDiscovery();
		
		}
	
		
		
		
		//-------- -------- -------- -------- -------- -------- -------- -------- --------
		imageLoader = new ImageLoader(this);
		
	
		// Both typefaces are loaded from assets once here and kept in public fields for reuse.
		Replica = Typeface.createFromAsset(getAssets(), "fonts/ReplicaProLight.otf");
		ReplicaBold =  Typeface.createFromAsset(getAssets(), "fonts/ReplicaProBold.otf");
		
		// Created even if it is never shown, because onResume calls inf.isShowing() and needs a
		// non-null dialog.
		inf = new InformationDialog(this, "Hinweis");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
        // The ongoing notification; its layout is the custom contentView built below.
        notifyDetails = new Notification(R.drawable.icon, "Box Control", System.currentTimeMillis());
        quick_remote = (LinearLayout) findViewById(R.id.quick_remote);
        remoteSlidingDrawer = (SlidingDrawer) findViewById(R.id.remoteSlidingDrawer);
        
        // Title and text start as "Box Control" and empty; updateNotification later puts the track
        // title and album here.
        contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.notification_title, "Box Control");
        contentView.setTextViewText(R.id.notification_text, "");

		Intent next = new Intent();
		next.setAction("at.boxcontrol.widget.action.next");
		// Each button gets a broadcast PendingIntent. All four use request code 0, so they stay
		// distinct only because their actions differ, and the receiver registered later listens
		// for exactly these four actions.
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 0, next, 0);
		contentView.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);
		
		Intent prev = new Intent();
		prev.setAction("at.boxcontrol.widget.action.prev");
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 0, prev, 0);
		contentView.setOnClickPendingIntent(R.id.notification_prev, prevPendingIntent);
		
		Intent play = new Intent();
		play.setAction("at.boxcontrol.widget.action.play");
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 0, play, 0);
		contentView.setOnClickPendingIntent(R.id.notification_play, playPendingIntent);
		
		Intent pause = new Intent();
		pause.setAction("at.boxcontrol.widget.action.pause");
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 0, pause, 0);
		contentView.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
    
		 notifyDetails.contentView = contentView;
		//notification bar intent
		Intent notificationBarIntent = new Intent(this, BoxControl.class);
		// Tapping the body of the notification opens this activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationBarIntent, 0);
		notifyDetails.contentIntent = contentIntent;

		
		//flags
        notifyDetails.flags |= Notification.FLAG_NO_CLEAR;
        // These flags keep the notification from being cleared by the user; onDestroy cancels it.
        notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT;
       	mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
        

       	//--------
        
        remote_layout =  (RelativeLayout) findViewById(R.id.remote_layout);
        project_splash = (LinearLayout) findViewById(R.id.project_layout);
        betaTextView = (TextView) findViewById(R.id.beta_textview);
        
        
        // In logging builds the beta label shows the installed versionName. If the lookup fails,
        // the label reads just "BETA ".
        if(AppSettings.LOGGING){

			String version = "";

            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
               
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            betaTextView.setText("BETA " + version);
        	betaTextView.setVisibility(View.VISIBLE);
                
        }
        
        
        /*if no network availbe: show infodialog*/
        if (!Utils.isInternetConnectionAvailable(this)) {
        	
        	//show inf dialog
			inf = new InformationDialog(this, getResources().getString(R.string.hint));
			// With no connection, a dialog offers OK, which closes it and shows a toast, and a
			// settings button that opens the system Wi-Fi settings. onResume closes it once a
			// connection exists.
			inf.show();
			inf.setTitle(getResources().getString(R.string.no_wifi));
			inf.set_message(getResources().getString(R.string.check_wifi));
			inf.ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					inf.cancel();
					Toast.makeText(BoxControl.this, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
					
				}
			});  
			
			inf.settings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			});
			
        	
        }
        
        /*view flow*/
        
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The adapter supplies the pages; the indicator tracks which page is shown.
		viewFlowAdapter = new ViewFlowAdapter(this, null);
		
		viewFlow.setAdapter(viewFlowAdapter, 0);
		
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		
		/*get flipped views and set correct position*/
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// Stores the page index so dispatchKeyEvent can send volume keys to the page in
				// view.
				BoxControl.this.position = position;
			}
		});
		
		

	    // Starts the splash timer; the remote layout appears SPLASHTIME ms later.
	    StartDelayOne();

       /*get streamingaddon*/	
		Streaming = MySettings.getCommand("streaming");
		
		
		/*register for Hardware incoming Media Control Commands*/
		registerBoradcastReceiver();
		
		/*Update Remote Widget*/
		notificationIntent = new Intent(
				"at.bravirel.remote.boxcontrolwidget.BoxControlWidget");
		// setAction replaces the action passed to the constructor, so these broadcasts go out with
		// action ACTION_WIDGET_RECEIVER.
		notificationIntent.setAction("ACTION_WIDGET_RECEIVER");
		
	
		//intialize Media Control Events
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The lock-screen handler exists only on API 14 and above. updateNotification,
			// setWidgetPlaying, setWidgetPaused and onDestroy check it for null first.
			lockHandler = new LockScreenHandler(this);
		}

		if(AppSettings.LOGGING)
			Log.d(TAG, "onCreate: VERSION.SDK= " + Build.VERSION.SDK_INT);
		
	    // Must come after Streaming has been read, because loadQuickRemotes calls equals on it.
	    loadQuickRemotes();
	}

	/**
	 * Each volume setter stores its mode under "volume" and passes the same mode to both the
	 * network API control and the UPnP control of the main menu page.
	 */
	public void setVolumeNo(){
		MySettings.setCommand("volume", "no");
		viewFlowAdapter.mainMenu.controlNetAPI.setVolumeNo();
		viewFlowAdapter.mainMenu.upnp_control.setVolumeNo();
	}
	
	public void setVolumeDS(){
		MySettings.setCommand("volume", "ds");
		viewFlowAdapter.mainMenu.controlNetAPI.setVolumeDS();
		viewFlowAdapter.mainMenu.upnp_control.setVolumeDS();
	}
	
	public void setVolumeRemote(){
		MySettings.setCommand("volume", "remote");
		viewFlowAdapter.mainMenu.controlNetAPI.setVolumeRemote();
		viewFlowAdapter.mainMenu.upnp_control.setVolumeRemote();
	}
	
	
	/**
	 * Sleeps SPLASHTIME on a background thread, then posts mUpdateResults to the UI handler. An
	 * interrupt skips the post and leaves the splash up; onResume may call this again after the
	 * no-network dialog closes.
	 */
	public void StartDelayOne() {
	  Thread t = new Thread() {

	   public void run() {
	    try {
	    	//show logo
	     sleep(SPLASHTIME);
	     /*Splashscreen may be closed*/

				mHandler.post(mUpdateResults);
			
	     

	    } catch (InterruptedException e) {
	     e.printStackTrace();
	    }
	   }
	  };
	  t.start();
	 }
	
	
	/**
	 * Rebuilds the quick remote bar from scratch, so repeated calls don't duplicate entries. It
	 * adds an optional Stream Box entry, then one entry per selected remote in stored order, then
	 * Settings. For example, streaming enabled with remotes A (selected) and B (not) gives Stream
	 * Box, A, Settings.
	 */
	public void loadQuickRemotes(){
		quick_remote.removeAllViews();
		if (!Streaming.equals("Streaming: Disabled")){
	    	  QuickRemoteItemView Streaming = new QuickRemoteItemView(this,"Stream Box");
	    	 
	    	  quick_remote.addView(Streaming);
	      }
		
		/*get remotes from database*/
		ArrayList<ListItem> itemBuffer = MySettings.getRemotes();
		
		Iterator<ListItem> remoteIterator = itemBuffer.iterator();
		ListItem remote;
		QuickRemoteItemView item;
		while (remoteIterator.hasNext()) {
			remote = remoteIterator.next();
			if (remote.isSelcted()) {
					item = new QuickRemoteItemView(this, remote.getTitle());
			
				quick_remote.addView(item);
			}
		}
		QuickRemoteItemView settingsRemote = new QuickRemoteItemView(this,getResources().getString(R.string.settings));
      quick_remote.addView(settingsRemote);
	}
	
    
	/**
	 * Pushes track info to up to three places: title and album to the notification, five extras to
	 * the widget, and title, bitmap, artist and album to the lock screen when its handler exists.
	 * The bitmap goes to the lock screen alone; kbps and khz go to the widget alone.
	 */
	public void updateNotification(String trackTitle,Bitmap AlbumBitmap,  String interpret,String album, String kbps,String khz){    	
		//-------- notification
		if(AppSettings.LOGGING)
			Log.d(TAG, "updateNotification: "+trackTitle);
        contentView.setTextViewText(R.id.notification_title, trackTitle);
        contentView.setTextViewText(R.id.notification_text, album);
        mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);

        //--------- widget
        if(notificationIntent.getExtras() !=null){
	    	notificationIntent.getExtras().clear();
	    	
	    }
	    // putExtra overwrites earlier values under the same keys, so each broadcast carries the
	    // latest track.
	    notificationIntent.putExtra("trackTitle", trackTitle);
	    notificationIntent.putExtra("interpret", interpret);
	    notificationIntent.putExtra("album", album);
	    notificationIntent.putExtra("kbps", kbps);
	    notificationIntent.putExtra("khz", khz);
	    sendBroadcast(notificationIntent);
	    
	    if(lockHandler!=null){
	    	oldTitle = trackTitle;
	    	lockHandler.displayOnLock(trackTitle, AlbumBitmap, interpret, album);
	    	if(AppSettings.LOGGING)
	    		Log.d(TAG, "LockSreen Bitmap: "+AlbumBitmap);
	    }
	}
	
	/**
	 * Resets the widget to a placeholder that invites opening the app, with the other fields and
	 * "time" set empty; onDestroy calls it.
	 */
	public void clearWidget(){

        if(notificationIntent.getExtras() !=null){
	    	notificationIntent.getExtras().clear();
	    	
	    }
	    notificationIntent.putExtra("trackTitle", "Tap to open Box Control");
	    notificationIntent.putExtra("interpret", "");
	    notificationIntent.putExtra("album","");
	    notificationIntent.putExtra("kbps", "");
	    notificationIntent.putExtra("khz", "");
	    notificationIntent.putExtra("time", "");
	    sendBroadcast(notificationIntent);
	    	    
	}
	
	/**
	 * Notifies the widget that the music is playing, so that the correct play button is displayed
	 */
	public void setWidgetPlaying(){

        // Uses a fresh intent rather than notificationIntent. Its action is replaced with
        // ACTION_WIDGET_RECEIVER_STATE, and it carries only the state extra.
        Intent active = new Intent(
				"at.bravirel.remote.boxcontrolwidget.BoxControlWidget");
		active.setAction("ACTION_WIDGET_RECEIVER_STATE");
		active.putExtra("state", "playing");
		sendBroadcast(active);
		
		if(lockHandler!=null)
			lockHandler.setControlClientPLaying(true);
		
		//Notification Icons on Pause and Play
		contentView.setViewVisibility(R.id.notification_play, View.GONE);
		// While playing, the notification shows pause and hides play; notifying again with the
		// same id applies the changed RemoteViews.
		contentView.setViewVisibility(R.id.notification_pause, View.VISIBLE);
		mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
		
	     
		    
		
	}
	
	/**
	 * Mirror of setWidgetPlaying: it sends state "paused", tells the lock screen playback stopped,
	 * shows play and hides pause.
	 */
	public void setWidgetPaused(){

        Intent active = new Intent(
				"at.bravirel.remote.boxcontrolwidget.BoxControlWidget");
		active.setAction("ACTION_WIDGET_RECEIVER_STATE");
		active.putExtra("state", "paused");
		sendBroadcast(active);
		
		if(lockHandler!=null)
		lockHandler.setControlClientPLaying(false);
		
		//Notification Icons on Pause and Play
		contentView.setViewVisibility(R.id.notification_play, View.VISIBLE);
		contentView.setViewVisibility(R.id.notification_pause, View.GONE);
		mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);

		
	}
	
    /**
     * Volume keys are consumed here and return true, so they never reach the default dispatch;
     * every other key goes to super. Volume up acts on key release and volume down on key press,
     * calling onVolumeButton with 1 or 0 and the current page.
     */
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;

		int action = event.getAction();
		int keyc =event.getKeyCode();
			
		switch (keyc) {

		
		 // VOLUME UP BUTTON
		 case (KeyEvent.KEYCODE_VOLUME_UP):
			 	if(action == KeyEvent.ACTION_UP)
					viewFlowAdapter.onVolumeButton(1, position);
		    break;
		    // VOLUME DOWN BUTTON
		 case (KeyEvent.KEYCODE_VOLUME_DOWN):
			 	if(action == KeyEvent.ACTION_DOWN)
			 		viewFlowAdapter.onVolumeButton(0, position);
		    break;
		 
		    default:
		    	handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
    
    /**
     * If viewFlow is null, rebuilds the ViewFlow, adapter, indicator and switch listener as
     * onCreate does. If a connection is present while the no-network dialog is showing, the dialog
     * closes and the splash timer runs again.
     */
    @Override
    protected void onResume() {
    	
    	//try to restore the viewflow if it was destroyed

    	if(viewFlow==null){
    		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
    		viewFlowAdapter = new ViewFlowAdapter(this, null);
    		
    		viewFlow.setAdapter(viewFlowAdapter, 0);
    		
    		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
    		viewFlow.setFlowIndicator(indic);
    	
    		/*get flipped views and set correct position*/
    		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

    			@Override
    			public void onSwitched(View view, int position) {
    				BoxControl.this.position = position;
    			}
    		});
    		
    	}
    	
    	

    	if(Utils.isInternetConnectionAvailable(BoxControl.this)){
    		if(inf.isShowing()){
    			inf.cancel();
    		
    			StartDelayOne();}	
    	}
    	
		super.onResume();
    }
    
    
    public void jumpTo(int pos){
    	viewFlow.snapToScreen(pos);
    }
    
    public void jumpToLast(){
    	// Targets the last page: with 4 pages, getCount()-1 gives index 3.
    	viewFlow.snapToScreen(viewFlowAdapter.getCount()-1);
    }
    
    public void setLast(){
    	viewFlow.setVisibleView(viewFlowAdapter.getCount()-1, false);
    }
    
    public void refreshViewFlow(){
    	
    	// Replaces the adapter with a new one and opens it at page index 1.
    	viewFlowAdapter = new ViewFlowAdapter(this, null);
		viewFlow.setAdapter(viewFlowAdapter,1);
    	
    }
    public void setVisibleView(int view_count){
    	// Takes a one-based count: view_count 2 shows the page at index 1.
    	viewFlow.setVisibleView(view_count-1, false);
    }
	/**
	 * Set by the first back press and cleared by a background thread after 2000 ms; a second press
	 * within that window falls through to the default back handling.
	 */
	boolean exiting = false;
	@Override
	public void onBackPressed() {
		
		if(!exiting){
			/*some components want to controll the back press themself*/
			boolean state = viewFlowAdapter.onBackPressed();
			
			// A true result means a page handled the press itself, and nothing more happens here.
			if(!state){
				exiting = true;
				Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show(); 	
			
				
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
						exiting = false;
				
					}
				}).start();
			
			}
		}else 
			super.onBackPressed();

		
		
			
	}
	
	
	
	
    @Override
    protected void onDestroy() {
    	// Cancels the notification, tears down the adapter, unregisters the receiver, releases
    	// whichever locks are held and the lock-screen handler, and finally broadcasts the
    	// placeholder to the widget.
    	mNotificationManager.cancel(SIMPLE_NOTFICATION_ID);
    	
    	viewFlowAdapter.onDestroy();
    	
    	if (action != null) {
			unregisterReceiver(action);
		}
		
        if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
        
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		
		if (lockHandler!=null)
		    lockHandler.onDestroy();
		
		//clear notification
		clearWidget();
		
    	super.onDestroy();
    }
  
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single Quit item with id 0, which onOptionsItemSelected answers by finishing the
		// activity.
		menu.add(0, 0, 0,getResources().getString(R.string.quit))
				.setIcon(android.R.drawable.ic_delete);		
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			finish();	
			break;
		}
		
		return false;
	}
	
	public void registerBoradcastReceiver(){
		// Maps each action to a main menu call by substring. The four registered actions each
		// contain exactly one of the checked words; for example, "...action.next" calls
		// WidgetplayNext alone.
		action = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().contains("pause"))
					viewFlowAdapter.mainMenu.WidgetsetPaused();
				if(intent.getAction().contains("next"))
					viewFlowAdapter.mainMenu.WidgetplayNext();
				if(intent.getAction().contains("prev"))
					viewFlowAdapter.mainMenu.WidgetplayPrevious();
				if(intent.getAction().contains("play"))
					viewFlowAdapter.mainMenu.WidgetsetPlay();
				
				
			}
		};

		
		IntentFilter filterPlay = new IntentFilter();
		filterPlay.addAction("at.boxcontrol.widget.action.pause");
		filterPlay.addAction("at.boxcontrol.widget.action.play");
		filterPlay.addAction("at.boxcontrol.widget.action.next");
		filterPlay.addAction("at.boxcontrol.widget.action.prev");
		registerReceiver(action, filterPlay);
		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards configuration changes to the ViewFlow as well.
		viewFlow.onConfigurationChanged(newConfig);
		
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Forwards audio focus changes to the lock-screen handler.
		lockHandler.onAudioFocusChange(focusChange);
	}
	
	
	
}
