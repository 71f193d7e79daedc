/*
 * Acts as the app's central screen: a vertical layout built from the mainmenu resource that
 * switches visibility between a main menu and several screens. These are a UPnP library browser
 * and its control point, a TIDAL browser, a play queue, and stream box browse and control views
 * driven by NetAPI. init finds every child view, wires the click and touch listeners, and creates
 * one NetAPIHandler shared by both NetAPI views. The netAPIConnected flag decides whether the
 * shared volume and mute bar and the widget transport calls go to the NetAPI side or to the UPnP
 * control point. Many show and hide methods post their view changes through runOnUiThread so they
 * can be called off the UI thread.
 */
package at.bravirel.remote.views;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.ViewFlowAdapter;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.netapi.NetAPIHandler;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.tools.Utils;

import java.net.URI;

public class MainMenuView extends LinearLayout {

	public ImageView close_hint;
	public QueueView queue;
	public ServerViewNetAPI serverNetAPI;
	public ControlPointViewNetAPI controlNetAPI;

	public ServerView upnp_server;
	public ControlPointView upnp_control;
	public ImageView mute;
	public ImageView unmute;
	public ImageView voldown;
	public ImageView volup;
	public LinearLayout volume_menu_layout;
	private LinearLayout menuView;
	private ImageView stspotifyButton;
	private ImageView onOffButton;
	public RelativeLayout hintLayout;
	private TextView MainMenuText;
	private TextView LibraryText;
	private TextView StreamBoxText;
	private TextView TIDALText;
	private TextView disableHintText;
	private TextView serverHintText;
	private TextView streamBoxHintText;
	private TextView libraryDescription;
	private TextView streamboxDescription;
	private LinearLayout library_layout;
	private LinearLayout streambox_layout;
	private LinearLayout TIDAL_layout;
	/**
	 * With "upnp", showServerView returns to the UPnP library; any other value shows the TIDAL
	 * view instead.
	 */
	public String play_view_from = "upnp";
	
	private BoxControl main;
	private ViewFlowAdapter flow;
	private Settings settings;
	public TidalView tidal_server;
	public IrHandler Ir;
	/**
	 * Set true by showLibrary and false inside hideLibrary's UI-thread block; the library click
	 * refreshes the server listing only while this is true.
	 */
	private boolean libraryConnected = false;
	/**
	 * Set by showNetAPI and cleared by hideNetAPI and by the TIDAL and library clicks; it routes
	 * the shared mute, volume and widget commands to NetAPI when true and to UPnP when false.
	 */
	public boolean netAPIConnected = false;
	private NetAPIHandler netAPI;
	/**
	 * Compared here only against "browse": that value opens the stream box browse view, and any
	 * other value opens its control view.
	 */
	public String netAPIstate = "browse";
	public boolean netAPIPLaying = false;

	public MainMenuView(BoxControl context, ViewFlowAdapter flow, IrHandler irh, Settings settings) {
		super(context);
		this.main = context;
		this.flow = flow;
		this.settings = settings;
		this.Ir = irh;
		
		// menuView has no initializer, so it is still null during construction and init always
		// runs exactly once here.
		if (menuView == null) {
			init();
		}
	}

	public void onStop() {
		upnp_control.setVisibility(View.GONE);
	}

	public void showDevices() {
		upnp_control.setVisibility(View.GONE);
		upnp_server.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
	}

	/**
	 * Pushes the level to each control family whose views are showing; if views of both families
	 * are visible, both receive it.
	 */
	public void setVolume(int volume) {
		if (upnp_control.getVisibility() == View.VISIBLE || upnp_server.getVisibility() == View.VISIBLE) {
			upnp_control.setVolume(volume);
		}
		
		if (controlNetAPI.getVisibility() == View.VISIBLE || serverNetAPI.getVisibility() == View.VISIBLE) {
			controlNetAPI.setVolume(volume);
		}

	}

