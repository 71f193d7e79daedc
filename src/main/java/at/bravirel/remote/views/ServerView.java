/*
 * Shows the contents of a UPnP media server as a stack of track lists, one per folder level, with
 * search, shuffle, queueing and mute controls. setServerView must run before anything else,
 * because init inflates the layout and wires the listeners using the BoxControl and menu it
 * stores. setServer then picks the ContentDirectory service and requests the root id "0". Lists
 * passed to setContent either stack a new TrackListView (offset 0), append to the current one, or
 * replace its items when reordering, and then call loadmore to ask for the next page. The folders,
 * folderIDs and IDBUFFER stacks track the browsed path; onBackPressed and goHome pop them together
 * with listLayout's children, while start, loading and stopLoading are shared between click
 * handlers and the results posted through runOnUiThread.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.upnp.ServerHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;

public class ServerView extends LinearLayout 
{
	private static final String TAG = ServerView.class.getSimpleName();
	
	/**
	 * Renderer control used by shuffle and by track clicks to start playback through
	 * setAVTransportURI. The mute buttons go through mainmenu.upnp_control instead.
	 */
	private ControlPointView upnp_control;
	private Button settingsButton;
	private LinearLayout listLayout;
	private TextView connectingLabel;
	private TrackListView listView;

	private ProgressBar loadingProgress;
	
	/**
	 * Set by setServer to the device service whose type name is "ContentDirectory". The
	 * no-argument browseMedia sends no request while this is null.
	 */
	public 	Service 	ContentDirectory;
	/**
	 * Created anew by each setServer call and null before the first one; reorderView and
	 * browseMedia check for that.
	 */
	private ServerHandler MyServer;
	private BoxControl main;
	
	private LinearLayout server_view;
	private LinearLayout server_view_settings;

	// Media Library is always the first one
	// first item in the list
	public int start = 0;
	/**
	 * Display names of the browsed path, parallel to folderIDs. Index 0 is the root, the last
	 * entry is the current folder, and search pushes a copy of the top entry.
	 */
	private ArrayList<String>  folders = new ArrayList<String>();
	/**
	 * Object ids parallel to folders, with root id "0". browseMedia and reorderView request the
	 * top id.
	 */
	private ArrayList<String> folderIDs = new ArrayList<String>();
	/**
	 * Non-empty only while a search is pending. Its value decides whether setContent keeps paging
	 * and whether OnScroll may page at all.
	 */
	private String SearchText = "";
	/**
	 * UPnP ContentDirectory sort string, sent with every browse request: ascending by dc:title.
	 */
	private String sortCriterion = "+dc:title";
	/**
	 * True while a request is outstanding, which keeps OnScroll from paging. Cleared by empty
	 * batches, search results and setFailure.
	 */
	public boolean loading = false;
	public boolean SearchList = false;
	/**
	 * Set by reorderView so the next setContent replaces the current list's items instead of
	 * stacking a new list; setContent then clears it.
	 */
	public boolean reorder = false;
	/**
	 * While true, clicks, long clicks and back are ignored, and browseMedia does not show the
	 * progress bar.
	 */
	public boolean editmode = false;
	/**
	 * Parent ids of the received lists, each trimmed at its last "$" and stored without
	 * duplicates. onBackPressed never pops the last entry, and goHome keeps only the first.
	 */
	private ArrayList<String> IDBUFFER = new ArrayList<String>();
	/**
	 * Set by onBackPressed while a load is showing. The next setContent or addContent then
	 * discards its batch and resets this flag.
	 */
	private boolean stopLoading = false;
	private ImageView searchButton;
	private ImageView shuffle;
	/**
	 * The batch last passed to setContent, read later by the runnable that setContent posts to the
	 * UI thread.
	 */
	private ArrayList<TrackItem> MyTrackList;
	/**
	 * Position, among the first three items, of the music folder used by setContent's automatic
	 * descent.
	 */
	int musicIndex = 0;
	
	private LinearLayout muteLayout;
	private ImageView mute;
	private ImageView unmute;
	private RelativeLayout albumLayout;
	private TextView directoryLabel;
	private ImageView albumCover;
	private TextView emptyLabel;
	private LinearLayout editLayout;
	/**
	 * Duration in milliseconds of the animations built by expand.
	 */
	private static int SPEED_ANIMATION_TRANSITION = 250;
	private MainMenuView mainmenu;
	private InputMethodManager imm;
	private LinearLayout backButton;
	private String id;
	private TextView songsCount;
	private Button drawerNext;
	private Button drawerLast;
	/**
	 * Item last clicked, long-clicked or picked by shuffle. The drawer buttons queue it, and
	 * loadNext browses its id.
	 */
	private TrackItem selection;
	private SlidingDrawer queueDrawer;
	private TextView drawerText;
	private ImageView rendereButton;
	private EditText searchEdit;
	private ImageView homeButton;
	private TextView setupdescriptionLabel;
	private String parentId;
	private Button drawerCancel;
	
	/**
	 * Stores the collaborators before calling init, because init dereferences main and mainmenu.
	 */
	public void setServerView(BoxControl main,ControlPointView upnp_control,MainMenuView mainmenu,Settings set)
	{
		this.main=main;
		this.upnp_control=upnp_control;
		this.mainmenu=mainmenu;
		
		init();
	}
	/**
	 * Constructor used when the view is inflated from XML. The view stays empty until
	 * setServerView runs init.
	 */
	public ServerView(Context con, AttributeSet attr) 
	{	
		super(con,attr);
		
	}
	
	private void init()
	{ 
		setOrientation(LinearLayout.VERTICAL);
		 
		 LayoutInflater layoutInflater = (LayoutInflater) getContext()
				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 layoutInflater.inflate(R.layout.server, this, true);
		 
		 server_view_settings=(LinearLayout) findViewById(R.id.server_view_settings);
		 server_view=(LinearLayout) findViewById(R.id.server_view);
		 
		 // The browser stays hidden until showServerView, which also hides the settings panel.
		 server_view.setVisibility(GONE);
		 
		muteLayout = (LinearLayout) findViewById(R.id.mute_layout_upnpserver);
		
		 
		 // Fonts loaded from the app assets and applied to the labels and buttons below.
		 final Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				    "fonts/ReplicaProBold.otf");
		 final Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				    "fonts/ReplicaProLight.otf");
		
		
		settingsButton = (Button) this.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				mainmenu.showDeviceSettings();
			}
		});
		
		
		mute = (ImageView) this.findViewById(R.id.volmute_upnpserver);
		unmute = (ImageView) this.findViewById(R.id.volunmute_upnpserver);
		
		mute.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Forwards the click to the renderer control's mute view so that its listener does
				// the work. setMuted then swaps which of the two icons is shown.
				mainmenu.upnp_control.mute.performClick();
			}
		});
		
		unmute.setOnClickListener(new OnClickListener() 
		{
		
			@Override
			public void onClick(View arg0) 
				{
				mainmenu.upnp_control.unmute.performClick();			
				}
		});
		
		
		albumLayout = (RelativeLayout) this.findViewById(R.id.albumCover_layout);
		songsCount= (TextView) this.findViewById(R.id.songCount_label);
		albumCover= (ImageView) this.findViewById(R.id.albumCover);

		queueDrawer = (SlidingDrawer) this.findViewById(R.id.queue_drawer);
		drawerText = (TextView) this.findViewById(R.id.slideButton);
		drawerText.setTypeface(Replica);
		
		emptyLabel = (TextView) this.findViewById(R.id.empty_label);
		emptyLabel.setTypeface(Replica);
		
		drawerNext = (Button) this.findViewById(R.id.playNextButton);
		drawerText.setTypeface(ReplicaBold);
		drawerNext.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The long-clicked track is given to the queue's insertContent; the drawer closes
				// afterwards in every case.
				mainmenu.queue.insertContent(selection);
				queueDrawer.animateClose();
			}
		});
		
		drawerLast = (Button) this.findViewById(R.id.playLastButton);
		drawerLast.setTypeface(ReplicaBold);
		drawerLast.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mainmenu.queue.addContent(selection);
				queueDrawer.animateClose();
			}
		});
		
		drawerCancel = (Button) this.findViewById(R.id.cancelButton);
		drawerCancel.setTypeface(ReplicaBold);
		drawerCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				queueDrawer.animateClose();
			}
		});
		
		drawerNext.setTypeface(ReplicaBold);
		drawerLast.setTypeface(ReplicaBold);
		drawerCancel.setTypeface(ReplicaBold);
		drawerText.setTypeface(Replica);
		
		imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		editLayout = (LinearLayout) this.findViewById(R.id.edit_layout);

		loadingProgress = (ProgressBar) this.findViewById(R.id.loadingProgress);
		loadingProgress.setVisibility(View.GONE);
		
		searchEdit = (EditText) this.findViewById(R.id.searchEdit);
		searchButton = (ImageView) this.findViewById(R.id.search_button);
		searchButton.setClickable(true);
		searchButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles the search bar. A visible bar collapses, SearchText is cleared and the
				// keyboard hides when the animation ends. A hidden bar expands, and the edit field
				// then takes focus with a forced keyboard.
				if(editLayout.getVisibility()==View.VISIBLE)
				{
					Animation anim = expand(editLayout, false);
					anim.setAnimationListener(new Animation.AnimationListener() 
				    {
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) 
						{					
							imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
							
						}
					});
					editLayout.startAnimation(anim);				
					// Cleared right away while the collapse still runs; the text in searchEdit
					// itself stays.
					SearchText="";
				}
				else
				{
					Animation anim = expand(editLayout, true);
					anim.setAnimationListener(new Animation.AnimationListener() 
				    {
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) 
						{				
							searchEdit.requestFocus();
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					});
					editLayout.startAnimation(anim);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			 @Override
			 public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
			 {
			        boolean handled = false;
			        // Only the keyboard's search action starts a search. Other actions return
			        // false so that default handling continues.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH)
			        {
			        	search();
			        	  handled = true;
			            
			        }
			        return handled;
			 }
		});
		
		homeButton=(ImageView) this.findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goHome();
			}
		});
		
		rendereButton=(ImageView) this.findViewById(R.id.render_button);
		rendereButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The renderer view opens only while the control's isPLaying flag is set;
				// lockRenderView clears that flag.
				if(mainmenu.upnp_control.isPLaying==true)
				{
					mainmenu.upnp_control.getVolume();
					mainmenu.showRendererView();
				}
			}
		});
		
		backButton=(LinearLayout) this.findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		directoryLabel = (TextView) this.findViewById(R.id.directory_label);
		directoryLabel.setTypeface(ReplicaBold);
		connectingLabel = (TextView) this.findViewById(R.id.connectingLabel);
		connectingLabel.setTypeface(Replica);
		settingsButton.setTypeface(ReplicaBold);
		setupdescriptionLabel = (TextView) this.findViewById(R.id.setupdescriptionLabel);
		setupdescriptionLabel.setTypeface(Replica);
		
		
		listLayout = (LinearLayout) this.findViewById(R.id.list_layout);
		
		// Initial list. setServer removes every child of listLayout, so after a server is chosen
		// the root list comes from the first setContent at offset 0.
		listView = new TrackListView(main);
		listView.setServerView(this);
		listLayout.addView(listView);

		
		
		shuffle = (ImageView) this.findViewById(R.id.shuffle);
		shuffle.setOnClickListener(new OnClickListener() 
		{
			// Plays a random item from the current list and queues the whole list from that
			// position. Folders without a URL are ignored, and so is an empty list.
			@Override
			public void onClick(View v) 
			{
				// Random.nextInt throws IllegalArgumentException for a bound of 0, so this check
				// must come first.
				if(listView.getCount()==0)
				{
					return;
				}
	    	    Random rand = new Random();
	    	    // A list of 25 rows yields an index from 0 to 24.
	    	    int randomIndex=rand.nextInt(listView.getCount());
	    	    
	    	    selection=listView.getItem(randomIndex);
	    	    if(selection.getURL()!=null)
	    	    {
		    	    mainmenu.netAPIPLaying=false;
		    	    upnp_control.setAVTransportURI(selection.getURL(),selection.getPicURL(),selection.getTrackName(),selection.getArtist(),selection.getAlbum(),selection.getKBPS(),selection.getKHZ(),true,selection.MetaData,false);
		    	    searchButton.setVisibility(View.GONE);
		    	    SearchText="";
		    	    
		    	    // The whole current list becomes the queue. listIndex is looked up in
		    	    // itemBuffer after setContent, and then pushNext is called.
		    	    mainmenu.queue.setContent(listView.track_adapter.getAllItems());
		    	    mainmenu.queue.listIndex=mainmenu.queue.itemBuffer.indexOf(selection);
		    	    mainmenu.queue.pushNext();
	    	    }
			}
		});
		
		// Root entries of the path stacks; setServer resets them to the same values.
		folders.add("Media Library");
		folderIDs.add("0");
		
		// The "volume" setting: "no" hides the mute controls, "remote" or "ds" show them, and null
		// or any other value leaves the layout's default.
		String volume = main.MySettings.getCommand("volume");
		if(volume!=null)
		{
			if(volume.equals("no"))
			{
				showMuteButton(false);
			}
			else if(volume.equals("remote"))
			{
				showMuteButton(true);
			}
		}
		if(volume!=null && volume.equals("ds"))
		{
			showMuteButton(true);
		}
	}
	

	public void showMuteButton(boolean state)
	{
		Log.d(TAG, "showMuteButton:" +state);
		if(state)
		{
			muteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			muteLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * True means muted: only the unmute icon is shown, otherwise only the mute icon.
	 */
	public void setMuted(boolean state)
	{
		Log.d(TAG, "setMuted:" +state);
		if(state)
		{
			mute.setVisibility(View.GONE);
			unmute.setVisibility(View.VISIBLE);
		}
		else
		{
			mute.setVisibility(View.VISIBLE);
			unmute.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only acts when more than one list is stacked. It removes every list but the first and trims
	 * each path stack to its first entry, so the root list is current again.
	 */
	public void goHome()
	{
		if(listLayout.getChildCount()>1)
		{
			listLayout.removeViews(1, listLayout.getChildCount()-1);
			// After removeViews a single child remains, so this is the child at index 0.
			listView = (TrackListView) listLayout.getChildAt(listLayout.getChildCount()-1);
			listView.setVisibility(View.VISIBLE);
			
			String idbuffer =IDBUFFER.get(0);
			IDBUFFER = new ArrayList<String>();
			IDBUFFER.add(idbuffer);
			
			String folder =folders.get(0);
			folders = new ArrayList<String>();
			folders.add(folder);
			
			directoryLabel.setText("Media Library");
			
			String folderID =folderIDs.get(0);
			folderIDs = new ArrayList<String>();
			folderIDs.add(folderID);
			
			
			albumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the playing flag and greys the note icon. The render button then does nothing until
	 * isPLaying is set again; unlockNote only restores the icon.
	 */
	public void lockRenderView()
	{
		mainmenu.upnp_control.isPLaying=false;
		rendereButton.setImageResource(R.drawable.note_inactive);		
	}
	
	/**
	 * Pages once the last visible row reaches the end, no load is pending, no search is active and
	 * more than 10 rows are shown. For example, first 40 plus 10 visible equals a total of 50,
	 * which triggers loadmore.
	 */
	public void OnScroll(int firstVisibleItem, int visibleItemCount,int totalItemCount)
	{
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		if ((lastVisibleItem == totalItemCount) && loading==false ) 
	    {
	         // load more content
            if(SearchText.length()==0)
			{
            	if(listView.getCount()>10)
            	{
            		loadmore();
            	}
			}
	    }
		
	}
	
	/**
	 * Ignored in edit mode. A track opens the queue drawer titled with its name, and a folder
	 * opens an information dialog with its name.
	 */
	public void OnItemLongClick(View view, int postiton, long id)
	{
		if(editmode==false)
		{
			ContentItemView item=(ContentItemView) view;
			if(item.track.folder==false)
			{
				selection=item.track;
				queueDrawer.animateOpen();
				drawerText.setText(selection.getTrackName());
			}
			else
			{
				InformationDialog infoDialog = new InformationDialog(main, "");
				infoDialog.show();
				infoDialog.setFolderInfo(item.track.getTrackName());
				infoDialog.setCanceledOnTouchOutside(true);
			}
		}
	}
	
	public void unlockNote()
	{
		rendereButton.setImageResource(R.drawable.note);
	}

	
	/**
	 * Requests the selection's children from the current start offset, using the current search
	 * text and sort.
	 */
	public void loadNext()
	{
		MyServer.browseMedia(ContentDirectory,selection.getId(),start,SearchText,sortCriterion);	
	}
	
	/**
	 * A folder starts a new level from offset 0. If the progress bar already shows, only
	 * MyServer.ingoreRespsonse is set and no request is sent. A track with a URL starts playback
	 * and queues the list.
	 */
	public void OnItemClick(View view, int postiton, long id)
	{
		if(editmode==false)
		{
			SearchText="";		    
			selection=listView.getItem(postiton);
			parentId=selection.getParentId();

		    if(selection.folder==true)
		    {
				start=0;
				loading=true;
				if(loadingProgress.getVisibility()==View.VISIBLE)
				{
					MyServer.ingoreRespsonse=true;
				}
				else
				{
					MyServer.browseMedia(ContentDirectory,selection.getId(),start,SearchText,sortCriterion);
				}
				
				if(AppSettings.LOGGING) Log.d(TAG, "Item: folder");
				if(selection.album==true || selection.getPicURL()!=null)
				{
					if(AppSettings.LOGGING) Log.d(TAG, "Item: album");
						
						albumLayout.setVisibility(View.VISIBLE);
						// Shows the cover of an album or of any folder with a picture URL.
						main.imageLoader.DisplayImage(selection.getPicURL()+"?",albumCover,64);
						if(AppSettings.LOGGING) Log.d(TAG, "Item PicURL: " + selection.getPicURL());
				}
				
				folders.add(selection.getTrackName());
				folderIDs.add(selection.getId());
				
				directoryLabel.setText(selection.getTrackName());
				
				if(AppSettings.LOGGING) Log.d(TAG, "onItemClick ParentID: "+parentId);
				
			    loadingProgress.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				// The current list is hidden, not removed. It stays in listLayout as the parent
				// level, and onBackPressed relies on its GONE state.
				listView.setVisibility(View.GONE);
				emptyLabel.setVisibility(View.GONE);
		    }
		    else
		    {
		    	if(selection.getURL()!=null)
		    	{
		    	    mainmenu.upnp_server.lockRenderView();
		    	    upnp_control.setAVTransportURI(selection.getURL(),selection.getPicURL(),selection.getTrackName(),selection.getArtist(),selection.getAlbum(),selection.getKBPS(),selection.getKHZ(),true,selection.MetaData,false);
		    	    searchButton.setVisibility(View.GONE);
		    	    emptyLabel.setVisibility(View.GONE);
		    	    SearchText="";
		    	    
					mainmenu.play_view_from="upnp";
					
	    	    	// The queue takes the whole list, with listIndex at the clicked track. Unlike
	    	    	// shuffle, pushNext is not called.
	    	    	mainmenu.queue.setContent(listView.track_adapter.getAllItems());
	    	    	mainmenu.queue.listIndex=mainmenu.queue.itemBuffer.indexOf(selection);
		    	}

		    }
		}
	}
	
	/**
	 * Requests the next page only if the list grew past the last offset. For example, start 0 with
	 * 50 rows sets start to 50; another 30 rows sets it to 80; if no rows arrive, count equals
	 * start and paging stops.
	 */
	public void loadmore()
	{
		int count=listView.getCount();
		
		if(count>start)
		{
			if(stopLoading==false)
			{
				loading=true;
				start=listView.getCount();
				if(AppSettings.LOGGING) Log.d(TAG, "Loading from " + start);
				browseMedia();
			}
		}
	}
	

	
	/**
	 * An empty search field does nothing. Otherwise results load from offset 0 into a new list,
	 * stacked with another entry of the current folder so that back pops that entry with it.
	 */
	public void search()
	{
		// Stored before the length check, so an empty field also clears SearchText.
		SearchText=searchEdit.getText().toString();
		if(SearchText.length()>0)
		{
			SearchList=true;
			folders.add(folders.get(folders.size()-1));
			folderIDs.add(folderIDs.get(folderIDs.size()-1));
	    	listView.setVisibility(View.GONE);
	    	start=0;
			// Uses the duplicated top folder id with the search text, and start is 0, so
			// setContent stacks a new list.
			browseMedia();
			
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}
	
	public void showServerView()
	{
		server_view.setVisibility(VISIBLE);
		server_view_settings.setVisibility(GONE);
	}

	public void showServerViewSettings()
	{
		server_view_settings.setVisibility(VISIBLE);
	}
	
	
	/**
	 * Reloads the folder being browsed (the last on the folder stack) from offset 0 with the
	 * current sort. The reorder flag makes setContent replace the items instead of stacking a new
	 * list.
	 */
	public void reorderView()
	{
		// Nothing can be reloaded before setServer has created MyServer.
		if(MyServer!=null)
		{
			start=0;
			loading=true;
			SearchText="";
			reorder=true;
			listView.clear();
			loadingProgress.setVisibility(View.VISIBLE);
			// Sent on the calling thread, unlike browseMedia, which starts a new thread.
			MyServer.browseMedia(ContentDirectory,folderIDs.get(folderIDs.size()-1),start,SearchText,sortCriterion);
		}
	}
	
	/**
	 * Each call builds a new ServerHandler, resets the path stacks to the root and posts the UI
	 * reset and the root request to the UI thread.
	 */
	public void setServer(AndroidUpnpService upnpService, Device<?,?,Service>server_device)
	{
		MyServer = new ServerHandler(this,upnpService);
		
		Service[] Services=server_device.getServices(); 
		for(int i=0; i < Services.length; i++)
		{
			// Cling's getType gives the bare type name of the service type. With no break, the
			// last matching service wins, and with none ContentDirectory keeps its previous value.
			if(Services[i].getServiceType().getType().equals("ContentDirectory"))
			{
				ContentDirectory=Services[i];
			}
		}
		
		folders= new ArrayList<String>();
		folderIDs= new ArrayList<String>();
		folders.add("Media Library");
		folderIDs.add("0");
		
		start=0;
		loading=true;
		main.runOnUiThread(new Runnable() {
		    public void run() {
		       // Drops every stacked list, so the first setContent at offset 0 adds the root list
		       // as the only child.
		       listLayout.removeAllViews();
				
				albumLayout.setVisibility(View.GONE);
				emptyLabel.setVisibility(View.GONE);
				albumCover.setImageResource(R.drawable.albumart);

				directoryLabel.setText("Media Library");
				connectingLabel.setVisibility(View.VISIBLE);
				MyServer.browseMedia(ContentDirectory,"0",start,SearchText,sortCriterion);
		      }
		   });
		
	}
	
	public void browseMedia()
	{
		
		id=("0");
		// With only the root on the stack the request uses "0".
		if(folderIDs.size()>1)
		{
			id=(folderIDs.get(folderIDs.size()-1));
		}	
		if(AppSettings.LOGGING) Log.d(TAG, "browseMedia Id: " + id);
		if(MyServer!=null)
		{
			if(ContentDirectory!=null)
			{
				if(editmode==false)
				{
					loadingProgress.setVisibility(View.VISIBLE);
				}
				
				// The thread reads id, start, SearchText and sortCriterion when it runs, so it
				// uses their values at that moment.
				new Thread(new Runnable() 
				{
				    public void run() 
				    {				    	
			    		loading=true;
						MyServer.browseMedia(ContentDirectory,id,start,SearchText,sortCriterion);
				    }
				}).start();
			}
		}

	}

	/**
	 * Accepts only a non-empty batch while no back press is pending. The parent id of the first
	 * item is trimmed at its last "$", so "0$1$12" becomes "0$1", and is pushed onto IDBUFFER if
	 * not already present.
	 */
	public void setContent(final ArrayList<TrackItem> TrackList) 
	{
		if(TrackList!=null && TrackList.size()>0 && stopLoading==false)
		{
			if(AppSettings.LOGGING) Log.d(TAG, "setContent to List");
			
			MyTrackList=TrackList;
			parentId = MyTrackList.get(0).getParentId();
			
			if(parentId.contains("$"))
			{
				parentId=parentId.substring(0,parentId.lastIndexOf("$"));
			}
			
			if(IDBUFFER.contains(parentId)==false)
			{
				IDBUFFER.add(parentId);
			}
			
			main.runOnUiThread(new Runnable() {
			    public void run() 
			    {
			    	boolean music = false;
			    	boolean pictures = false;
			    	boolean videos = false;
			    	
			    	// Only lists of at least three items are checked, and only their first three
			    	// names, against the names listed for music, pictures and videos.
			    	for(int i=0; i < 3; i++)
			    	{
			    		if(MyTrackList.size()>=3)
			    		{
				    		if(MyTrackList.get(i).getTrackName().equals("Musik") || MyTrackList.get(i).getTrackName().equals("Music"))
				    		{
				    			music=true;
				    			musicIndex=i;
				    		}
				    		if(MyTrackList.get(i).getTrackName().equals("Pictures") || MyTrackList.get(i).getTrackName().equals("Bilder"))
				    		{
				    			pictures=true;
				    		}
				    		if(MyTrackList.get(i).getTrackName().equals("Videos") || MyTrackList.get(i).getTrackName().equals("Video") )
				    		{
				    			videos=true;
				    		}
			    		}
			    	}
			    	
			    	
			    	// When all three folders appear, this batch is not shown at all. The music
			    	// folder is pushed onto the path and requested, as a folder click would do.
			    	if(music && pictures && videos)
			    	{
						start=0;
						folders.add(MyTrackList.get(musicIndex).getTrackName());
						folderIDs.add(MyTrackList.get(musicIndex).getId());
						
						directoryLabel.setText(MyTrackList.get(musicIndex).getTrackName());
						// The answer replaces MyTrackList from another thread, so it is asked for last.
						MyServer.browseMedia(ContentDirectory,MyTrackList.get(musicIndex).getId(),start,SearchText,sortCriterion);	
						
						if(AppSettings.LOGGING) Log.d(TAG, "onItemClick ParentID: "+parentId);
						
					    loadingProgress.setVisibility(View.VISIBLE);
						searchButton.setVisibility(View.GONE);
						editLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
			    	}
			    	else
			    	{
				    	// Counts only this batch, so an appended page shows its own size rather
				    	// than the list total.
				    	int size=MyTrackList.size();
					    if(size ==1)
					    {
					    	songsCount.setText(MyTrackList.size()+" Song");
					    }
					    if(size >1)
					    {
					    	songsCount.setText(MyTrackList.size()+" Songs");
					    }
	
						// The search button is offered only below the root.
						if(folders.size()>1)
						{
							searchButton.setVisibility(View.VISIBLE);
						}
						else
						{
							searchButton.setVisibility(View.GONE);
							editLayout.setVisibility(View.GONE);
						}
						if(reorder)
						{
							reorder=false;
							listView.setItems(MyTrackList);
						}
						else
						{
							// Offset 0 stacks a new list on top of the hidden parent; a later
							// offset appends to the current list.
							if(start==0)
							{
								listView= new TrackListView(main);
								listView.setServerView(ServerView.this);
								listView.setItems(MyTrackList);
								listLayout.addView(listView);
							}
							else
							{
								listView.addItems(MyTrackList);								
							}
						}
						connectingLabel.setVisibility(View.GONE);
						// After browse results the next page is requested at once, so a folder
						// loads page by page until an empty batch hides the progress bar. Search
						// results instead end the load and reset the search state.
						if(SearchText.length()==0)
						{
							loadmore();
						}
						else
						{
							searchEdit.setText("");	
							SearchText="";
							loadingProgress.setVisibility(View.GONE);
							emptyLabel.setVisibility(View.GONE);	
							loading=false;
							stopLoading=false;
						}
			    	}
			    }
			});	
		}
		else
		{
			if(AppSettings.LOGGING) Log.d(TAG, "setContent NOT to List");
			// A null, empty or discarded batch ends the load and shows the empty label; the flags
			// are reset on the calling thread.
			main.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
					emptyLabel.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
			    }
			});
			loading=false;
			stopLoading=false;
		}
	}
	
	/**
	 * The checks run on the UI thread. A good batch is appended and paging continues; an empty or
	 * discarded one ends the load without showing the empty label.
	 */
	public void addContent(final ArrayList<TrackItem> TrackList)
	{
		main.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {  
		    	if(TrackList!=null && TrackList.size()>0 && stopLoading==false)
				{
					listView.addItems(TrackList);
	    			loadmore();
	    			if(AppSettings.LOGGING) Log.d(TAG, "addContent to list");
				}
				else
				{
					if(AppSettings.LOGGING) Log.d(TAG, "addContent NOT to list");
					loadingProgress.setVisibility(View.GONE);
					loading=false;
					stopLoading=false;
				}
		    }
		});
	}
	/**
	 * Ends a failed load by hiding the progress bar and clearing loading. start and stopLoading
	 * are left unchanged.
	 */
	public void setFailure()
	{
		

		main.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
				loadingProgress.setVisibility(View.GONE);
				loading=false;
		    }
		});
	}
	

	
	/**
	 * Pops one folder level, keeping at least the root in each stack. If a load is running, it is
	 * flagged so its result is discarded. A list hidden for a folder that got no list of its own
	 * (still loading, or empty) is shown again instead of removed. With a single shown list, the
	 * menu is shown. Always returns false.
	 */
	public boolean onBackPressed()
	{

		// A running load is flagged so that its next result is discarded.
		if(loadingProgress.getVisibility()==View.VISIBLE)
		{
			stopLoading=true;
		}
		
		emptyLabel.setVisibility(View.GONE);
		if(editmode==false)
		{
			// Pops a level when lists are stacked or the current list is hidden for a folder that
			// is still loading.
			if(listLayout.getChildCount()>1 || listView.getVisibility()==View.GONE)
			{
				SearchText="";
				if(IDBUFFER.size()>1)
				{
					IDBUFFER.remove(IDBUFFER.size()-1);
				}
				if(AppSettings.LOGGING) Log.d(TAG, "onBack Ids: " + IDBUFFER.toString());
				if(AppSettings.LOGGING) Log.d(TAG, "onBack Folders: " + folders.toString());
				if(folders.size()>1)
				{
					folders.remove(folders.size()-1);
					directoryLabel.setText(folders.get(folders.size()-1));
				}
			    if(folderIDs.size()>1)
			    {
			    	folderIDs.remove(folderIDs.size()-1);
			    }
			    
			    start=0;

	    		// SearchText was cleared above, so the button shows whenever only the root is
	    		// left.
	    		if(folders.size()==1 && SearchText.length()==0)
    			{
    				searchButton.setVisibility(View.VISIBLE);
    			}
    			editLayout.setVisibility(View.GONE);
				
				albumLayout.setVisibility(View.GONE);
				albumCover.setImageResource(R.drawable.albumart);
					
				// The current list is the last child of listLayout. Removing it makes the one
				// below current again; a hidden list is the popped folder's parent and stays.
				if(listLayout.getChildCount()>1 && listView.getVisibility()!=View.GONE)
				{
					listLayout.removeView(listView);
					listView = (TrackListView) listLayout.getChildAt(listLayout.getChildCount()-1);
				}
				listView.setVisibility(View.VISIBLE);
			}
			else
			{
				// With a single list, a hidden list is shown again; otherwise back leaves the
				// browser for the main menu.
				if(listView.getVisibility()==View.GONE)
				{
					listView.setVisibility(View.VISIBLE);
				}
				else
				{
					mainmenu.showMenuView();
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Builds, but does not start, an animation that grows a view from 0 to its measured height or
	 * shrinks it to 0 and then sets it GONE. The caller starts it and may attach a listener.
	 */
	public static Animation expand(final View v, final boolean expand) 
	{
	    try 
	    {
	        // measure the view so its full height is known before animating
	        Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
	        m.setAccessible(true);
	        // Calls the onMeasure declared by the view's own class, with width at most the
	        // parent's width and unbounded height, so the measured height is the full content
	        // height. getDeclaredMethod finds only methods declared on that exact class; if it
	        // fails, the exception is caught and the previous measured height is used.
	        m.invoke(v, MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	    } catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
		
		final int initialHeight = v.getMeasuredHeight();

		if(expand)
		{
			// Expanding starts from height 0 and collapsing from the full height. The view is made
			// visible either way so that the collapse can be seen.
			v.getLayoutParams().height = 0;
		}
		else
		{
			v.getLayoutParams().height = initialHeight;
		}
		
		v.setVisibility(View.VISIBLE);
		
		Animation animation = new Animation() 
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) 
			{
				int newHeight;
				if(expand)
				{
					// With an initial height of 120 at time 0.5, both directions give 60. At time
					// 1, expanding gives 120 and collapsing gives 0, after which the view is set
					// GONE.
					newHeight = (int) (initialHeight * interpolatedTime);
				}
				else
				{
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				if(interpolatedTime == 1 && expand==false)
				{
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() 
			{
				// Tells the framework that the animation changes the view's bounds.
				return true;
			}
		};
		animation.setDuration(SPEED_ANIMATION_TRANSITION);
		
		return animation;
	}

	
	
}
