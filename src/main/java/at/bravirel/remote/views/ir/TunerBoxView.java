/*
 * A vertical LinearLayout that inflates the tuner-box remote layout and connects its buttons to
 * the infrared handler. A tap on any button sends the stored command, or starts learning it when
 * none exists. A long press on the channel, OK, power or input buttons sends when the remote is
 * locked and learns otherwise. Touching an arrow or volume button starts a background repeat loop
 * that keeps sending (locked) or learning (unlocked) until the finger lifts. The lock state is
 * read from settings under the title string at construction and written back whenever the lock
 * icon is tapped. The buttonPressed and presses fields are shared between the UI-thread touch
 * listeners and the repeat threads.
 */
package at.bravirel.remote.views.ir;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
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

public class TunerBoxView extends LinearLayout {

	//remote - title 
	String title = "Tuner Box S";
	/**
	 * Mirrors the stored lock setting for this remote. Long presses and the repeat loop read it to
	 * choose between sending and learning; plain taps ignore it.
	 */
	boolean locked = false;
	
	//remote buttons
	TextView cd_box_title;
	TextView Pone;
	TextView Ptwo;
	TextView Pthree;
	TextView Pfour;
	TextView Pfive;
	TextView Psix;
	TextView Pseven;
	TextView Peight;
	TextView Ok;
	
	
	ImageView Input;
	
	ImageView up;
	ImageView down;
	ImageView left;
	ImageView right;

	ImageView volup;
	ImageView voldown;
	ImageView lock;
	
	ImageView tunerboxonoff;
	
	
	/**
	 * Used by every listener; has_command decides whether a tap sends or learns.
	 */
	IrHandler IR;
	
	TextView source;
	TextView ok;
	/**
	 * The BoxControl passed to the constructor. It supplies the font assets, the stored settings,
	 * animations, and runOnUiThread for the repeat loop.
	 */
	BoxControl con;

	/**
	 * Set by pressAction before it starts the repeat thread and cleared by the touch listeners on
	 * release, cancel or leaving the button, which ends the repeat loop.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Incremented for each new repeat thread, and each thread loops only while its own number is
	 * still current. Example: a press gets 1 and is released after 0.5 s, then a second press gets
	 * 2; when thread 1 wakes at 1 s, buttonPressed is true again but 1 != 2, so it exits and only
	 * thread 2 repeats.
	 */
	volatile int presses = 0;

	/**
	 * Updates the field and icon only; unlike the lock button's click listener, it does not write
	 * the state back to settings.
	 */
	public void setlocked(boolean l) {
		locked = l;
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
	}
	
	/**
	 * con must be assigned before init runs, because init immediately loads fonts and the lock
	 * state through it.
	 */
	public TunerBoxView(BoxControl context, IrHandler ir) {
		super(context);

		this.IR = ir;

		con = context;
		init();
	}

	
	
	/**
	 * Builds the view once. Fonts are loaded first, the layout is inflated, each button is looked
	 * up and given listeners, and the fonts are applied at the end.
	 */
	private void init() {
		
		//set orientation
		this.setOrientation(LinearLayout.VERTICAL);
		
		//add fonts
		Typeface Replica = Typeface.createFromAsset(con.getAssets(),
				"fonts/ReplicaProRegular.otf");
		//add fonts
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(),
				"fonts/ReplicaProBold.otf");
		
		// set layout
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this adds the layout's children directly under this view, so the
		// findViewById calls that follow resolve against them; every lookup below depends on this
		// step coming first.
		li.inflate(R.layout.remote_tunerbox, this, true);
		
		
		
