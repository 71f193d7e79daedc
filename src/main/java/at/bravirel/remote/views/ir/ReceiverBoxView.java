/*
 * Builds the remote-control panel for a receiver box. It inflates a layout into this vertical
 * LinearLayout and ties each button to an infrared command name. On a tap it sends that command
 * through IrHandler when a code is stored, or asks IrHandler to learn it when not. A lock flag,
 * loaded from settings under the title and toggled by the lock icon, decides what a long press
 * does: send when locked, learn when unlocked. Arrow and volume buttons also repeat while held:
 * their touch listeners call pressAction, whose background thread resends until a release clears
 * the shared buttonPressed flag.
 */
package at.bravirel.remote.views.ir;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.ir.IrHandler;

/**
 * Built only in code from a BoxControl, which serves as the Context and also supplies settings,
 * assets and UI-thread posting; no XML-inflation constructor is declared.
 */
public class ReceiverBoxView extends LinearLayout {
	TextView cd_box_title;
	ImageView lock;
	ImageView left;
	ImageView right;
	
	/**
	 * Key under which this remote's lock state is read at start-up and written when the lock icon
	 * is tapped.
	 */
	String title = "Receiver Box S";
	
	/**
	 * Read by every long-press listener and by the repeat thread in pressAction: true means a long
	 * press or hold sends, false means it learns.
	 */
	boolean locked = false;

	TextView ok;
	TextView source;
	ImageView volup;
	ImageView voldown;

	ImageView down;
	ImageView up;
	TextView Pone;
	TextView Ptwo;
	TextView Pthree;
	TextView Pfour;
	TextView Pfive;
	TextView Psix;
	TextView Pseven;
	TextView Peight;
	TextView Ok;

	ImageView receiverboxonoff;
	ImageView Input;

	/**
	 * Changes only the flag and the icon; unlike the lock icon's own click listener, it does not
	 * write the new state to settings. It needs init to have run, because lock is assigned there.
	 */
	public void setlocked(boolean locked) {
		this.locked = locked;
		
		if (locked) {
			this.lock.setImageResource(R.drawable.lock_locked);
		}
		else {
			this.lock.setImageResource(R.drawable.lock_opend);
		}
	}

	/**
	 * con is the hosting BoxControl, used for assets, animations, settings and runOnUiThread; IR
	 * checks, sends and learns commands by name.
	 */
	BoxControl con;
	IrHandler IR;

