/*
 * Browses a hierarchical music catalogue through a TIDALHandler and shows each opened level as a
 * TrackListViewTidal stacked in listLayout. Only the top list is visible. Navigation state lives
 * in three stacks that move together: folders holds the labels, folderIDs holds the ids, and
 * IDBUFFER holds the parent ids already seen. goHome and onBackPressed pop these stacks along with
 * the list views. Requests run on background threads through browseMedia and browseMediasel.
 * setContent and addContent take finished lists and move to the UI thread before touching views.
 * start, loading and stopLoading decide when OnScroll and loadmore fetch the next page, and
 * setTidalView must run before any other method because it inflates the layout.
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
import at.bravirel.remote.tidal.TIDALHandler;
import at.bravirel.remote.tools.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Holds the catalogue screen and its navigation state. Tapping a track hands it to the UPnP
 * control point and fills the main menu queue from the whole shown list.
 */
public class TidalView extends LinearLayout {
	private static final String TAG = TidalView.class.getSimpleName();

	/**
	 * Duration in milliseconds for the grow and shrink animations built by expand.
	 */
	private static int SPEED_ANIMATION_TRANSITION = 250;

	/**
	 * Offset of the next page request. At 0, setContent stacks a new list view for a new level;
	 * otherwise it appends the rows to the current list.
	 */
	public int start = 0;
	/**
	 * Labels of the opened levels, parallel to folderIDs. Both are seeded with the root entry, so
	 * their last element describes the level on screen.
	 */
	private ArrayList<String> folders = new ArrayList<String>();
	private ArrayList<String> folderIDs = new ArrayList<String>();
	/**
	 * An empty SearchText means no filter and lets paging continue. sortCriterion is passed
	 * unchanged to every browse call. whereq holds the URL of the folder opened last and goes
	 * along with each request.
	 */
	private String SearchText = "", sortCriterion = "+dc", whereq = "";
	/**
	 * loading blocks new page requests from OnScroll while one is in flight. reorder makes the
	 * next setContent replace the current rows instead of stacking a new list. editmode disables
	 * clicks, long clicks and back navigation.
	 */
	public boolean loading = false, SearchList = false, reorder = false, editmode = false;
	private ArrayList<TrackItem> MyTrackList;
	public TIDALHandler MyServer;
	private BoxControl main;
	private LinearLayout tidal_view;
	private LinearLayout tidal_view_settings;
	private Button settingsButton;
	private MainMenuView mainmenu;
	private ImageView rendereButton;
	private RelativeLayout albumLayout;
	private TextView emptyLabel;
	private ImageView albumCover;
	private ImageView homeButton;
	public Settings xset;
	private ControlPointView upnp_control;
	private LinearLayout backButton;
	private LinearLayout listLayout;
	private LinearLayout editLayout;
	private TextView directoryLabel;
	private ProgressBar loadingProgress;
	private ImageView searchButton;
	private EditText searchEdit;
	private TextView connectingLabel;
	private TextView setupdescriptionLabel;
	private ImageView shuffle;
	private TrackListViewTidal listView;
	private TextView songsCount;
	private SlidingDrawer queueDrawer;
	private TextView drawerText;
	private Button drawerNext;
	private Button drawerLast;
	private Button drawerCancel;
	private InputMethodManager imm;
	/**
	 * Item last clicked or long-clicked. The drawer buttons read it, and the browseMediasel thread
	 * reads it when that thread runs, not when it starts.
	 */
	private TrackItem selection;
	private String id;
	/**
	 * Noun suffix (" Album", " Playlist" or " Song") chosen by setContent and reused by addContent
	 * for the count label.
	 */
	String sngc;
	private String parentId;
	private LinearLayout muteLayout;
	private ImageView mute;
	private ImageView unmute;
	/**
	 * Parent ids of the levels loaded so far, with no duplicates. OnItemClick, search and the
	 * empty-result branch of setContent test its size against 2 to recognise particular levels.
	 */
	private ArrayList<String> IDBUFFER = new ArrayList<String>();

	/**
	 * While true, setContent and addContent drop incoming lists and loadmore starts nothing. It is
	 * cleared by an empty result, by a search result, and by the next folder click or search that
	 * starts a browse.
	 */
	private boolean stopLoading = false;

	int musicIndex = 0;

	/**
	 * Builds nothing here. The child views exist only after setTidalView has run init.
	 */
	public TidalView(Context con, AttributeSet attr) {
		super(con, attr);
	}