		//lock button
		lock = (ImageView) findViewById(R.id.lock);
		// Toggles the lock and its icon, then persists the new state under the same title key that
		// is read a few lines below, so the choice survives the next construction.
		lock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (locked) {
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				} else {
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);					
				}
				con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
			}
		});	
		//get locked status
		locked = con.MySettings.isRemoteLocked(title);
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
		
		
		// title
		cd_box_title = (TextView) findViewById(R.id.cd_box_title);
		
		//left arrow
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				left
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation));
				String cmd_code = "tunerbox_left";
				// Tap rule shared by every button: send when a code for this name has been
				// learned, otherwise begin learning it.
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// Returning false leaves the event unconsumed, so the click listener still fires. A short
		// tap therefore sends once through onClick, and holding past the repeat thread's 1 s delay
		// adds further sends.
		left.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("tunerbox_left");
				}
				
				// Any of these actions ends the repeat loop at its next check of buttonPressed.
				// Other actions, such as a move, leave the loop running.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				return false;
			}
		});
		//right arrow
		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				right
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_right";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		
		right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("tunerbox_right");
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				return false;
			}
		});

		//channels

		Pone = (TextView) findViewById(R.id.buttonP1);
		// The channel buttons P1 to P8 follow the same pattern, each with its own command name: a
		// tap uses the send-or-learn rule, and a long press uses the lock rule.
		Pone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Pone
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_1";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		// A long press ignores has_command and goes by the lock alone. Unlocked, it re-learns even
		// when a code already exists, which is how a stored code is replaced; locked, it sends.
		Pone.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_1";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				// Because the long press is consumed, the click listener does not also run on
				// release, so one long press sends or learns once.
				return true;
			}
		});
		Ptwo = (TextView) findViewById(R.id.buttonP2);
		Ptwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Ptwo
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_2";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Ptwo.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_2";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Pthree = (TextView) findViewById(R.id.buttonP3);
		Pthree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Pthree
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_3";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Pthree.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_3";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Pfour = (TextView) findViewById(R.id.buttonP4);
		Pfour.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Pfour
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_4";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Pfour.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_4";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Pfive = (TextView) findViewById(R.id.buttonP5);
		Pfive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Pfive
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_5";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Pfive.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_5";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Psix = (TextView) findViewById(R.id.buttonP6);
		Psix.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Psix
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_6";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Psix.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_6";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Pseven = (TextView) findViewById(R.id.buttonP7);
		Pseven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Pseven
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_7";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Pseven.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_7";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		Peight = (TextView) findViewById(R.id.buttonP8);
		Peight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Peight
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_8";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Peight.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_8";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		
		// OK follows the same tap and long-press pattern as the channel buttons, using the command
		// name tunerbox_Ok.
		Ok= (TextView) findViewById(R.id.buttonOK);
		Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				Ok
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation)); 
				String cmd_code = "tunerbox_Ok";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		Ok.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_Ok";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		
		//up arrow
		up = (ImageView) findViewById(R.id.buttonUp);
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				up
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation));

				String cmd_code = "tunerbox_up";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				}
		});
		// This listener uses else-if where the other repeat listeners use two separate ifs; the
		// behaviour is the same because an event has only one action. It also logs every action
		// value.
		up.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Touch", ""+event.getAction());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d("Touch", "DOWN");
					pressAction("tunerbox_up");
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				
				return false;
			}
		});
		
		
		//down arrow
		down = (ImageView) findViewById(R.id.buttonDown);
		down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
					
				down
						.startAnimation(AnimationUtils.loadAnimation(con,
								R.anim.animation));
				String cmd_code = "tunerbox_down";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		down.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("tunerbox_down");
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				return false;
			}
		});
		
		// The power button has tap and long-press handlers but no repeat listener, so holding it
		// never sends more than once.
		tunerboxonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
		tunerboxonoff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				tunerboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "tunerbox_onoff";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		tunerboxonoff.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_onoff";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		
		
		// The volume buttons get tap handling plus the hold-to-repeat listener, but no long-press
		// handler.
		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "tunerbox_volup";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// On touch-down the volume-up command enters the same repeat loop as the arrows, so
		// holding the button steps the volume repeatedly.
		volup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("tunerbox_volup");
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				return false;
			}
		});
		voldown = (ImageView) findViewById(R.id.voldown);
		voldown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "tunerbox_voldown";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		voldown.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("tunerbox_voldown");
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonPressed = false;
				}
				return false;
			}
		});
		
		// Input, like power, has a tap and a long press but no repeat.
		Input = (ImageView) findViewById(R.id.input);
		Input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				Input.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "tunerbox_input";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		Input.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tunerbox_input";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		//change fonts
		cd_box_title.setTypeface(ReplicaBold);
		
		// Only the title and the eight channel labels get the custom fonts; the OK label keeps the
		// layout's typeface.
		Pone.setTypeface(Replica);
		Ptwo.setTypeface(Replica);
		Pthree.setTypeface(Replica);
		Pfour.setTypeface(Replica);
		Pfive.setTypeface(Replica);
		Psix.setTypeface(Replica);
		Pseven.setTypeface(Replica);
		Peight.setTypeface(Replica);
	}

	
	// repeats the command while the button is held, after an initial delay
	public void pressAction(final String cmd_code) {
		// Only one repeat thread runs per hold. A second touch-down while the flag is still set
		// starts nothing new.
		if (!buttonPressed) {
			Log.d("Touch", "new pressAction: "+cmd_code);
			buttonPressed = true;
			// Captures this press's number so the thread can detect that a newer press has
			// replaced it.
			final int press = ++presses;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Initial one-second delay, so a quick tap produces only the click listener's
					// single send. An interrupt simply cuts the delay short.
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
					// Both conditions are re-read on every pass. Releasing the button clears the
					// flag, and a newer press changes presses; either one ends this loop.
					while (buttonPressed && press == presses) {
						try {
							Log.d("Touch", "buttonPressed: "+buttonPressed);
							// The lock is read on each pass, so toggling it mid-hold switches
							// between sending and learning. Sending is done straight from this
							// background thread, while learning is posted to the UI thread through
							// con.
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
							// Spacing between repeats. With a timeout of T ms and a 3 s hold,
							// sends happen at about 1 s, 1 s + T, 1 s + 2T and so on, until the
							// release is seen; each pass also includes the time the send itself
							// takes.
							Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) {
							// An interrupt during the wait is only printed. The loop continues and
							// checks its conditions again right away.
							e.printStackTrace();
						}
					}
					
				}
			}).start();
		}
	}

	/**
	 * Maps 0 to volume down and 1 to volume up, with the same animation and send-or-learn rule as
	 * a tap; any other value does nothing.
	 */
	public void setvolume(int vol) {
		if (vol == 0) {
			voldown.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("tunerbox_voldown")) {
				IR.send("tunerbox_voldown");
			} else {
				IR.learn("tunerbox_voldown");
			}
		}
		// A separate if rather than else-if; since vol cannot be both 0 and 1, at most one branch
		// runs.
		if (vol == 1) {
			volup.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("tunerbox_volup")) {
				IR.send("tunerbox_volup");
			} else {
				IR.learn("tunerbox_volup");
			}
		}
	}
	
}
