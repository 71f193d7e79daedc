/*
 * A vertical LinearLayout that inflates the network-player control screen and connects its
 * buttons, seek bars and labels to a NetAPIHandler and to IR commands sent through the main menu.
 * setControlPointView must run first, because init needs the BoxControl activity for fonts and
 * settings and the MainMenuView for IR, menu layouts and the server view. Playback state flows
 * back through setters such as setTitle, setTrackTime, setNetApiVolume and setPlaying, which post
 * their view changes with main.runOnUiThread. The "volume" setting picks one of three modes: "no"
 * hides the volume controls, "ds" drives volume and mute through netAPI, and "remote" sends
 * learned IR codes. Hold-to-repeat gestures run on plain background threads that share flag fields
 * with the touch handlers.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.netapi.NetAPIHandler;
import at.bravirel.remote.tools.Utils;

public class ControlPointViewNetAPI extends LinearLayout {
	/**
	 * The Tag used for debug messages
	 */
	private static final String TAG = ControlPointViewNetAPI.class.getSimpleName();

	private TextView title_label, interpret_label, album_label, kbps_label,
			KHz_label;

	private SeekBar volumeseek, trackseek;

	private MainMenuView mainmenu;
	private BoxControl main;
	private NetAPIHandler netAPI;
	/**
	 * Set true by the fast-forward or rewind thread once a hold lasts 800 ms. While it is true, a
	 * click on prev or next stops the scan instead of skipping a track.
	 */
	private boolean scanning = false;
	/**
	 * Written by setPlaying and read by the play/pause click to choose between Pause and Play.
	 */
	boolean playing;
	private LinearLayout backButton;
	ImageView homeButton, lock;
	public ImageView stop;
	ImageView voldown, volup, voldown_ir, volup_ir, mute,
			unmute;
	public ImageView prev, playpause;
	LinearLayout volumeButton_ir;
	LinearLayout volumeButton;
	public ImageView next;
	LinearLayout mute_layout;
	private RelativeLayout volumeLayout, volumeSeekLayout;
	private ImageView cover, spotifl;
	/**
	 * Both are volatile because the IR repeat thread polls them while touch handlers on the UI
	 * thread change them.
	 */
	private volatile boolean buttonPressed = false;
	private volatile int presses = 0;
	/**
	 * Cached by pressAction from settings and read by the repeat thread on every pass, so a later
	 * press can change what a running loop does.
	 */
	private boolean locked = true;
	/**
	 * Current volume mode, replaced in init from settings. setmuted acts only while it equals
	 * "ds".
	 */
	private String volumeString = "ds";
	private boolean fastrewind = false;
	public boolean volumeUp = false;
	private boolean volumeUpAction = false;
	/**
	 * Cached track metadata that handleLockScreen passes to the notification.
	 */
	private String PicURL = "", title = "", artist = "", kbpS = "", khZ = "",
			album = "";
	/**
	 * -1 means no level is known yet. The step methods treat it as a low value: one step down or
	 * up from -1 both give 0.
	 */
	private int volume = -1;
	/**
	 * volumeSliderSet is true while the thumb is dragged. volumeSet is true after a user change
	 * until the next setNetApiVolume call. newtrack marks a changed title for handleLockScreen.
	 */
	private boolean volumeSliderSet = false, newtrack = false,
			volumeSet = false;
	private boolean fastforward = false;
	public boolean volumeDown = false;
	private boolean volumeDownAction = false;
	private TextView tracktime;

	/**
	 * Mirrors the lock icon and the persisted stream-remote lock. It is also read by the IR
	 * long-press handlers through settings.
	 */
	boolean streamlocked = false;

	/**
	 * Builds only the empty layout. Children exist only after setControlPointView runs init.
	 */
	public ControlPointViewNetAPI(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Each call runs init, which inflates and attaches the layout again, so this is meant to be
	 * called once per view.
	 */
	public void setControlPointView(BoxControl main, MainMenuView view) {
		this.main = main;
		this.mainmenu = view;
		init();
	}

	/**
	 * Most listeners call netAPI without a null check, so this must be set before the user touches
	 * transport or volume controls. setVolumeDS is the only place that checks it for null.
	 */
	public void setNetAPI(NetAPIHandler netAPI) {
		this.netAPI = netAPI;
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view lets the following findViewById calls find the inflated children.
		inflater.inflate(R.layout.controlpoint_netapi, this, true);

		Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProRegular.otf");

		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProBold.otf");

		lock = (ImageView) findViewById(R.id.lock);
		// Toggles the flag and icon, then pushes the new state both to the settings screen's
		// remotes view and to persisted settings.
		lock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (streamlocked) {
					streamlocked = false;
					lock.setImageResource(R.drawable.lock_opend);
				} else {
					streamlocked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				main.viewFlowAdapter.settings.remotes.setStreamLocked(streamlocked);
				main.MySettings.lockStreamRemote(streamlocked);
				
			}
		});
		
		// Only the locked icon is set here. The unlocked case keeps whatever icon the layout
		// defines.
		streamlocked = main.MySettings.isStreamRemoteLocked();
		
		if (streamlocked)
			lock.setImageResource(R.drawable.lock_locked);
		
		volumeLayout = (RelativeLayout) findViewById(R.id.volume_layout);
		volumeButton = (LinearLayout) findViewById(R.id.volumebutton);
		volumeButton_ir = (LinearLayout) findViewById(R.id.volumebutton_ir);
		mute_layout = (LinearLayout) findViewById(R.id.mute_layout);

		cover = (ImageView) findViewById(R.id.song_cover);
		spotifl = (ImageView) findViewById(R.id.spotify_logo);
		
		tracktime = (TextView) findViewById(R.id.tracktime);
		trackseek = (SeekBar) findViewById(R.id.seek);

		

		volumeSeekLayout = (RelativeLayout) findViewById(R.id.volumeseek);
		volumeseek = (SeekBar) findViewById(R.id.volume_seek);
		// While the thumb is dragged, device volume reports are ignored. Each user-driven progress
		// change sends the new level at once.
		volumeseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				volumeSliderSet = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				volumeSliderSet = true;

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {
					volumeSet = true;

					netAPI.sendVolume(volumeseek.getProgress());
					volume = volumeseek.getProgress();

				}

			}
		});

		title_label = (TextView) findViewById(R.id.track_title_label);
		interpret_label = (TextView) findViewById(R.id.interpret_title_label);
		album_label = (TextView) findViewById(R.id.album_title_label);
		kbps_label = (TextView) findViewById(R.id.kbps_label);
		KHz_label = (TextView) findViewById(R.id.KHz_label);

		homeButton = (ImageView) findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainmenu.serverNetAPI.goHome();
				mainmenu.showServerNETAPI();

			}
		});

		backButton = (LinearLayout) findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBack();

			}
		});

		prev = (ImageView) findViewById(R.id.prev);
		// A short tap reaches this click handler after the touch listener, which returns false. If
		// the hold already started a scan, the release click ends the scan instead of moving to
		// the previous track.
		prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!scanning) {
					netAPI.Previous();

					// Resets the position display at once rather than waiting for the next
					// setTrackTime.
					trackseek.setProgress(0);
					tracktime.setText("00:00:00 - 00:00:00");
				} else {
					scanning = false;
					netAPI.StopScan();
				}
			}
		});
		prev.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// ACTION_DOWN only arms a delayed rewind. FRAction starts scanning only if the
				// finger is still down 800 ms later.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN && !scanning) {
					fastrewind = true;
					FRAction();

				}
				if (arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
					fastrewind = false;

				}
				return false;
			}
		});

		stop = (ImageView) findViewById(R.id.stop);
		// Stops playback, then returns the handler and the menu to the browse view.
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				netAPI.Stop();
				netAPI.changeViewStateBrowse();
				mainmenu.showServerNETAPI();

			}
		});

		playpause = (ImageView) findViewById(R.id.playpause);
		playpause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (playing) {
					netAPI.Pause();
				} else {
					netAPI.Play();
				}

			}
		});

		next = (ImageView) findViewById(R.id.next);
		// Mirrors the prev handlers: holding starts a delayed fast-forward, and a tap or the
		// release after a scan goes to the click handler.
		next.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN && !scanning) {
					fastforward = true;
					FFAction();
				}
				if (arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
					fastforward = false;

				}

				return false;
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!scanning) {
					netAPI.Next();
					trackseek.setProgress(0);
					tracktime.setText("00:00:00 - 00:00:00");
				} else {
					scanning = false;
					netAPI.StopScan();
				}

			}
		});

		// the track position bar is display-only
		trackseek.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Consuming every event keeps SeekBar's own drag handling from running.
				return true;
			}
		});

		mute = (ImageView) findViewById(R.id.volmute);
		// In remote mode, the mute icons here, in the main menu and in the server view are flipped
		// immediately after the IR code is sent or learned. In ds mode only netAPI is asked, and
		// the icons change later when setmuted is called.
		mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local name shadows the volume field. It holds the mode string, not a level.
				String volume = main.MySettings.getCommand("volume");
				if (volume != null && volume.length() > 0) {
					if (volume.equals("remote")) {
						String cmd_code = "renderer_mute";

						if (mainmenu.Ir.has_command(cmd_code))
							mainmenu.Ir.send(cmd_code);
						else
							mainmenu.Ir.learn(cmd_code);

						mute.setVisibility(View.GONE);
						unmute.setVisibility(View.VISIBLE);
						mainmenu.mute.setVisibility(View.GONE);
						mainmenu.unmute.setVisibility(View.VISIBLE);
						mainmenu.serverNetAPI.setMuted(true);
					}
					if (volume.equals("ds")) {
						netAPI.setmute(true);
					}
				}
			}
		});
		unmute = (ImageView) findViewById(R.id.volunmute);
		unmute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String volume = main.MySettings.getCommand("volume");
				if (volume != null && volume.length() > 0) {
					if (volume.equals("remote")) {
						String cmd_code = "renderer_unmute";
						if (mainmenu.Ir.has_command(cmd_code))
							mainmenu.Ir.send(cmd_code);
						else
							mainmenu.Ir.learn(cmd_code);
						mute.setVisibility(View.VISIBLE);
						unmute.setVisibility(View.GONE);
						mainmenu.mute.setVisibility(View.VISIBLE);
						mainmenu.unmute.setVisibility(View.GONE);
						mainmenu.serverNetAPI.setMuted(false);
					}
					if (volume.equals("ds")) {
						netAPI.setmute(false);
					}

				}
			}
		});
		// Re-learns the IR code only in remote mode and only when the stream remote is unlocked.
		// Returning false leaves the long press unconsumed, so the release can still run the click
		// handler.
		mute.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String volume = main.MySettings.getCommand("volume");
				boolean locked = main.MySettings.isStreamRemoteLocked();

				if (!locked) {
					if (volume != null && volume.length() > 0) {
						if (volume.equals("remote")) {
							String cmd_code = "renderer_mute";

							mainmenu.Ir.learn(cmd_code);

						}

					}
				}
				return false;
			}
		});
		unmute.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String volume = main.MySettings.getCommand("volume");
				boolean locked = main.MySettings.isStreamRemoteLocked();

				if (!locked) {
					if (volume != null && volume.length() > 0) {
						if (volume.equals("remote")) {
							String cmd_code = "renderer_unmute";
							mainmenu.Ir.learn(cmd_code);
						}
					}
				}
				return false;
			}
		});

		voldown = (ImageView) findViewById(R.id.voldown);
		// The touch listener arms the hold loop, and a short tap reaches the click listener for a
		// single step. downAction waits 1 s before repeating, so a tap changes the level by one.
		voldown.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				netAPIvolDown(event);
				return false;

			}
		});
		voldown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				volumeDown();

			}
		});
		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				netAPIvolUP(event);
				return false;

			}
		});
		volup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				volumeUp();
			}
		});

		voldown_ir = (ImageView) findViewById(R.id.voldown_ir);
		voldown_ir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmd_code = "renderer_voldown";
				// Two specific renderer names switch to a different IR code pair. Any other name
				// uses the generic renderer code.
				if (mainmenu.upnp_control.renderName.equals("Stream Box DS") || mainmenu.upnp_control.renderName.equals("Stream Box DS net"))
					cmd_code = "stereobox_netvoldown";
				
				// An unknown code is learned instead of sent, so the first press on a fresh setup
				// starts learning.
				if (mainmenu.Ir.has_command(cmd_code))
					mainmenu.Ir.send(cmd_code);
				else
					mainmenu.Ir.learn(cmd_code);
			}
		});
		// A held IR button repeats through pressAction, while the click above sends the single
		// code for a tap.
		voldown_ir.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IRvolDown(event);
				return false;

			}
		});
		volup_ir = (ImageView) findViewById(R.id.volup_ir);
		volup_ir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String cmd_code = "renderer_volup";
				if (mainmenu.upnp_control.renderName.equals("Stream Box DS") || mainmenu.upnp_control.renderName.equals("Stream Box DS net"))
					cmd_code = "stereobox_netvolup";
				
				if (mainmenu.Ir.has_command(cmd_code))
					mainmenu.Ir.send(cmd_code);
				else
					mainmenu.Ir.learn(cmd_code);
			}
		});
		volup_ir.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IRvolUp(event);
				return false;

			}
		});
		title_label.setText("no Track selected");
		interpret_label.setText("");
		album_label.setText("");
		kbps_label.setText("");
		KHz_label.setText("");

		title_label.setTypeface(ReplicaBold);

		tracktime.setTypeface(Replica);
		interpret_label.setTypeface(Replica);
		album_label.setTypeface(Replica);
		kbps_label.setTypeface(Replica);
		KHz_label.setTypeface(Replica);

		// Only "no", "remote" and "ds" change the layout. A null or other value keeps the inflated
		// defaults, and only "ds" applies the slider setting.
		volumeString = main.MySettings.getCommand("volume");
		if (volumeString != null && volumeString.equals("no"))
			setVolumeNo();
		else if (volumeString != null && volumeString.equals("remote"))
			setVolumeRemote();

		if (volumeString != null && volumeString.equals("ds")) {
			setVolumeDS();
			getSliderSettings();

		}

	}

	/**
	 * Changes only the icon, not streamlocked or the stored setting.
	 */
	public void setLocked(boolean state) {
		if (state)
			lock.setImageResource(R.drawable.lock_locked);
		else
			lock.setImageResource(R.drawable.lock_opend);

	}

	/**
	 * On press, picks the code with the same renderer-name rule as the click handler and arms the
	 * repeat. Any release-like action clears buttonPressed, which ends the repeat loop.
	 */
	public void IRvolDown(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			String cmd_code ="renderer_voldown";
			if (mainmenu.upnp_control.renderName.equals("Stream Box DS") || mainmenu.upnp_control.renderName.equals("Stream Box DS net"))
				cmd_code = "stereobox_netvoldown";
			
			pressAction(cmd_code);

		}

		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
				|| event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			buttonPressed = false;
		}
	}

	public void IRvolUp(final MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			String cmd_code = "renderer_volup";
			if (mainmenu.upnp_control.renderName.equals("Stream Box DS") || mainmenu.upnp_control.renderName.equals("Stream Box DS net"))
				cmd_code = "stereobox_netvolup";
			
			pressAction(cmd_code);

		}

		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
				|| event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			buttonPressed = false;
		}

	}

	/**
	 * Down starts the hold loop; up or cancel ends it.
	 */
	public void netAPIvolDown(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			volumeDown = true;
			downAction();

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			volumeDown = false;

		}
	}

	public void netAPIvolUP(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			volumeUp = true;
			upAction();

		}

		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			volumeUp = false;

		}
	}

	/**
	 * Starts a repeat thread only while no button is held. buttonPressed is set here, before the
	 * thread starts, and cleared by the touch-up handlers; a later press ends the loop of an
	 * earlier thread that still sleeps. After 1 s the code repeats every
	 * AppSettings.irPressTimeout ms until release. The lock state is read once per press: when
	 * locked the code is sent, when unlocked it is learned on the UI thread.
	 */
	public void pressAction(final String cmd_code) {
		locked = main.MySettings.isStreamRemoteLocked();
		
		if (!buttonPressed) {
			buttonPressed = true;
			// A snapshot of the press count lets the thread tell whether a newer press has taken
			// over.
			final int press = ++presses;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// An interrupt only shortens the initial 1 s wait. The loop condition is
						// still checked afterwards.
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					// repeat the IR command while the button is held
					while (buttonPressed && press == presses) {
						try {
							// When locked, the send runs on this background thread. Learning is
							// posted to the UI thread instead.
							if (locked)
								mainmenu.Ir.send(cmd_code);
							else
								main.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mainmenu.Ir.learn(cmd_code);
										
									}
								});
							Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Only the exact value "true" shows the slider. A null, empty or other value shows the step
	 * buttons.
	 */
	public void getSliderSettings() {
		String slider = main.MySettings.getCommand("volume_slider");
		if (slider != null && slider.length() > 0) {
			if (slider.equals("true"))
				volume_slider(true);
			else
				volume_slider(false);

		} else
			volume_slider(false);

	}

	public void onBack() {

		netAPI.changeViewStateBrowse();
		mainmenu.showServerNETAPI();

	}

	/**
	 * Hides every volume and mute control, including the main menu's volume layout and the server
	 * view's mute button.
	 */
	public void setVolumeNo() {
		volumeString = "no";
		volumeLayout.setVisibility(View.GONE);
		mainmenu.volume_menu_layout.setVisibility(LinearLayout.GONE);
		volumeSeekLayout.setVisibility(View.GONE);
		volumeButton_ir.setVisibility(View.GONE);

		mute_layout.setVisibility(View.GONE);

		mainmenu.serverNetAPI.showMuteButton(false);

	}

	/**
	 * Shows the seek layout and hides the IR buttons but leaves volumeButton alone. init then
	 * calls getSliderSettings, which chooses between slider and step buttons. Asking for the mute
	 * state lets setmuted align the icons.
	 */
	public void setVolumeDS() {
		volumeString = "ds";
		volumeLayout.setVisibility(View.VISIBLE);
		mainmenu.volume_menu_layout.setVisibility(LinearLayout.VISIBLE);
		volumeSeekLayout.setVisibility(View.VISIBLE);
		volumeButton_ir.setVisibility(View.GONE);

		mute_layout.setVisibility(View.VISIBLE);

		if (netAPI != null)
			netAPI.getmute();

		mainmenu.serverNetAPI.showMuteButton(true);

	}

	/**
	 * Shows only the IR volume buttons and the mute layout. Both the netAPI slider and the step
	 * buttons are hidden.
	 */
	public void setVolumeRemote() {
		volumeString = "remote";
		volumeLayout.setVisibility(View.VISIBLE);
		mainmenu.volume_menu_layout.setVisibility(LinearLayout.VISIBLE);
		volumeButton_ir.setVisibility(View.VISIBLE);

		mute_layout.setVisibility(View.VISIBLE);

		volumeSeekLayout.setVisibility(View.GONE);
		volumeButton.setVisibility(View.GONE);
		mainmenu.serverNetAPI.showMuteButton(true);

	}

	public void volume_slider(boolean state) {
		if (state) {
			volumeSeekLayout.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.GONE);
			volumeseek.setEnabled(true);
		} else {
			volumeSeekLayout.setVisibility(View.GONE);
			volumeButton.setVisibility(View.VISIBLE);
			volumeseek.setEnabled(false);
		}

	}

	/**
	 * Clamped at 0: 5 becomes 4, while 0 or -1 becomes 0. Setting volumeSet makes the next device
	 * report be ignored. Progress set from code has fromUser false, so the slider listener does
	 * not send again.
	 */
	public void volumeDown() {
		if (volume >= 1)
			volume -= 1;
		else
			volume = 0;
		volumeseek.setProgress(volume);
		volumeSet = true;
		netAPI.sendVolume(volume);
	}

	/**
	 * Clamped at 100: 42 becomes 43, 99 or more becomes 100, and -1 becomes 0.
	 */
	public void volumeUp() {
		if (volume >= 99)
			volume = 100;
		else
			volume += 1;
		volumeseek.setProgress(volume);
		volumeSet = true;
		netAPI.sendVolume(volume);
	}

	/**
	 * If the finger lifts within 800 ms, fastforward is already false and nothing happens here;
	 * the click handler skips the track instead.
	 */
	public void FFAction() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (fastforward) {
					scanning = true;
					netAPI.ScanInc();
				}

			}

		}).start();

	}

	public void FRAction() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (fastrewind) {
					scanning = true;
					netAPI.ScanDec();
				}

			}

		}).start();
	}

	/**
	 * volumeDownAction becomes true only after the 1 s wait. The guard therefore blocks a new
	 * thread only while a loop is already repeating.
	 */
	public void downAction() {
		if (!volumeDownAction) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					volumeDownAction = true;
					while (volumeDown) {
						try {

							// Steps down by 2 every 80 ms while held, for example 7, 5, 3, 1, 0.
							// The send runs on this thread, and the slider update is posted.
							if (volume >= 2)
								volume -= 2;
							else
								volume = 0;
							netAPI.sendVolume(volume);
							main.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									volumeseek.setProgress(volume);

								}
							});
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					volumeDownAction = false;

				}
			}).start();
		}
	}

	public void upAction() {
		if (!volumeUpAction) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					volumeUpAction = true;
					while (volumeUp) {
						try {
							// Steps up by 2 every 80 ms, jumping to 100 from 92 or more, for
							// example 90, 92, 100. At 100 the loop only sleeps until release.
							if (volume < 100) {

								if (volume >= 92)
									volume = 100;
								else
									volume += 2;
								netAPI.sendVolume(volume);
								main.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										volumeseek.setProgress(volume);

									}
								});
							}
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					volumeUpAction = false;

				}
			}).start();
		}
	}

	public void play(String listHandle, String item) {
		netAPI.playRow(listHandle, item);
	}

	/**
	 * Touches views directly, so it must run on the UI thread. Clearing title makes any following
	 * non-empty setTitle count as a new track.
	 */
	public void resetControls() {
		Log.d(TAG, "resetControls");
		PicURL = "";
		title = "";
		artist = "";
		kbpS = "";
		khZ = "";
		album = "";
		title_label.setText("");
		interpret_label.setText("");
		album_label.setText("");
		kbps_label.setText("");
		KHz_label.setText("");
		trackseek.setProgress(0);
		tracktime.setText("00:00:00 - 00:00:00");
		cover.setImageResource(R.drawable.albumart);

	}

	/**
	 * The bitmap is loaded on the calling thread, scaled with 128, before the post. A null URL, or
	 * a null or recycled bitmap, shows the placeholder art.
	 */
	public void setAlbumPic(final String PicURL) {
		if (AppSettings.LOGGING)
			Log.d(TAG, "setAlbumPic:" + PicURL);
		this.PicURL = PicURL;
		final Bitmap art = Utils.loadScaledImage(PicURL, 128);
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (PicURL != null && art != null && !art.isRecycled()) {
					cover.setImageBitmap(art);
				} else {
					cover.setImageResource(R.drawable.albumart);
				}
			}
		});

	}

	/**
	 * INVISIBLE keeps the logo's layout space, so nearby views do not shift.
	 */
	public void setSpotifylogoVisible(final boolean visible) {
		if (AppSettings.LOGGING)
			Log.d(TAG, "setSpotify visible");
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (visible)
					spotifl.setVisibility(View.VISIBLE);
				else
					spotifl.setVisibility(View.INVISIBLE);

			}
		});
	}

	/**
	 * Only a changed title updates the label and flags a new track. Html.fromHtml turns markup and
	 * entities in the title into styled text.
	 */
	public void setTitle(final String title) {
		if (AppSettings.LOGGING)
			Log.d(TAG, "setTitle:" + title);
		if (!this.title.equals(title)) {
			this.title = title;
			newtrack = true;
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					title_label.setText(Html.fromHtml(title));
				}
			});
		}
	}
	/**
	 * Runs only once per changed title. It reloads the image from the cached URL and hands all
	 * cached metadata to main.updateNotification, then clears the flag.
	 */
	public void handleLockScreen(){
		if (newtrack) {
			final Bitmap art = Utils.loadScaledImage(PicURL, 128);
			main.updateNotification(title, art, artist, album, kbpS, khZ);
			if (AppSettings.LOGGING)
				Log.d(TAG, "handleAlbumArtandLockScreen Pic-URL:" + PicURL);
			if (AppSettings.LOGGING)
				Log.d(TAG, "handleAlbumArtandLockScreen Bitmap:" + art);
			if (art != null && AppSettings.LOGGING)
				Log.d(TAG,
						"handleAlbumArtandLockScreen recycled:"
								+ art.isRecycled());
			newtrack = false;
		}
	}

	/**
	 * Unlike setTitle, this updates on every call, with no change check.
	 */
	public void setArtist(final String artist) {
		this.artist = artist;
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				interpret_label.setText(Html.fromHtml(artist));

			}
		});

	}

	public void setAlbum(final String album) {

		this.album = album;
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				album_label.setText(Html.fromHtml(album));
			}
		});

	}

	/**
	 * The value is parsed on the UI thread and divided with integer division, so "320000" shows as
	 * "320 kbit/s". The cached kbpS string changes only once the posted runnable has run.
	 */
	public void setKBPS(final String kbPs) {

		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int kbps = Integer.parseInt(kbPs);
				kbps = kbps / 1000;
				kbps_label.setText(kbps + " kbit/s");
				kbpS = kbps + " kbit/s";
			}
		});

	}

	/**
	 * Integer division drops the fraction, so "44100" shows as "44 kHz".
	 */
	public void setKHZ(final String KHZ) {

		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int khz = Integer.parseInt(KHZ);

				khz = khz / 1000;
				KHz_label.setText(khz + " kHz");
				khZ = khz + " kHz";
			}
		});

	}

	/**
	 * A null maximum or the literal "null" means the length is unknown. Then only the current time
	 * is shown and the bar is zeroed. Otherwise time is a progress value on the scale set by
	 * setTrackMax.
	 */
	public void setTrackTime(final String timeString,
			final String maxTimeString, final int time) {
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (maxTimeString != null && !maxTimeString.equals("null"))
					tracktime.setText(timeString + " - " + maxTimeString);
				else
					tracktime.setText(timeString);

				if (maxTimeString != null && !maxTimeString.equals("null"))
					trackseek.setProgress(time);
				else
					trackseek.setProgress(0);
			}
		});

	}

	/**
	 * volumeSet is cleared on every call, so one report is skipped after each user change. For
	 * example, after a tap up the next report is dropped and the following one applies. A -1 level
	 * is stored but leaves the slider unchanged.
	 */
	public void setNetApiVolume(final int volume) {
		// ignore device updates while the user is changing the volume
		if (!volumeSet && !volumeUp && !volumeDown && !volumeSliderSet) {
			this.volume = volume;
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (volume != -1) {
						volumeseek.setProgress(volume);
					}

				}
			});
		}
		volumeSet = false;
	}

	/**
	 * Only ds mode follows reported mute state. In remote mode the click handlers flip the icons
	 * themselves.
	 */
	public void setmuted(final boolean muteState) {
		if (volumeString != null && volumeString.equals("ds")) {
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!muteState) {
						mute.setVisibility(View.VISIBLE);
						unmute.setVisibility(View.GONE);
						mainmenu.mute.setVisibility(View.VISIBLE);
						mainmenu.unmute.setVisibility(View.GONE);
						mainmenu.serverNetAPI.setMuted(muteState);
					} else {
						mute.setVisibility(View.GONE);
						unmute.setVisibility(View.VISIBLE);
						mainmenu.mute.setVisibility(View.GONE);
						mainmenu.unmute.setVisibility(View.VISIBLE);
						mainmenu.serverNetAPI.setMuted(muteState);
					}
				}
			});
		}

	}

	/**
	 * playing is updated at once so the play/pause click sees it, while views update later on the
	 * UI thread. A stop, meaning not playing and not paused, also locks the server's render view.
	 */
	public void setPlaying(final boolean state, final boolean paused) {
		playing = state;
		try {
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (AppSettings.LOGGING)
						Log.d(TAG,"setPlaying: " + state);
					if (state) {
						mainmenu.serverNetAPI.unlockNote();
						playpause.setImageResource(R.drawable.pause);
						main.setWidgetPlaying();

					} else {
						if (!paused)
							mainmenu.serverNetAPI.lockRenderView();
						playpause.setImageResource(R.drawable.play);
						main.setWidgetPaused();
					}

				}
			});
		} catch (OutOfMemoryError e1) {
			System.gc();
		}
	}

	public void setTrackMax(final int max) {
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				trackseek.setMax(max);
			}
		});

	}

	/**
	 * Can be called from any thread, since the toast is posted to the UI thread.
	 */
	public void showError(final String Msg) {
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(main, Msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 0 steps down and 1 steps up. Any other value is ignored.
	 */
	public void setVolume(int vol) {
		if (vol == 0)
			volumeDown();
		if (vol == 1)
			volumeUp();
	}
}