	/**
	 * Returns true when a sub-view consumed the press, false only when no UPnP or NetAPI view is
	 * visible, so the caller can handle it. While a server view is showing, the press is consumed
	 * with nothing done, so back does not leave the library or stream box browser.
	 */
	public boolean onBackPressed() {
		
		boolean processed = true;

		if (upnp_control.getVisibility() == View.VISIBLE) {
			// Going back from the UPnP control view returns to its server listing.
			upnp_server.setVisibility(View.VISIBLE);
			upnp_control.setVisibility(View.GONE);
		} else if (upnp_server.getVisibility() == View.VISIBLE) {
		} else if (controlNetAPI.getVisibility() == View.VISIBLE) {
			controlNetAPI.onBack();
		} else if (serverNetAPI.getVisibility() == View.VISIBLE) {
		} else {
			processed = false;
		}

		return processed;

	}

	public void onDestroy() {
		netAPI.onDestroy();
		upnp_control.onDestroy();
	}

	public void onVolumeButton(int volume, int key) {
		// Only a key value of 2 is forwarded; every other value is ignored.
		if (key == 2) {
			upnp_control.setVolume(volume);
		}
	}
	
	public void setStreaming(boolean streaming) {
		flow.setStreaming(streaming);
	}

	/**
	 * Order matters here. Views can be found only after inflating, netAPI needs both NetAPI views,
	 * and hideNetAPI and hideLibrary at the end need every field assigned, since runOnUiThread may
	 * run their blocks immediately.
	 */
	private void init() {

		this.setOrientation(LinearLayout.VERTICAL);

		// Inflating MainMenu
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated views children of this object, so the
		// findViewById calls below resolve against them.
		inflater.inflate(R.layout.mainmenu, this, true);

		// Fonts
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProLight.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProBold.otf");

		libraryDescription = (TextView) findViewById(R.id.library_description);
		streamboxDescription = (TextView) findViewById(R.id.streambox_description);

		serverHintText = (TextView) findViewById(R.id.server_hint);
		streamBoxHintText = (TextView) findViewById(R.id.streamBox_hint);
		hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);

