/*
 * A vertical panel that browses and searches a remote media list through NetAPIHandler, with back
 * and home navigation, paged loading, mute buttons and a connection/settings screen. setServerView
 * must be called first, because it stores main and mainmenu and then inflates and wires every
 * child view, and setNetAPI must supply the handler before any list action reaches netAPI. User
 * actions turn into handler requests such as browseRow, selectRow, getRows, searchRows, GoBack and
 * goHome. Methods like clearList, addContent, setemtpy, setDepth and setDirectoryLabel post their
 * view changes through main.runOnUiThread, so callers off the UI thread can use them. The fields
 * selection, listIndex, depth, mainView, loading and backButtonPressed carry navigation state
 * between these paths.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.ContentListAdapterNetAPI;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.netapi.NetAPIHandler;

import java.lang.reflect.Method;

public class ServerViewNetAPI extends LinearLayout {
	private static final String TAG = ServerViewNetAPI.class.getSimpleName();
	private BoxControl main;
	private MainMenuView mainmenu;
	private LinearLayout server_view;
	private LinearLayout server_view_settings;
	private InputMethodManager imm;
	public NetAPIHandler netAPI;
	private ProgressBar loadingProgress;
	private TextView setupdescriptionLabel, emptyLabel, setuptryingLabel, songCount;
	/**
	 * Reset to 0 by each new search and written to the log when another page of rows is requested.
	 */
	public int start = 0;
	/**
	 * Zero-based row index, derived from the chosen item's id minus one, or from its list position
	 * when the id is not numeric.
	 */
	private int listIndex = 0;
	/**
	 * Set when a page request goes out and cleared only in addContent when an item arrives, so
	 * onScroll sends no second getRows while one is pending.
	 */
	public boolean loading = false;
	private String SearchText = "";
	/**
	 * Last scroll state reported by the list; onScroll pages only when this is not idle, so a
	 * layout pass that just lands on the last row does not load more.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Duration in milliseconds of the expand and collapse animation built by expand.
	 */
	private static int SPEED_ANIMATION_TRANSITION = 250;
	private InformationDialog infoDialog;
	/**
	 * When true, Back returns to the browse view instead of stepping up a level, and clears this
	 * flag.
	 */
	public boolean search_list = false;
	private LinearLayout editLayout;
	private EditText searchEdit;
	/**
	 * Set by Back and cleared by an item click; addContent reads it at depth 2 to choose between
	 * opening the Music entry and stepping back once more.
	 */
	private boolean backButtonPressed = false;
	/**
	 * Last level given to setDepth; the search button shows from level 2 upward, and level 2 also
	 * triggers the Music auto-open in addContent.
	 */
	private int depth = 0;
	/**
	 * True only while depth is 0; Back on the main view hands control to the menu view instead of
	 * asking the handler to go back.
	 */
	private boolean mainView = true;
	
	private ImageView searchButton;
	
	// Settings Screen Elements
	private Button settingsButton, retryButton;
	private TextView directoryLabel, connectingLabel;
	public ImageView homeButton;
	public ImageView rendereButton;
	public ImageView mute, unmute; 

	// Album Cover
	private ImageView albumCover;
	private RelativeLayout albumLayout;
	
	LinearLayout backButton, muteLayout;
	
	// ListView Elements
	public ContentListAdapterNetAPI track_adapter;
	private TrackItem selection;
	private ListView content;

	/**
	 * Only builds the bare layout; no children exist until setServerView runs init.
	 */
	public ServerViewNetAPI(Context con, AttributeSet attr) {
		super(con, attr);
	}
	public void setServerView(BoxControl main, MainMenuView mainmenu) {
		this.main = main;
		this.mainmenu = mainmenu;

		init();
	}
	public void setNetAPI(NetAPIHandler netAPI) {
		this.netAPI = netAPI;
	}
	/**
	 * Needs main to be set already, because the fonts, the input method manager and the adapter
	 * are all taken from it.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.server_netapi, this, true);

		muteLayout = (LinearLayout)findViewById(R.id.mute_layout_netapiserver);
		
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		emptyLabel = (TextView) findViewById(R.id.empty_label);

		searchButton = (ImageView) findViewById(R.id.search_button);
		searchButton.setClickable(true);
		mute = (ImageView) findViewById(R.id.volmute_netapiserver);
		unmute = (ImageView) findViewById(R.id.volunmute_netapiserver);
		
		// The mute and unmute buttons forward their clicks to the matching buttons of the NetAPI
		// control view, so both views run the same handler.
		mute.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainmenu.controlNetAPI.mute.performClick();
			}
		});
		unmute.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainmenu.controlNetAPI.unmute.performClick();
			}
		});
		
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the search bar: a visible bar collapses, clears SearchText (the field's
				// text stays) and hides the keyboard once the animation ends; a hidden bar
				// expands, then takes focus and forces the keyboard open.
				if (editLayout.getVisibility() == View.VISIBLE) {
					Animation anim = expand(editLayout, false);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							imm.hideSoftInputFromWindow(
									searchEdit.getWindowToken(), 0);
						}
					});
					editLayout.startAnimation(anim);
					SearchText = "";

				} else {
					Animation anim = expand(editLayout, true);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							searchEdit.requestFocus();
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);
						}
					});
					editLayout.startAnimation(anim);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_GO) {
							search();
							handled = true;
						} else if (event != null) {
							// Any other action that carries a key event is consumed, but a search
							// runs only on the key-down, not again on the key-up of the same key.
							// With no event and an unknown action, false is returned so the
							// system handles it.
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								search();
							}
							handled = true;
						}
						return handled;
					}
				});
		albumLayout = (RelativeLayout) findViewById(R.id.albumCover_layout);
		albumCover = (ImageView) findViewById(R.id.albumCover);
		songCount = (TextView) findViewById(R.id.songCount_label);
		server_view_settings = (LinearLayout) findViewById(R.id.server_view_settings);
		server_view = (LinearLayout) findViewById(R.id.server_view);
		// The list stays hidden until showServerView; the settings screen from the layout is what
		// shows first.
		server_view.setVisibility(View.GONE);
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(),  "fonts/ReplicaProRegular.otf"); 
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),  "fonts/ReplicaProBold.otf"); 

		imm = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		loadingProgress.setVisibility(View.GONE);
		
		settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps the main view flow to its last page.
				main.viewFlow.setSelection(main.viewFlowAdapter.getCount() - 1);
			}
		});
		retryButton = (Button) findViewById(R.id.retry_button);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the description for the "trying" label and shows progress; stopLoading
				// swaps them back if the reconnect fails.
				setupdescriptionLabel.setVisibility(View.GONE);
				setuptryingLabel.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.VISIBLE);
				main.viewFlowAdapter.settings.devices.reconnectToRenderer();
			}
		});

		retryButton.setTypeface(ReplicaBold);
		settingsButton.setTypeface(ReplicaBold);

		connectingLabel = (TextView) findViewById(R.id.connectingLabel);
		connectingLabel.setTypeface(Replica);
		setupdescriptionLabel = (TextView)findViewById(R.id.setupdescriptionLabel);
		setupdescriptionLabel.setTypeface(Replica);
		setuptryingLabel = (TextView)findViewById(R.id.setuptryingLabel);
		setuptryingLabel.setTypeface(Replica);

		homeButton = (ImageView) findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		
		rendereButton= (ImageView)findViewById(R.id.render_button);
		rendereButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show render controls
				if (mainmenu.netAPIPLaying || mainmenu.controlNetAPI.playing)
				{
					if (AppSettings.LOGGING) Log.d("netAPI", "showing Net API Control from rendereButton");
					showPlayView();
				}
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
		directoryLabel.setText("Stream Box");

		content = (ListView) findViewById(R.id.content_list);

		track_adapter = new ContentListAdapterNetAPI(main, this);
		content.setAdapter(track_adapter);
		content.setFastScrollEnabled(true);
		content.setSelector(R.drawable.selector);

		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				if (view instanceof ContentItemViewNetAPI) {

					// Positions at or beyond the adapter's item count are ignored.
					if (position < track_adapter.getCount()) {

						backButtonPressed = false;

						mainView = false;
						loadingProgress.setVisibility(View.VISIBLE);
						selection = track_adapter.getItem(position);
						if (selection != null) {
							emptyLabel.setVisibility(View.GONE);
							// Ids count from 1: id "5" gives listIndex 4 and browseRow("5"); a
							// non-numeric id at position 3 gives listIndex 3 and browseRow("4").
							try {
								listIndex = Integer.parseInt(selection.getId());
								listIndex = listIndex - 1;
							} catch (NumberFormatException nfe) {
								listIndex = position;
							}
							int index = listIndex + 1;
							if (AppSettings.LOGGING) Log.d(TAG, "browseRow: "+index);
							// Marks NetAPI playback as active and hides the queue's playing
							// indicator before the row is opened.
							mainmenu.netAPIPLaying = true;
							mainmenu.queue.showPLaying(false);
							netAPI.browseRow(""+index, selection.folder);
						}
					}
				}
			}
		});

		// Long click
		content.setLongClickable(true);
		// Select item
		content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Uses the same id-to-row rule as a normal click but only selects the row, and
				// returns true so no click follows.
				selection = track_adapter.getItem(position);
				
				try {
					listIndex = Integer.parseInt(selection.getId());
					listIndex = listIndex - 1;
				} catch (NumberFormatException nfe) {
					listIndex = position;
				}
				int index = listIndex + 1;
				netAPI.selectRow(""+index);
				return true;
			}
		});
		
		
		content.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				ServerViewNetAPI.this.scrollState = scrollState;
				// Album covers load only once flinging stops; each visible child is cast, so every
				// row in this list must be a ContentItemViewNetAPI.
				if (scrollState != SCROLL_STATE_FLING) {
					track_adapter.flinging = false;
					int count = v.getChildCount();
					for (int i=0;i<count;i++) {
						ContentItemViewNetAPI cur = (ContentItemViewNetAPI)v.getChildAt(i);
						cur.loadAlbumCover();
					}
				}
				else {
					track_adapter.flinging = true;
				}
			}
			@Override
			public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount,
									final int totalItemCount) {
				// With first 40, visible 10 and total 50, lastInScreen is 50, so the next page is
				// requested starting at row count + 1, here 51.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount) {
					if (!loading && netAPI != null && ServerViewNetAPI.this.scrollState != SCROLL_STATE_IDLE) {
						loading = true;
						if (AppSettings.LOGGING) Log.d(TAG, "Loading from " + start);
						loadingProgress.setVisibility(View.VISIBLE);
						
						netAPI.getRows(track_adapter.getCount()+1);
					}
				}
			}
		});

		directoryLabel.setTypeface(ReplicaBold);

		infoDialog = new InformationDialog(main, "");
		
		// "no" hides the mute buttons, "remote" and "ds" show them; a missing or other value
		// leaves the layout's own visibility.
		String volume = main.MySettings.getCommand("volume");

		if (volume != null && volume.equals("no")) {
			showMuteButton(false);
		} else if (volume != null && volume.equals("remote")) {
			showMuteButton(true);
		}
		if (volume != null && volume.equals("ds")) {
			showMuteButton(true);
		}
	}
	
	public void showMuteButton(boolean state) {
		Log.d(TAG, "showMuteButton:"+state);
		if (state) {
			muteLayout.setVisibility(View.VISIBLE);
		} else {
			muteLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * True means muted, so only the unmute button is shown; false shows only the mute button.
	 */
	public void setMuted(boolean state) {
		Log.d(TAG, "setMuted:"+state);
		if (state) {
			mute.setVisibility(View.GONE);
			unmute.setVisibility(View.VISIBLE);
		} else {
			
			mute.setVisibility(View.VISIBLE);
			unmute.setVisibility(View.GONE);
		}
	}
	