	/**
	 * IR and con are assigned before init because init's font loading and every listener it
	 * installs read them.
	 */
	public ReceiverBoxView(BoxControl con, IrHandler IR) {
		super(con);
		this.IR = IR;
		this.con = con;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		
		// The bold typeface goes to the title and the regular one to the eight numbered buttons,
		// both applied at the end of init.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");	

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below can reach them; every lookup must come after this line.
		inflater.inflate(R.layout.remote_receiverbox, this, true);
		
		this.lock = (ImageView) findViewById(R.id.lock);
		// Flips locked, swaps the icon and stores the new state under title through the adapter's
		// settings.
		this.lock.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {		
				if(locked){
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				}
				else{
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				
				con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
			}
		});
		// Replaces the field's default of false with the stored state for title before any tap can
		// reach the listener above.
		this.locked = this.con.MySettings.isRemoteLocked(this.title);
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		}
		else {
			lock.setImageResource(R.drawable.lock_opend);
		}
		this.cd_box_title = (TextView) findViewById(R.id.cd_box_title);
		this.left = (ImageView) findViewById(R.id.left);
		// Tap: play the press animation, then send receiverbox_left if IrHandler already has it,
		// or start learning it if not. Every other button's click listener follows this pattern
		// with its own command name.
		this.left.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				left.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_left";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});			
		// Hold-to-repeat wiring: ACTION_DOWN starts pressAction, while up, cancel, outside and
		// hover-exit clear buttonPressed so the repeat loop stops. Returning false lets the event
		// go on to the view's normal handling, so the click listener above still fires on release.
		this.left.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("receiverbox_left");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});
		
		this.right = (ImageView) findViewById(R.id.right);
		this.right.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				right.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_right";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// Same hold-to-repeat wiring as the left button, for receiverbox_right.
		this.right.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("receiverbox_right");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});

		// Buttons P1 to P8 map to receiverbox_1 to receiverbox_8; they do not repeat on hold and
		// get a long-press listener instead.
		this.Pone = (TextView) findViewById(R.id.buttonP1);
		this.Pone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Pone.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_1";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		// Long press ignores whether a code is stored: with the remote locked it sends, and
		// unlocked it calls learn even for a command IrHandler already has.
		this.Pone.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_1";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				// Returning true consumes the long press, so the click listener does not also
				// run when the finger lifts.
				return true;
			}
		});
		this.Ptwo = (TextView) findViewById(R.id.buttonP2);
		this.Ptwo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Ptwo.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_2";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Ptwo.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_2";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Pthree = (TextView) findViewById(R.id.buttonP3);
		this.Pthree.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Pthree.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_3";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Pthree.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_3";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Pfour = (TextView) findViewById(R.id.buttonP4);
		this.Pfour.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Pfour.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_4";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Pfour.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_4";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Pfive = (TextView) findViewById(R.id.buttonP5);
		this.Pfive.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Pfive.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_5";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Pfive.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_5";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Psix = (TextView) findViewById(R.id.buttonP6);
		this.Psix.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Psix.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_6";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Psix.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_6";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Pseven = (TextView) findViewById(R.id.buttonP7);
		this.Pseven.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Pseven.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_7";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Pseven.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_7";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		this.Peight = (TextView) findViewById(R.id.buttonP8);
		this.Peight.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Peight.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_8";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.Peight.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				final String cmd_code = "receiverbox_8";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		
		// OK button: command receiverbox_Ok, with the same tap and long-press rules as the
		// numbered buttons.
		this.Ok = (TextView) findViewById(R.id.buttonOK);
		this.Ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Ok.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_Ok";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.Ok.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String cmd_code = "receiverbox_Ok";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		// Up and down use the left and right buttons' hold-to-repeat touch wiring rather than a
		// long-press listener.
		this.up = (ImageView) findViewById(R.id.buttonUp);
		this.up.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				up.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_up";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.up.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("receiverbox_up");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});


		this.down = (ImageView) findViewById(R.id.buttonDown);
		this.down.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				down.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_down";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		this.down.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("receiverbox_down");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});

		// Power button, found under the id onoff_button_dcbox and sending receiverbox_onoff; tap
		// and long press behave as for the numbered buttons.
		this.receiverboxonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
		this.receiverboxonoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				receiverboxonoff.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));
				final String cmd_code = "receiverbox_onoff";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.receiverboxonoff.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String cmd_code = "receiverbox_onoff";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		// Volume buttons repeat while held, like the arrows; setvolume can also trigger single
		// steps of the same commands.
		this.volup = (ImageView) findViewById(R.id.volup);
		this.volup.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				volup.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_volup";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.volup.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {	
					pressAction("receiverbox_volup");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});

		this.voldown = (ImageView) findViewById(R.id.voldown);
		this.voldown.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				voldown.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_voldown";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.voldown.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("receiverbox_voldown");
				}
		    	if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
		    		buttonPressed = false;
		    	}
				return false;
			}
		});

		// Input button: receiverbox_input, with tap and long press only and no repeat.
		this.Input = (ImageView) findViewById(R.id.input);
		this.Input.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Input.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				final String cmd_code = "receiverbox_input";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		this.Input.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String cmd_code = "receiverbox_input";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		// Fonts are set only on the title and the numbered buttons; OK and the image buttons keep
		// whatever the layout gives them.
		this.cd_box_title.setTypeface(ReplicaBold);
		
		this.Pone.setTypeface(Replica);
		this.Ptwo.setTypeface(Replica);
		this.Pthree.setTypeface(Replica);
		this.Pfour.setTypeface(Replica);
		this.Pfive.setTypeface(Replica);
		this.Psix.setTypeface(Replica);
		this.Pseven.setTypeface(Replica);
		this.Peight.setTypeface(Replica);
	}

	/**
	 * Shared between the UI thread, which sets it in pressAction and clears it on release, and the
	 * repeat thread started by pressAction, which polls it.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts presses. Each repeat thread keeps the value it started with and stops once a newer
	 * press has changed it. Example: press 3 is released at 0.4 s and press 4 starts at 0.7 s.
	 * When thread 3 wakes at 1.0 s, buttonPressed is true again, but 3 != 4, so only thread 4
	 * repeats.
	 */
	volatile int presses = 0;
	
	/**
	 * Starts a repeat thread for a held button. The !buttonPressed check stops a second
	 * ACTION_DOWN from starting another thread while the button is still held. For example, holding
	 * for 2.5 s with irPressTimeout at 500 ms sends at about 1.0, 1.5 and 2.0 s. The click
	 * listener then sends once more on release.
	 */
	public void pressAction(final String cmd_code) {
		if(!buttonPressed) {
			// Set before the thread starts, so a release that comes first is not overwritten.
			buttonPressed = true;
			// The incremented value is captured in press so the thread can later tell whether it
			// still belongs to the current hold.
			final int press = ++presses;
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					
					try {
						// One-second delay before the first repeat, so a tap released sooner ends
						// with just the click listener's single send. An interrupt only cuts the
						// delay short.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					
					// Both conditions are read again on every pass: a release clears
					// buttonPressed, and a newer press changes presses.
					while(buttonPressed && press == presses) {
						try {
							// When locked, send is called straight from this background thread.
							// When unlocked, learn is posted to the UI thread and is posted again
							// on every pass while the button stays held.
							if (locked) {
								IR.send(cmd_code);
							} else {
								con.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										IR.learn(cmd_code);
									}
								});
							}	
							// The gap between repeats comes from AppSettings.irPressTimeout. An
							// interrupt skips the rest of the gap, and the loop then tests its
							// conditions again.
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
	 * Steps the volume once: 0 acts like tapping volume down and 1 like volume up, with the same
	 * animation and send-or-learn choice. Any other value does nothing, and no value can match
	 * both checks.
	 */
	public void setvolume(int vol) {
		if (vol == 0) {
			this.voldown.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("receiverbox_voldown")) {
				IR.send("receiverbox_voldown");
			} else {
				IR.learn("receiverbox_voldown");
			}
		}
		if (vol == 1) {
			this.volup.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("receiverbox_volup")) {
				IR.send("receiverbox_volup");
			} else {
				IR.learn("receiverbox_volup");
			}
		}
	}
}