	/**
	 * Stores the collaborators before init runs, because init reads main for assets and settings
	 * and mainmenu inside its listeners.
	 */
	public void setTidalView(BoxControl main, ControlPointView upnp_control,
			MainMenuView mainmenu, Settings set) {
		this.main = main;
		this.upnp_control = upnp_control;
		this.mainmenu = mainmenu;
		xset = set;
		init();
	}

	/**
	 * Inflates R.layout.tidal into this view, binds every widget, attaches the listeners, seeds
	 * the root of the navigation stacks and sets the mute controls' visibility from the "volume"
	 * setting.
	 */
	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater inf = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inf.inflate(R.layout.tidal, this, true);

		tidal_view_settings = (LinearLayout) findViewById(R.id.tidal_view_settings);
	    tidal_view = (LinearLayout) findViewById(R.id.tidal_view);
	    // The browsing panel stays hidden until showTidalView is called.
	    tidal_view.setVisibility(View.GONE);

		muteLayout = (LinearLayout) findViewById(R.id.mute_layout_upnpserver);

		// Two typefaces are loaded from the app assets and reused across the labels and buttons
		// below.
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProBold.otf");

		Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProLight.otf");
		settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainmenu.showTidalSettings();
			}
		});
	    mute = (ImageView) findViewById (R.id.volmute_upnpserver);
	    unmute = (ImageView) findViewById (R.id.volunmute_upnpserver);
	    // Both mute icons forward to the control point's own mute buttons, so the mute state
	    // itself is handled there.
	    mute.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				mainmenu.upnp_control.mute.performClick();
			}
			});
	    unmute.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				mainmenu.upnp_control.unmute.performClick();
			}
			});
		albumLayout = (RelativeLayout) findViewById(R.id.albumCover_layout);
		songsCount = (TextView) findViewById(R.id.songCount_label);
		albumCover = (ImageView) findViewById(R.id.albumCover);

		queueDrawer = (SlidingDrawer) findViewById(R.id.queue_drawer);
		drawerText = (TextView) findViewById(R.id.slideButton);
		drawerText.setTypeface(Replica);
		emptyLabel = (TextView) findViewById(R.id.empty_label);
		emptyLabel.setTypeface(Replica);
		drawerNext = (Button) findViewById(R.id.playNextButton);
		drawerText.setTypeface(ReplicaBold);
		// For an album selection, this registers a favourite on a background thread. The path
		// segment is the second element of the URL split on "/": a URL "/albums/123" gives
		// "albums", so the path becomes "/users/<user>/favorites/albums". For any other selection,
		// the item is inserted into the queue with insertContent. The drawer closes in both cases.
		drawerNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (selection.getURL().contains("/albums/")) {
					// The request runs off the UI thread so the click does not wait on the
					// network.
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (selection != null) {
								String adddq = "/users/" + MyServer.getuser()
										+ "/favorites/"
										+ selection.getURL().split("/")[1];
								try {
									MyServer.sendPost2(adddq, String.format(
											"albumId=%s", selection.getId()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

				} else
					mainmenu.queue.insertContent(selection);

				queueDrawer.animateClose();
			}
		});

		drawerLast = (Button) findViewById(R.id.playLastButton);
		drawerLast.setTypeface(ReplicaBold);
		// Runs one of four actions, checked in order. An item whose parent id is 71 to 75 at depth
		// three is removed: a path built from the URL segment and the item id goes to browseMedia
		// with start -1. A playlist is favourited by uuid. An album favourites its artist, using
		// getKBPS as the artistId value. Anything else is appended to the queue with addContent.
		drawerLast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selection.getParentId().matches("7[1-5]")
						&& folders.size() == 3) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (selection != null) {
								String delq = "/users/" + MyServer.getuser()
										+ "/favorites/"
										+ selection.getURL().split("/")[1]
										+ "/" + selection.getId();
								MyServer.browseMedia(selection.getId(), delq,
										-1, SearchText, sortCriterion);
							}

						}
					}).start();
					// Steps back one level straight away, without waiting for the removal thread
					// to finish.
					onBackPressed();
				} else if (selection.getURL().contains("/playlists/")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (selection != null) {
								String adddq = "/users/" + MyServer.getuser()
										+ "/favorites/"
										+ selection.getURL().split("/")[1];
								try {
									MyServer.sendPost2(adddq, String.format(
											"uuid=%s", selection.getId()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

				} else if (selection.getURL().contains("/albums/")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (selection != null) {
								String adddq = "/users/" + MyServer.getuser()
										+ "/favorites/artists";
								try {
									MyServer.sendPost2(adddq, String.format(
											"artistId=%s", selection.getKBPS()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

				} else
					mainmenu.queue.addContent(selection);
				queueDrawer.animateClose();
			}
		});

		drawerCancel = (Button) findViewById(R.id.cancelButton);
		drawerCancel.setTypeface(ReplicaBold);
		drawerCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				queueDrawer.animateClose();
			}
		});

		drawerNext.setTypeface(ReplicaBold);
		drawerLast.setTypeface(ReplicaBold);
		drawerCancel.setTypeface(ReplicaBold);
		drawerText.setTypeface(Replica);

		// Used by several methods to show or hide the soft keyboard for searchEdit.
		imm = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		editLayout = (LinearLayout) findViewById(R.id.edit_layout);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		loadingProgress.setVisibility(View.GONE);

		searchEdit = (EditText) findViewById(R.id.searchEdit);

		searchButton = (ImageView) findViewById(R.id.search_button);
		searchButton.setClickable(true);
		// Toggles the search row with an animated height change. Collapsing hides the keyboard
		// once the animation ends. Expanding focuses the field and forces the keyboard open only
		// after the row has reached full height.
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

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
					// Cleared at once rather than after the animation, so OnScroll paging works
					// again immediately.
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

		// Only the IME search action is consumed. Returning false for other actions leaves them to
		// the default handling.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					handled = true;
				}
				return handled;
			}
		});

		homeButton = (ImageView) findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		rendereButton = (ImageView) findViewById(R.id.render_button);
		rendereButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The renderer view opens only while the control point reports playback.
				// lockRenderView clears that flag.
				if (mainmenu.upnp_control.isPLaying) {
					mainmenu.upnp_control.getVolume();
					mainmenu.showRendererView();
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
		directoryLabel.setTypeface(ReplicaBold);

		connectingLabel = (TextView) findViewById(R.id.connectingLabel);
		connectingLabel.setTypeface(Replica);

		settingsButton.setTypeface(ReplicaBold);

		setupdescriptionLabel = (TextView) findViewById(R.id.setupdescriptionLabel);
		setupdescriptionLabel.setTypeface(Replica);

		listLayout = (LinearLayout) findViewById(R.id.list_layout);

		// This first list is child 0 of listLayout, the root level that goHome keeps.
		listView = new TrackListViewTidal(main);
		listView.setTidalView(this);
		listLayout.addView(listView);

		shuffle = (ImageView) findViewById(R.id.shuffle);
		// Plays a random row of the visible list and loads the whole list into the queue, the same
		// way a normal track click does.
		shuffle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// nextInt needs a positive bound, so an empty list is left alone.
				if (listView.getCount() == 0)
					return;
				Random rand = new Random();
				// nextInt returns a value from 0 to count - 1, so every row can be picked and the
				// index is always valid.
				int index = rand.nextInt(listView.getCount());
				selection = listView.getItem(index);
				if (selection.getURL() != null) {
					mainmenu.netAPIPLaying = false;
					upnp_control.setAVTransportURI(selection.getURL(),
							selection.getPicURL(), selection.getTrackName(),
							selection.getArtist(), selection.getAlbum(),
							selection.getKBPS(), selection.getKHZ(), true,selection.MetaData,false);
					searchButton.setVisibility(View.GONE);
					SearchText = "";
					mainmenu.queue.setContent(listView.track_adapter.getAllItems());
					// The queue gets the whole shown list and starts at the picked track.
					mainmenu.queue.listIndex = mainmenu.queue.itemBuffer.indexOf(selection);
					mainmenu.queue.pushNext();
				}

			}
		});
		// Root entry of the navigation stacks. setServer reseeds the same pair.
		folders.add("TIDAL");
		folderIDs.add("0");
		// A "volume" setting of "no" hides the mute controls, and "remote" or "ds" shows them. A
		// null or any other value leaves the layout's own visibility.
		String volume = main.MySettings.getCommand("volume");
	    if (volume != null && volume.equals ("no"))
	      showMuteButton (false);
	    else if (volume != null && volume.equals ("remote"))
	      showMuteButton (true);
	    if (volume != null && volume.equals ("ds"))
	        showMuteButton (true);


	}

	  /**
	   * Shows or hides the mute row; setMuted chooses which of its two icons is visible.
	   */
	  public void showMuteButton (boolean state) {
		    Log.d(TAG, "showMuteButton:" + state);
		    if (state)
		      muteLayout.setVisibility (View.VISIBLE);
		    else
		      muteLayout.setVisibility (View.GONE);
		  }
		  /**
		   * With state true, only the unmute icon shows, so the next tap unmutes. With false, only
		   * the mute icon shows.
		   */
		  public void setMuted (boolean state) {
			    Log.d(TAG, "setMuted:" + state);
			    if (state) {
			      mute.setVisibility (View.GONE);
			      unmute.setVisibility (View.VISIBLE);
			    } else {
			      mute.setVisibility (View.VISIBLE);
			      unmute.setVisibility (View.GONE);
			    }
			  }
	/**
	 * Does nothing at the root. Otherwise it removes every list view above child 0, shows the root
	 * list again and trims each stack to its first entry, so all of them describe the root level
	 * again.
	 */
	public void goHome() {
		if (listLayout.getChildCount() > 1) {
			listLayout.removeViews(1, listLayout.getChildCount() - 1);
			listView = (TrackListViewTidal) listLayout
					.getChildAt(listLayout.getChildCount() - 1);
			listView.setVisibility(View.VISIBLE);

			String idbuffer = IDBUFFER.get(0);
			IDBUFFER = new ArrayList<String>();
			IDBUFFER.add(idbuffer);
			String folder = folders.get(0);
			folders = new ArrayList<String>();
			folders.add(folder);

			directoryLabel.setText("TIDAL");

			String folderID = folderIDs.get(0);
			folderIDs = new ArrayList<String>();
			folderIDs.add(folderID);

			albumLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * After this, the renderer button does nothing until isPLaying is set again, and it shows the
	 * inactive note icon.
	 */
	public void lockRenderView() {
		mainmenu.upnp_control.isPLaying = false;
		rendereButton.setImageResource(R.drawable.note_inactive);
	}

	/**
	 * Asks for the next page when the last row is on screen. Example: first 15, visible 5, total
	 * 20 gives lastVisibleItem 20, which equals the total. Paging also needs no request in flight,
	 * no search text, and more than ten rows already loaded.
	 */
	public void OnScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		final int lastVisibleItem = firstVisibleItem + visibleItemCount;

		if (lastVisibleItem != totalItemCount)
			return;
		if (loading == false && SearchText.length() == 0
				&& listView.getCount() > 10)
			loadmore();
	}

	/**
	 * Fills and opens the bottom drawer with actions that depend on the kind of item held:
	 * removable favourite, plain track, album or playlist. Other folders get an information dialog
	 * instead.
	 */
	public void OnItemLongClick(View view, int position, long rowId) {
		if (!editmode) {
			ContentItemView item = (ContentItemView) view;
			// Depth three here means folders holds the root plus two opened levels.
			if (item.track.getParentId().matches("7[1-5]")
					&& folders.size() == 3) {
				selection = item.track;
				queueDrawer.animateOpen();
				drawerText.setText(selection.getTrackName());
				drawerNext.setVisibility(View.GONE);
				drawerLast.setText("Remove from MY Music");
			} else {
				// Plain tracks get the queue actions "add next" and "add last".
				if (!item.track.folder) {
					selection = item.track;
					queueDrawer.animateOpen();
					drawerText.setText(selection.getTrackName());
					drawerNext.setVisibility(View.VISIBLE);
					drawerNext.setText(R.string.add_next);
					drawerLast.setText(R.string.add_last);
				}

				else if (item.track.getURL().contains("/albums/")) {
					selection = item.track;
					queueDrawer.animateOpen();
					drawerText.setText(selection.getAlbum() + " / "
							+ selection.getArtist());
					drawerNext.setVisibility(View.VISIBLE);
					drawerNext.setText(R.string.add_albums);
					drawerLast.setText(R.string.add_artists);
				} else if (item.track.getURL().contains("/playlists/")) {
					selection = item.track;
					queueDrawer.animateOpen();
					drawerText.setText(selection.getAlbum());
					drawerNext.setVisibility(View.GONE);
					drawerLast.setText("Add to My fav.playlists");
				} else {

					InformationDialog infoDialog = new InformationDialog(main, "");
					infoDialog.show();
					infoDialog.setFolderInfo(item.track.getTrackName());
					infoDialog.setCanceledOnTouchOutside(true);
				}
			}
		}
	}

	public void unlockNote() {
		rendereButton.setImageResource(R.drawable.note);
	}

	public void loadNext() {
		browseMediasel();
	}

	/**
	 * Ignored in edit mode. A folder opens a new level: the current list is hidden, the stacks
	 * grow, and a browse starts from offset 0. A track with a URL is sent to the control point,
	 * and the shown list becomes the queue with the clicked row as its index.
	 */
	public void OnItemClick(View view, int position, long rowId) {
		if (!editmode) {
			selection = listView.getItem(position);
			parentId = selection.getParentId();
			// At this level, a click opens the search field instead of browsing. search() later
			// completes the navigation using the typed text.
			if (parentId.equals("6") && IDBUFFER.size() == 2) {
				editLayout.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else {
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

				// Text longer than one character becomes the filter. Shorter text keeps the
				// previous SearchText.
				if (searchEdit.getText().toString().length() > 1) {
					SearchText = searchEdit.getText().toString();
				}
				if (selection.folder) {
					start = 0;
					loading = true;
					whereq = selection.getURL();
					// While a load is still showing its progress bar, no second browse is started;
					// only MyServer.ingoreRespsonse is set.
					if (loadingProgress.getVisibility() == View.VISIBLE)
						MyServer.ingoreRespsonse = true;
					else {
						stopLoading = false;
						browseMediasel();
					}
					if (AppSettings.LOGGING)
						Log.d(TAG, "Item: folder");

					if ((selection.album || selection.getPicURL() != null)
							&& selection.folder) {
						if (AppSettings.LOGGING)
							Log.d(TAG, "Item: album");
						albumLayout.setVisibility(View.VISIBLE);
						main.imageLoader.DisplayImage(selection.getPicURL()
								+ "?", albumCover, 64);
						if (AppSettings.LOGGING)
							Log.d(TAG, "Item PicURL: " + selection.getPicURL());
					}
					folders.add(selection.getTrackName());
					folderIDs.add(selection.getId());
					// matches() must cover the whole name, so only the exact names "PLAYLISTS ..."
					// and "TRACKS ..." are trimmed. "TRACKS ..." has length 10, and substring(0,
					// 6) gives "TRACKS".
					if (selection.getTrackName().matches("(PLAYLISTS \\.\\.\\.$|TRACKS \\.\\.\\.$)")) {
						directoryLabel
								.setText((selection.getTrackName()).substring(
										0,
										(selection.getTrackName()).length() - 4));

					} else
						directoryLabel.setText(selection.getTrackName());

					Log.d(TAG, "onItemClick ParentID: " + parentId);
					loadingProgress.setVisibility(View.VISIBLE);

					searchButton.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					// The old list is only hidden, not removed. setContent stacks the new list
					// above it, and onBackPressed removes that one and shows this one again.
					listView.setVisibility(View.GONE);
					emptyLabel.setVisibility(View.GONE);
				} else {
					if (selection.getURL() != null) {
						mainmenu.tidal_server.lockRenderView();
						if (MyServer != null) {
							upnp_control.setAVTransportURI(
									selection.getURL(),
									selection.getPicURL(),
									selection.getTrackName(),
									selection.getArtist(),
									selection.getAlbum(),
									selection.getKBPS(),
									selection.getKHZ(), true,selection.MetaData,false);
						}

						searchButton.setVisibility(View.GONE);
						emptyLabel.setVisibility(View.GONE);
						SearchText = "";
						mainmenu.play_view_from = "tidal";
						mainmenu.queue.setContent(listView.track_adapter.getAllItems());
						mainmenu.queue.listIndex = mainmenu.queue.itemBuffer.indexOf(selection);

					}

				}
			}
		}
	}

	/**
	 * Fetches another page only when the list has grown past the last offset. Example: 50 rows
	 * with start 0 sets start to 50 and browses. If that page adds nothing, count stays 50, which
	 * is not greater than start, so paging ends.
	 */
	public void loadmore() {
		final int count = listView.getCount();

		if (count > start && !stopLoading) {
			loading = true;
			start = listView.getCount();

			if (AppSettings.LOGGING)
				Log.d(TAG, "Loading from " + start);

			browseMedia();
		}
	}

	/**
	 * On the level reached by OnItemClick's search case, this completes that navigation with the
	 * typed text. Elsewhere it filters by text.
	 */
	public void search() {

		if (parentId.equals("6") && IDBUFFER.size() == 2) {
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			SearchText = searchEdit.getText().toString();
			editLayout.setVisibility(View.GONE);

			if (searchEdit.getText().toString().length() > 1) {
				SearchText = searchEdit.getText().toString();
			}
			start = 0;
			loading = true;
			whereq = selection.getURL();
			if (loadingProgress.getVisibility() == View.VISIBLE)
				MyServer.ingoreRespsonse = true;
			else {
				stopLoading = false;
				browseMediasel();
			}
			if (AppSettings.LOGGING)
				Log.d(TAG, "Item: folder");

			if ((selection.album || selection.getPicURL() != null)
					&& selection.folder) {
				if (AppSettings.LOGGING)
					Log.d(TAG, "Item: album");
				albumLayout.setVisibility(View.VISIBLE);
				main.imageLoader.DisplayImage(
						selection.getPicURL() + "?", albumCover,
						64);
				if (AppSettings.LOGGING)
					Log.d(TAG, "Item PicURL: " + selection.getPicURL());
			}

			folders.add(selection.getTrackName());
			folderIDs.add(selection.getId());
			directoryLabel.setText(selection.getTrackName());

			Log.d(TAG, "onItemClick ParentID: " + parentId);
			loadingProgress.setVisibility(View.VISIBLE);

			searchButton.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.GONE);
		} else {

			// Below the root, nothing is fetched. The view scrolls to the first row whose artist
			// or name contains the text, ignoring case. At the root, the text is sent with a fresh
			// browse.
			SearchText = searchEdit.getText().toString();

			if (SearchText.length() > 0) {
				SearchList = true;

				if (folders.size() > 1) {
					int sel = 0;
					for (TrackItem it : MyTrackList) {
						if (it.getArtist()
								.toLowerCase(Locale.getDefault())
								.contains(
										SearchText.toLowerCase(Locale
												.getDefault()))
								|| it.getTrackName()
										.toLowerCase(Locale.getDefault())
										.contains(
												SearchText.toLowerCase(Locale
														.getDefault())))
							break;
						// sel counts the rows before the first match. It ends equal to the list
						// size when nothing matches, and then no scroll happens.
						sel++;
					}
					if (sel < MyTrackList.size()) {
						listView.content.smoothScrollToPosition(sel);
						listView.content.setSelection(sel);
					}

				} else {

					// The list is hidden and start reset, so the setContent for the search result
					// stacks a new list on top.
					listView.setVisibility(View.GONE);
					start = 0;
					browseMedia();

				}
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		}
	}

	public void showTidalView(){
		tidal_view.setVisibility(View.VISIBLE);
		tidal_view_settings.setVisibility(View.GONE);
	}

	/**
	 * Goes through runOnUiThread so callers that are not on the UI thread can use it.
	 */
	public void showTidalViewSettings() {
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tidal_view_settings.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * Reloads the current selection from offset 0. Because reorder is set, setContent puts the
	 * rows into the existing list instead of stacking a new one. Nothing happens when no handler
	 * exists yet.
	 */
	public void reorderView() {
		if (MyServer != null) {
			start = 0;
			loading = true;
			SearchText = "";
			reorder = true;
			listView.clear();
			loadingProgress.setVisibility(View.VISIBLE);
			browseMediasel();
		}
	}

	/**
	 * Creates a new handler, resets folders and folderIDs to the root and, on the UI thread,
	 * removes every list view before browsing id "0".
	 */
	public void setServer() {

		MyServer = new TIDALHandler(this);
		folders = new ArrayList<String>();
		folderIDs = new ArrayList<String>();
		folders.add("TIDAL");
		folderIDs.add("0");
		start = 0;
		loading = true;
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				listLayout.removeAllViews();
				albumLayout.setVisibility(View.GONE);
				emptyLabel.setVisibility(View.GONE);
				albumCover.setImageResource(R.drawable.albumart);
				directoryLabel.setText("TIDAL");
				connectingLabel.setVisibility(View.VISIBLE);
				MyServer.browseMedia("0", whereq, start, SearchText, sortCriterion);

				setstopLoadin();
			}
		});
	}

	/**
	 * Browses the level on top of folderIDs, or "0" at the root. start, whereq, SearchText and id
	 * are fields read when the thread runs, so changing them before then changes the request.
	 */
	public void browseMedia() {
		id = "0";
		if (folderIDs.size() > 1)
			id = folderIDs.get(folderIDs.size() - 1);

		if (AppSettings.LOGGING)
			Log.d(TAG, "browseMedia Id: " + id);
		if (MyServer != null) {
			if (!editmode)
				loadingProgress.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				public void run() {
					loading = true;
					MyServer.browseMedia(id, whereq, start, SearchText, sortCriterion);
				}
			}).start();
		}
	}

	/**
	 * Same as browseMedia, but it uses the held selection's id, and it sends nothing when
	 * selection is null.
	 */
	public void browseMediasel() {
		if (MyServer != null) {
			new Thread(new Runnable() {

				public void run() {
					loading = true;
					if (selection != null)
						MyServer.browseMedia(selection.getId(), whereq, start,
								SearchText, sortCriterion);
				}
			}).start();
		}
	}

	/**
	 * A non-empty list that arrives while loading is not stopped is recorded, its parent id is
	 * pushed onto IDBUFFER, and it is shown on the UI thread. Any other case shows the empty label
	 * and ends loading.
	 */
	public void setContent(final ArrayList<TrackItem> TrackList,
			final boolean stpload) {

		if (TrackList != null && TrackList.size() > 0 && !stopLoading) {
			if (AppSettings.LOGGING)
				Log.d(TAG, "setContent to List");
			MyTrackList = TrackList;
			parentId = MyTrackList.get(0).getParentId();
			// Only the part before the last "$" is kept: "12$3$4" becomes "12$3".
			if (parentId.contains("$"))
				parentId = parentId.substring(0,
						parentId.lastIndexOf("$"));
			if (!IDBUFFER.contains(parentId))
				IDBUFFER.add(parentId);
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final int size = MyTrackList.size();

					// The noun comes from the last item's URL: "/albums" gives Album, "/playlists"
					// gives Playlist, and anything else gives Song.
					if (MyTrackList.get(size - 1).getURL()
							.contains("/albums"))
						sngc = " Album";
					else
					if (MyTrackList.get(size - 1).getURL()
							.contains("/playlists"))
						sngc = " Playlist";
					else
						sngc = " Song";

					// The count is singular for one item and plural above one: 1 gives "1 Song", 3
					// gives "3 Songs".
					if (size == 1)
						songsCount.setText(MyTrackList.size() + sngc);

					if (size > 1)
						songsCount.setText(MyTrackList.size() + sngc + "s");

					if (size > 10) {
						searchButton.setVisibility(View.GONE);
					} else {
						searchButton.setVisibility(View.GONE);
						editLayout.setVisibility(View.GONE);

					}

					if (reorder) {
						reorder = false;
						listView.setItems(MyTrackList);
					} else {
						// A new level gets its own list view on top of listLayout. The previous
						// level's list stays underneath for onBackPressed.
						if (start == 0) {
							listView = new TrackListViewTidal(
									main);
							listView.setTidalView(TidalView.this);
							listView.setItems(MyTrackList);
							listLayout.addView(listView);
						} else {
							listView.addItems(MyTrackList);

						}
					}

					connectingLabel.setVisibility(View.GONE);

					// With no filter, paging continues through loadmore, unless stpload first sets
					// stopLoading, which makes loadmore do nothing. A filtered result ends loading
					// here instead.
					if (SearchText.length() == 0) {
						if (stpload)
							setstopLoadin();
						loadmore();
					} else {
						loadingProgress.setVisibility(View.GONE);
						emptyLabel.setVisibility(View.GONE);
						loading = false;
						stopLoading = false;
					}
				}
			});
		} else {
			if (AppSettings.LOGGING)
				Log.d(TAG, "setContent NOT to List");
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// This branch reads folderIDs at index 2, so it expects the root plus two
					// opened levels. The ids "71" and "75" pick one message, and the others pick a
					// second.
					if (parentId.equals("7")&& IDBUFFER.size() == 2) {
						emptyLabel.setTextSize(25.0f);
						if (folderIDs.get(2).equals("71") || folderIDs.get(2).equals("75")) {
							emptyLabel.setText(R.string.webinf);

						} else
							emptyLabel.setText(R.string.webinf2);

					} else {
						emptyLabel.setTextSize(15.0f);
						emptyLabel.setText(R.string.empty);
					}
					emptyLabel.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
				}
			});
			// These flags are reset on the calling thread right away, before the posted label
			// update runs.
			loading = false;
			stopLoading = false;
		}
	}

	/**
	 * Appends a further page on the UI thread, asks loadmore for the next one and refreshes the
	 * count. An empty or dropped page hides the progress bar and ends loading.
	 */
	public void addContent(final ArrayList<TrackItem> TrackList) {
		main.runOnUiThread(new Runnable() {
			public void run() {
				if (TrackList != null && TrackList.size() > 0
						&& !stopLoading) {
					listView.addItems(TrackList);
					loadmore();
					songsCount.setText(listView.getCount() + sngc + "s");
					if (AppSettings.LOGGING)
						Log.d(TAG, "addContent to list");
				} else {
					if (AppSettings.LOGGING)
						Log.d(TAG, "addContent NOT to list");
					loadingProgress.setVisibility(View.GONE);
					loading = false;
					stopLoading = false;
				}
			}
		});
	}

	/**
	 * Clearing loading lets the next OnScroll request the page again.
	 */
	public void setFailure() {
		main.runOnUiThread(new Runnable() {
			public void run() {
				loadingProgress.setVisibility(View.GONE);
				loading = false;
			}
		});
	}

	/**
	 * Touches a view directly, so it is meant to be called on the UI thread. It is used from
	 * handlers that already run there.
	 */
	public void setstopLoadin() {
		stopLoading = true;
		loadingProgress.setVisibility(View.GONE);
	}

	/**
	 * Stops pending loads, closes the search row, then goes back one level or leaves to the main
	 * menu. It always returns false.
	 */
	public boolean onBackPressed() {
		setstopLoadin();
		if (editLayout.getVisibility() == View.VISIBLE) {
			editLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		}
		if (folderIDs.size() > 0)
			parentId = folderIDs.get(folderIDs.size() - 1);
		// When the empty label shows, the empty level never got a list view of its own. Only the
		// stacks are popped, and the list below is shown again.
		if (!(emptyLabel.getVisibility() == View.VISIBLE)) {
			if (!editmode) {
				if (listLayout.getChildCount() > 1) {

					// IDBUFFER keeps at least one entry, so goHome can still read index 0.
					if (IDBUFFER.size() > 1)
						IDBUFFER.remove(IDBUFFER.size() - 1);
					if (AppSettings.LOGGING)
						Log.d(TAG, "onBack Ids: " + IDBUFFER.toString());
					if (AppSettings.LOGGING)
						Log.d(TAG, "onBack Folders: " + folders.toString());
					if (folders.size() > 1) {
						folders.remove(folders.size() - 1);
						if (folders.get(folders.size() - 1).matches(
								"(PLAYLISTS \\.\\.\\.$|TRACKS \\.\\.\\.$)")) {
							directoryLabel
									.setText(folders.get(folders.size() - 1)
											.substring(
													0,
													folders.get(
															folders.size() - 1)
															.length() - 4));
						} else
							directoryLabel.setText(folders
									.get(folders.size() - 1));
					}
					if (folderIDs.size() > 1)
						folderIDs.remove(folderIDs.size() - 1);

					start = 0;
					if (folders.size() < 11) {
						searchButton.setVisibility(View.GONE);
					} else
						searchButton.setVisibility(View.GONE);

					albumLayout.setVisibility(View.GONE);
					albumCover.setImageResource(R.drawable.albumart);
					// Removes the top list and makes the one beneath it current and visible.
					if (listLayout.getChildCount() > 1) {
						listLayout.removeView(listView);
						listView = (TrackListViewTidal) listLayout
								.getChildAt(listLayout.getChildCount() - 1);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					// At the root, a list hidden by a root search is shown again first. The next
					// press leaves to the main menu.
					if (listView.getVisibility() == View.GONE)
						listView.setVisibility(View.VISIBLE);
					else
						mainmenu.showMenuView();
				}

			}
		} else {
			if (folders.size() > 1) {
				folders.remove(folders.size() - 1);
				if (folders.get(folders.size() - 1).matches(
						"(PLAYLISTS \\.\\.\\.$|TRACKS \\.\\.\\.$)")) {
					directoryLabel.setText(folders.get(folders.size() - 1)
							.substring(0,
									folders.get(folders.size() - 1).length() - 4));
				} else
					directoryLabel.setText(folders.get(folders.size() - 1));
			}
			if (folderIDs.size() > 1)
				folderIDs.remove(folderIDs.size() - 1);
			emptyLabel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		return false;
	}

	/**
	 * Builds an animation that grows or shrinks the view's height; the view is
	 * measured first through its onMeasure method found by reflection.
	 */
	public static Animation expand(final View v, final boolean expand) {
		try {
			// getDeclaredMethod looks only at the view's own class. If that class does not declare
			// onMeasure, the exception is printed and the last measured height is used.
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class,
					int.class);
			m.setAccessible(true);
			// Width is limited to the parent's width and height is unspecified, so the measured
			// height is the content's natural height.
			m.invoke(
					v,
					MeasureSpec.makeMeasureSpec(
							((View) v.getParent()).getMeasuredWidth(),
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int initialHeight = v.getMeasuredHeight();

		if (expand) {
			// Expanding starts from 0, so making the view visible does not flash it at full
			// height.
			v.getLayoutParams().height = 0;
		} else {
			v.getLayoutParams().height = initialHeight;
		}
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int newHeight;
				if (expand) {
					// With initialHeight 200 and interpolatedTime 0.5, both directions give 100.
					// Expanding ends at 200 and collapsing ends at 0.
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				// Only a finished collapse hides the view, so it stops taking space. A finished
				// expand keeps its full height.
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework this animation changes the view's bounds,
				// since the height is altered each frame.
				return true;
			}
		};		
        a.setDuration(SPEED_ANIMATION_TRANSITION);
		return a;
	}

}