		// never show Hint again
		disableHintText = (TextView) findViewById(R.id.disable_hint);
		// Stores "off" under "hint", which the check further down reads on later launches; the
		// close icon below only hides the hint for this instance.
		disableHintText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintLayout.setVisibility(GONE);
				settings.setCommand("hint", "off");
			}
		});
		
		close_hint = (ImageView) findViewById(R.id.close_hint);
		close_hint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hintLayout.setVisibility(GONE);
			}
		});

		// Any non-empty stored value, not only "off", keeps the hint hidden.
		if (settings.getCommand("hint").length() > 0) {
			hintLayout.setVisibility(GONE);
		}

		MainMenuText = (TextView) findViewById(R.id.main_menu_title);
		onOffButton = (ImageView) findViewById(R.id.onoff_button_main);

		// ir onOff/learn
		onOffButton.setClickable(true);
		onOffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String cmd_code = "main_menu_onoff";

				// The first tap teaches the IR code when none is stored; after that, taps send it.
				if (Ir.has_command(cmd_code)) {
					Ir.send(cmd_code);
				} else {
					Ir.learn(cmd_code);
				}
			}
		});

		// ir onOff/learn
		onOffButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				// A long press always relearns the code unless the stream remote is locked.
				boolean locked = main.MySettings.isStreamRemoteLocked();

				if (!locked) {
					final String cmd_code = "main_menu_onoff";
					Ir.learn(cmd_code);
				}
				// Returning false leaves the long press unconsumed, so Android still delivers the
				// tap click when the finger lifts.
				return false;
			}
		});

		// set on click listener for spotify Button
		stspotifyButton = (ImageView) findViewById(R.id.stxspotify);
		stspotifyButton.setClickable(true);
		stspotifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// Opens Spotify through an explicit component; when it cannot be resolved, a
					// toast is shown and the store listing opens through a market URI.
					intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
					v.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(v.getContext(), "Spotify not installed or unsupported version.", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ "com.spotify.music"));
					v.getContext().startActivity(intent);
				}
			}
		});
		
		TIDALText = (TextView) findViewById(R.id.tidal_text);

		TIDAL_layout = (LinearLayout) findViewById(R.id.tidal_layout);
		TIDAL_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isInternetConnectionAvailable(main)) {
					// Shuts down any stream box connection before opening TIDAL.
					destroyNetAPI();
					menuView.setVisibility(View.GONE);
					TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id. tidal_view);
					// The TIDAL view is found through the activity's viewFlow; both requests run
					// only while it has no session id yet.
					if (firstlogin.MyServer.tidal_sessionId == null){
						firstlogin.MyServer.getplayiturl("/tricks/1");
						firstlogin.MyServer.getcountry();
					}
					tidal_server.showTidalView();
					// The TIDAL view was wired to upnp_control in init, so UPnP volume and mute
					// are refreshed for it.
					upnp_control.getVolume();
					upnp_control.getMute();
					// Cleared so the shared volume and mute bar now drives UPnP.
					netAPIConnected = false;
				} else {
					Toast.makeText(main, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		LibraryText = (TextView) findViewById(R.id.library_text);

		library_layout = (LinearLayout) findViewById(R.id.library_layout);
		library_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.isInternetConnectionAvailable(main)) {
					destroyNetAPI();
					menuView.setVisibility(View.GONE);
					// The server view is shown even when no library is connected; it then stays in
					// the settings state that hideLibrary set.
					upnp_server.setVisibility(View.VISIBLE);
					if (libraryConnected) {
						upnp_server.showServerView();
						upnp_control.getVolume();
						upnp_control.getMute();
						netAPIConnected = false;
					}

				} else {
					Toast.makeText(main, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
				}

			}
		});

		StreamBoxText = (TextView) findViewById(R.id.streambox_text);

		streambox_layout = (LinearLayout) findViewById(R.id.streambox_layout);
		streambox_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Mirrors the library click: UPnP is disabled and reset, the menu and TIDAL are
				// hidden, and netAPIstate picks the browse or control screen.
				if (Utils.isInternetConnectionAvailable(main)) {
					// disable upnp and reset controls
					if (upnp_control != null) {
						upnp_control.disable();
						upnp_control.resetControls();
					}

					menuView.setVisibility(View.GONE);
					tidal_server.setVisibility(View.GONE);
					if (netAPIstate.equals("browse")) {
						
						serverNetAPI.setVisibility(View.VISIBLE);

					} else {
						controlNetAPI.setVisibility(View.VISIBLE);
					}

					// When connected, the view state, now playing, volume and mute are refetched;
					// otherwise a reconnect is started instead.
					if (netAPIConnected) {

						serverNetAPI.netAPI.getViewState();
						serverNetAPI.netAPI.getNowPlaying();
						serverNetAPI.showServerView();

						serverNetAPI.netAPI.getVolume();
						serverNetAPI.netAPI.getmute();

					} else {
						serverNetAPI.netAPI.reconnect();
					}

				} else {
					Toast.makeText(main, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mute = (ImageView) findViewById(R.id.volmute);
		mute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shared bar clicks the matching button on the active control view, reusing
				// that view's own logic.
				if (netAPIConnected) {
					controlNetAPI.mute.performClick();
				} else {
					upnp_control.mute.performClick();
				}
				
			}
		});

		unmute = (ImageView) findViewById(R.id.volunmute);
		unmute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (netAPIConnected) {
					controlNetAPI.unmute.performClick();
				} else {
					upnp_control.unmute.performClick();
				}
			}
		});

		mute.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				// The long press always goes to the NetAPI mute button, whatever the connection
				// flag says.
				controlNetAPI.mute.performLongClick();
				
				return false;
			}
		});

		unmute.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {			
				
				// Unmute is forwarded only while the NetAPI control view shows its IR volume
				// button.
				if (controlNetAPI.volumeButton_ir.getVisibility() == View.VISIBLE)
					controlNetAPI.unmute.performLongClick();
				
				return false;
			}
		});

		voldown = (ImageView) findViewById(R.id.voldown);
		voldown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (netAPIConnected) {
					// While the IR volume button is visible, IR volume steps replace network
					// volume.
					if(controlNetAPI.volumeButton_ir.getVisibility() == View.VISIBLE){
						controlNetAPI.voldown_ir.performClick();
					}else{
						controlNetAPI.voldown.performClick();
					}
				} else {
					upnp_control.voldown.performClick();
				}
			}
		});

		// set on touch listener for stream box voldown
		voldown.setOnTouchListener(new View.OnTouchListener() {
			// Runs for every touch event, including down, move and up. When NetAPI is not
			// connected it forces a reconnect, then hands the event to the NetAPI control's IR or
			// network volume handler.
			public boolean onTouch(View v, MotionEvent event) {
				if (!netAPIConnected) {
					serverNetAPI.netAPI.reconnect(); // force reconnect
				}
				
				if(controlNetAPI.volumeButton_ir.getVisibility() == View.VISIBLE){
					controlNetAPI.IRvolDown(event);
				}else{
					controlNetAPI.netAPIvolDown(event);
				}
				// Returning false lets the view go on processing the touch, so the click listener
				// above still fires.
				return false;
			}
		});

		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (netAPIConnected) {
					if(controlNetAPI.volumeButton_ir.getVisibility() == View.VISIBLE){
						controlNetAPI.volup_ir.performClick();
					}else{
						controlNetAPI.volup.performClick();
					}
				} else {
					upnp_control.volup.performClick();
				}
			}
		});

		// set on touch listener for stream box volup
		volup.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!netAPIConnected) {
					serverNetAPI.netAPI.reconnect(); // force reconnect
				}
				
				if(controlNetAPI.volumeButton_ir.getVisibility() == View.VISIBLE){
					controlNetAPI.IRvolUp(event);
				}else{
					controlNetAPI.netAPIvolUP(event);
				}
				
				return false;
			}
		});

		volume_menu_layout = (LinearLayout) findViewById(R.id.volume_menu_layout);
		menuView = (LinearLayout) findViewById(R.id.main_menu);

		upnp_control = (ControlPointView) findViewById(R.id.library_view);
		// The control point is set up first because the server, TIDAL and queue views each receive
		// it.
		upnp_control.setControlPointView(main, this);

		upnp_server = (ServerView) findViewById(R.id.server_view);
		upnp_server.setServerView(main, upnp_control, this, settings);
		
		tidal_server = (TidalView) findViewById(R.id.tidal_view);
		tidal_server.setTidalView(main, upnp_control, this, settings);
		tidal_server.setServer();

		// queue view
		queue = (QueueView) findViewById(R.id.queue_view);
		queue.setQueuwView(main, upnp_control, this, settings);

		// server netAPI view
		serverNetAPI = (ServerViewNetAPI) findViewById(R.id.server_view_netapi);
		serverNetAPI.setServerView(main, this);

		// control netAPI view
		controlNetAPI = (ControlPointViewNetAPI) findViewById(R.id.control_view_netapi);
		controlNetAPI.setControlPointView(main, this);

		// instantiate netAPI
		netAPI = new NetAPIHandler(this, controlNetAPI, serverNetAPI);
		serverNetAPI.setNetAPI(netAPI);
		controlNetAPI.setNetAPI(netAPI);
		
		flow.setSettingsDevices(main, upnp_control, upnp_server, this);

		// Both back ends start in their disconnected settings state until showNetAPI or
		// showLibrary is called.
		hideNetAPI();
		hideLibrary();

		MainMenuText.setTypeface(ReplicaBold);
		LibraryText.setTypeface(Replica);
		StreamBoxText.setTypeface(Replica);

		serverHintText.setTypeface(Replica);
		streamBoxHintText.setTypeface(Replica);
		disableHintText.setTypeface(ReplicaBold);

		libraryDescription.setTypeface(Replica);
		streamboxDescription.setTypeface(Replica);
		
	}
	
	public void showDeviceSettings(){
		flow.showSettingsDevices();
	}

	public void showTidalSettings(){
		flow.showSettingsTidal();
	}
	
	public void playNext() {
		queue.playNext();
	}

	public void setPaused() {
		queue.showPaused();
		main.setWidgetPaused();
	}

	public void setPlay() {
		queue.showPlaying();
		main.setWidgetPlaying();
	}

	public void playPrevious() {
		queue.playPrevious();
	}
	
	/**
	 * The widget methods route by netAPIConnected. For UPnP, previous and next go through the
	 * queue, while play and pause go to the control point.
	 */
	public void WidgetplayPrevious() {
		if (netAPIConnected) {
			netAPI.Previous();
		} else {
			queue.playPrevious();
		}
	}

	public void WidgetplayNext() {
		if (netAPIConnected) {
			netAPI.Next();
		} else {
			queue.playNext();
		}
	}

	public void WidgetsetPaused() {
		if (netAPIConnected) {
			netAPI.Pause();
		} else {
			upnp_control.Pause();
		}
	}

	public void WidgetsetPlay() {
		if (netAPIConnected) {
			netAPI.Play();
		} else {
			upnp_control.Play();
		}
	}

	public void showQueue() {
		// The queue scrolls to its current index before it becomes visible.
		queue.scrollToIndex();

		queue.setVisibility(View.VISIBLE);
		upnp_control.setVisibility(View.GONE);

	}

	public void reorderRandom() {
		// Shuffling is ignored unless the queue is on screen.
		if (queue.getVisibility() == View.VISIBLE) {
			Toast.makeText(main, "Shuffle Queue", Toast.LENGTH_SHORT).show();
			queue.reorderRandom();
		}
	}

	/**
	 * The flag is cleared inside the posted block, so a caller off the UI thread sees it change
	 * later. showLibrary, by contrast, sets it at once.
	 */
	public void hideLibrary() {
		main.runOnUiThread(new Runnable() {
			public void run() {
				upnp_server.showServerViewSettings();
				libraryConnected = false;
				if (upnp_control != null) {
					upnp_control.disable();
				}
			}
		});
	}

	public void showLibrary() {

		// The listing is refreshed only when the server view is visible. The flag is set on the
		// calling thread, while the refresh is posted.
		if (upnp_server.getVisibility() == View.VISIBLE) {
			main.runOnUiThread(new Runnable() {
				public void run() {
					upnp_server.showServerView();
				}
			});
		}

		libraryConnected = true;
	}

	public void setLibraryName(String name) {
	}

	public void showNetAPI() {
		main.runOnUiThread(new Runnable() {
			public void run() {
				serverNetAPI.showServerView();
			}
		});
		// Set on the calling thread right after the view update is posted, not inside the block.
		netAPIConnected = true;
	}

	/**
	 * Resets UPnP controls and fully tears down NetAPI on the UI thread.
	 */
	public void rendererRemoved() {

		main.runOnUiThread(new Runnable() {
			public void run() {
				if (upnp_control != null) {
					upnp_control.disable();
					upnp_control.resetControls();
				}
				destroyNetAPI();
				hideNetAPI();
			}
		});
	}

	public void destroyNetAPI() {
		controlNetAPI.resetControls();
		// netAPI is null only before init creates the handler.
		if (netAPI != null) {
			netAPI.onDestroy();
		}
	}

	/**
	 * netAPIConnected is cleared at once, before the views are reset on the UI thread, so a
	 * connection that checkNetAPI starts right after can set it again before that block runs.
	 * runOnUiThread runs the block immediately when already on the UI thread.
	 */
	public void hideNetAPI() {
		netAPIConnected = false;
		main.runOnUiThread(new Runnable() {
			public void run() {
				controlNetAPI.resetControls();

				serverNetAPI.showServerViewSettings();
			}
		});
	}

	/**
	 * NetAPI state is always reset first. A URI connects using only its host, dropping the port
	 * and path; a null URI calls destroy, which differs from the onDestroy used elsewhere.
	 */
	public void checkNetAPI(URI netAPIURI) {
		hideNetAPI();
		if (netAPI != null && netAPIURI != null) {
			netAPI.connect(netAPIURI.getHost());
		}
		if (netAPI != null && netAPIURI == null) {
			netAPI.destroy();
		}

	}

	/**
	 * Unlike showRendererView, this changes visibility directly, so it must be called on the UI
	 * thread.
	 */
	public void showMenuView() {
		upnp_control.setVisibility(View.GONE);
		upnp_server.setVisibility(View.GONE);
		menuView.setVisibility(View.VISIBLE);
		serverNetAPI.setVisibility(View.GONE);
		controlNetAPI.setVisibility(View.GONE);
		queue.setVisibility(View.GONE);
	}

	public void showServerView() {
		
		// Returns to whichever browser play_view_from names.
		if (play_view_from.equals("upnp")){
			upnp_server.setVisibility(View.VISIBLE);
		}else{
			tidal_server.setVisibility(View.VISIBLE);
		}
		upnp_control.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
		serverNetAPI.setVisibility(View.GONE);
		controlNetAPI.setVisibility(View.GONE);
		queue.setVisibility(View.GONE);
		
	}

	public void showRendererView() {
		main.runOnUiThread(new Runnable() {
			public void run() {
				upnp_server.setVisibility(View.GONE);
				tidal_server.setVisibility(View.GONE);
				upnp_control.setVisibility(View.VISIBLE);
				menuView.setVisibility(View.GONE);
				serverNetAPI.setVisibility(View.GONE);
				controlNetAPI.setVisibility(View.GONE);
				queue.setVisibility(View.GONE);
			}
		});
	}

	public void showToast(final String text) {
		main.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(main, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showDialog(final String text) {
		main.runOnUiThread(new Runnable() {
			public void run() {
				// The text is set after show, on the already displayed dialog.
				final InformationDialog infoDialog = new InformationDialog(main, "");
				infoDialog.show();
				infoDialog.setFolderInfo(text);
				infoDialog.setCanceledOnTouchOutside(true);
			}
		});
	}

	public void showServerNETAPI() {
		// Logging runs only when AppSettings.LOGGING is on.
		if (AppSettings.LOGGING)
			Log.d("netAPI", "showing Net API Server");
		main.runOnUiThread(new Runnable() {
			public void run() {
				upnp_control.setVisibility(View.GONE);
				upnp_server.setVisibility(View.GONE);
				serverNetAPI.setVisibility(View.VISIBLE);
				controlNetAPI.setVisibility(View.GONE);
				menuView.setVisibility(View.GONE);
				queue.setVisibility(View.GONE);
			}
		});
	}

	public void showControlNETAPI() {
		if (AppSettings.LOGGING)
			Log.d("netAPI", "showing NET API Control");
		// Hides every other screen and shows only the NetAPI control view, posted to the UI
		// thread.
		main.runOnUiThread(new Runnable() {
			public void run() {
				upnp_control.setVisibility(View.GONE);
				upnp_server.setVisibility(View.GONE);
				serverNetAPI.setVisibility(View.GONE);
				controlNetAPI.setVisibility(View.VISIBLE);
				menuView.setVisibility(View.GONE);
				queue.setVisibility(View.GONE);
			}
		});
	}
}