/**
 * Posted to the UI thread, so it may be called from any thread.
 */
public void unlockNote() {
		
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rendereButton.setImageResource(R.drawable.note);
			}
		});
		
	}
	
	/**
	 * Also clears netAPIPLaying, so the render button stops opening the play controls until
	 * playback is flagged again.
	 */
	public void lockRenderView() {
		
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainmenu.netAPIPLaying = false;
				rendereButton.setImageResource(R.drawable.note_inactive);
			}
		});
		
	}

	/**
	 * Switches the handler to its play state and requests current volume and mute before the
	 * control view is shown.
	 */
	public void showPlayView() {
		netAPI.changeViewStatePlay();
		netAPI.getVolume();
		netAPI.getmute();
		mainmenu.showControlNETAPI();
	}
	/**
	 * Changes views directly, unlike showServerViewSettings, so it must run on the UI thread.
	 */
	public void showServerView() {
		server_view.setVisibility(View.VISIBLE);
		server_view_settings.setVisibility(View.GONE);
	}
	public void showServerViewSettings() {		
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				server_view.setVisibility(View.GONE);
				server_view_settings.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Empty text sends no request but still collapses the bar; otherwise the list is cleared,
	 * start reset and the query sent to the handler.
	 */
	public void search() {
		SearchText = searchEdit.getText().toString();
		if (SearchText.length() > 0) {
			clearList();
			start = 0;
			netAPI.searchRows(SearchText);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		Animation anim = expand(editLayout, false);
		editLayout.startAnimation(anim);
	}
	/**
	 * The isShowing check runs on the caller's thread, then a new dialog is built on the UI
	 * thread; Ok sends the typed text when there is any, else a plain acknowledge, and Cancel
	 * sends a cancel and requests the active list again.
	 */
	public void showDialog(final String text, final boolean cancel, final boolean ok, final boolean edit) {
		
		if (!infoDialog.isShowing()) {
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingProgress.setVisibility(View.GONE);
					infoDialog = new InformationDialog(main, "");
					infoDialog.show();
					infoDialog.setFolderInfo(text);
					
					if (edit) {
						infoDialog.edittext.setVisibility(View.VISIBLE);
					}
					if (ok) {
						infoDialog.ok.setVisibility(View.VISIBLE);
						infoDialog.ok.setText("Ok");
						infoDialog.ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (infoDialog.edittext.getText().toString().length()>0) {
									netAPI.sendAcknowledgeEdit(infoDialog.edittext.getText().toString());
									
								} else {
									netAPI.sendAcknowledge();
								}
								infoDialog.dismiss();
							}
						});
					}
					if (cancel) {
						infoDialog.settings.setVisibility(View.VISIBLE);
						infoDialog.settings.setText("Cancel");
						infoDialog.settings.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								netAPI.sendAcknowledgeCancel();
								netAPI.getActiveList();
								
								infoDialog.dismiss();
							}
						});
					}
				}
			});
		}
	}
	public void goHome() {
		// As Back does, the album header and the selection that shows it are dropped.
		albumLayout.setVisibility(View.GONE);
		selection = null;
		netAPI.goHome();
		
	}
	/**
	 * Clears the adapter directly, so it must be called on the UI thread.
	 */
	public void goBrowse(){
		track_adapter.clear();
		loadingProgress.setVisibility(View.VISIBLE);
		netAPI.changeViewStateBrowse();
	}
	
	/**
	 * Returns true only when it hands over to the menu view; a sub-level with the settings screen
	 * hidden asks the handler to go back instead.
	 */
	public boolean onBackPressed() {
		backButtonPressed = true;
		boolean result = false;
		if (search_list) {
			goBrowse();
			search_list = false;
		}  else {
			albumLayout.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.GONE);
			if (!mainView && server_view_settings.getVisibility() != View.VISIBLE) {
				selection = null;
				netAPI.GoBack();
			} else {
				mainmenu.showMenuView();
				result = true;
			}
		}
		
		return result;
		
	}
	
	/**
	 * The field is stored at once for addContent, while the button change is posted to the UI
	 * thread.
	 */
	public void setDepth(final int depth) {
		this.depth = depth;
		
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (depth >= 2) {
					searchButton.setVisibility(View.VISIBLE);
				} else {
					searchButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * For a selected folder that is an album or has a picture URL, the album header shows its
	 * cover before the list is emptied; the header is hidden again only by Back or goHome.
	 */
	public void clearList() {
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				if (selection != null) {

					// The URL passed to the image loader gets "?" appended.
					if (selection.album || selection.getPicURL() != null) {
						if (selection.folder) {
							if (AppSettings.LOGGING) Log.d(TAG, "Item: album");
							albumLayout.setVisibility(View.VISIBLE);
							main.imageLoader.DisplayImage(selection.getPicURL()
									+ "?", albumCover, 64);
							if (AppSettings.LOGGING) Log.d(TAG, "Item PicURL: " + selection.getPicURL());
						}
					}
				}
				songCount.setText("");
				track_adapter.clear();
				loadingProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setDirectoryLabel(final String dir) {
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				directoryLabel.setText(dir);
			}
		});
	}
	/**
	 * The empty label appears only if no items arrived; mainView is then cleared so Back steps up
	 * a level instead of leaving.
	 */
	public void setemtpy() {
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgress.setVisibility(View.GONE);
				if (track_adapter.getCount() == 0) {
					emptyLabel.setVisibility(View.VISIBLE);
					mainView = false;
				}
			}
		});
	}
	public void addContent(final TrackItem item) {

		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (item != null) {
					// At depth 2 an entry named "Music" or "Musik" is opened at once, or after a
					// Back the level is left again, so that level is skipped both ways; the item
					// is still added below.
					if (depth == 2) {
						if (item.getTrackName().equals("Music") || item.getTrackName().equals("Musik")) {
							if (backButtonPressed) {
								netAPI.GoBack();
							} else {
								mainView = false;
								loadingProgress.setVisibility(View.VISIBLE);
								netAPI.browseRow(""+item.getId(), item.folder);
							}
						}
					}
					if (depth==0)
						mainView=true;
					else
						mainView=false;
					track_adapter.addItem(item);
					loadingProgress.setVisibility(View.GONE);
					emptyLabel.setVisibility(View.GONE);
					connectingLabel.setVisibility(View.GONE);
					loading = false;
					
					if (albumLayout.getVisibility() == View.VISIBLE) {
						int size = track_adapter.getCount();
						// One item gives "1 Song" and three give "3 Songs"; the count shows only
						// while the album header is visible.
						if (size == 1) {
							songCount.setText(size + " Song");
						}
						if (size > 1) {
							songCount.setText(size + " Songs");
						}
					}
				}
			}
		});
		
	}
	/**
	 * Shows the failed-connection state: progress off, description on, "trying" label off.
	 */
	public void stopLoading() {
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgress.setVisibility(View.GONE);
				setupdescriptionLabel.setVisibility(View.VISIBLE);
				setuptryingLabel.setVisibility(View.GONE);
			}
		});
	}
	public void showLoading() {
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgress.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Returns an animation that grows or shrinks v's height; the caller starts it. onMeasure is
	 * called through reflection, and getDeclaredMethod finds it only when v's own class declares
	 * it. Width is capped at the parent's width and height is unconstrained, so initialHeight is
	 * the natural height. If the call fails, the stack trace is printed and the last measured
	 * height is used.
	 */
	public static Animation expand(final View v, final boolean expand) {
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure",
					int.class, int.class);
			m.setAccessible(true);
			m.invoke(v, MeasureSpec.makeMeasureSpec(
					((View) v.getParent()).getMeasuredWidth(),
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
					0, MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int initialHeight = v.getMeasuredHeight();
		// Expanding starts from 0 and collapsing from full height, and v is made visible in both
		// cases so the animation can be seen.
		if (expand) {
			v.getLayoutParams().height = 0;
		} else {
			v.getLayoutParams().height = initialHeight;
		}
		v.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int newHeight;
				// With initialHeight 120 and interpolatedTime 0.5, expanding gives 60; collapsing
				// at 0.25 gives 90, and at 1 the view turns GONE.
				if (expand) {
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(SPEED_ANIMATION_TRANSITION);
		return animation;
	}	
}
