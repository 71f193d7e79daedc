/*
 * Builds the remote-control page for one device from the inflated layout and wires every button to
 * an IR command name passed to IrHandler. A tap sends the command if IrHandler already has it and
 * otherwise starts learning it. A long press on the buttons that have one sends when the page is
 * locked and learns when it is unlocked. Four buttons (previous, next, volume up, volume down)
 * repeat while held, through pressAction on a background thread. The `locked` flag is read from
 * and written to the app settings under the `title` key, and it decides between send and learn in
 * long presses and repeats.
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
 * A vertical LinearLayout whose child views all come from R.layout.remote_cdbox. It keeps the
 * references it needs to attach listeners, animations and fonts.
 */
public class CDBoxView extends LinearLayout {
	
	/**
	 * Used only as the key for reading and storing this page's lock state in the settings, so
	 * changing it loses any saved lock state.
	 */
	String title = "CD Box DS, S";
	
	/**
	 * When true, long presses and held-button repeats send the command. When false, they start
	 * learning it. Taps ignore this flag and check has_command instead.
	 */
	boolean locked = false;
	
	ImageView lock ;
	
	/**
	 * True from ACTION_DOWN on a repeating button until that button reports up, cancel, outside or
	 * hover exit. It is volatile because the repeat thread in pressAction polls it while the UI
	 * thread changes it.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts repeat sessions. Each repeat thread stops once this no longer equals the value it
	 * took at its start, so at most one repeat session stays active.
	 */
	volatile int presses = 0;
	
	IrHandler IR;
	
	TextView cd_box_title ;
	ImageView previous ;
	ImageView playpause ;
	ImageView next ;
	ImageView stop ;
	
	TextView one ;
	TextView two ;
	TextView three ;
	TextView four ;
	TextView five ;
	TextView six ;
	TextView seven ;
	TextView eight ;
	TextView nine ;
	TextView ten ;
	TextView zero ;
	
	ImageView cdboxonoff ;
	
	ImageView volup ;
	ImageView voldown ;
	
	/**
	 * Cast target of the constructor's context. It supplies assets, animations, the settings
	 * objects and runOnUiThread for the repeat thread.
	 */
	BoxControl con;
	
	/**
	 * The context must be a BoxControl, because init reads its settings fields. Both fields are
	 * set before init runs, because the listeners and the lock lookup in init use them.
	 */
	public CDBoxView(BoxControl context,IrHandler IR) {
		super(context);

		this.IR = IR;
		con = context;
		init();
	}

	/**
	 * Inflates the layout, then finds each button and attaches its listeners, and applies the
	 * fonts at the end. Every findViewById must run after the inflate, or it returns null.
	 */
	private void init()
	{
		setOrientation(LinearLayout.VERTICAL);

		// Both font files are loaded from the app's assets on every construction of this view. A
		// missing file makes createFromAsset fail here, before anything is wired.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing `this` with attachToRoot true makes the layout's views children of this
		// LinearLayout, which is why findViewById on this view can find them.
		inflater.inflate(R.layout.remote_cdbox, this, true);
		
		lock = (ImageView) findViewById(R.id.lock);
		
		// Toggles the lock, swaps its icon and stores the new state at once, so the choice
		// outlasts this view.
		lock.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(locked)
				{
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
					
				}
				else
				{
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				
				// Writes through the adapter's settings object under the same `title` key that is
				// read a few lines below.
				con.viewFlowAdapter.settings.remotes.setLocked(title,locked);
			}
		});
		
		// The stored state is loaded after the click listener is attached but before any button
		// can be touched, so the first long press already sees it.
		locked = con.MySettings.isRemoteLocked(title);
		
		if(locked)
		{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			lock.setImageResource(R.drawable.lock_opend);
		}
		
		cd_box_title = (TextView) findViewById(R.id.cd_box_title);
		
		previous = (ImageView) findViewById(R.id.prev);
		
		// Tap pattern shared by every button. It plays the press animation, then sends the command
		// if one is stored, or calls learn for the same name if not.
		previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.previous.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));
				
				String	cmd_code = "cdbox_prev";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					// Learning here happens whatever the lock state is, because a tap looks only
					// at whether the command exists.
					CDBoxView.this.IR.learn(cmd_code);

				}

			}
		});
		
		// Starts the repeat loop on finger down and ends it on release. The same listener appears
		// on next, volume up and volume down, each with its own command name.
		previous.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
			    {
					pressAction("cdbox_prev");
			    	
			    }
				// Any of these four actions ends the hold. ACTION_MOVE and other actions leave
				// buttonPressed as it is, so sliding off the button without one of them keeps the
				// repeat going.
				if (event.getAction() == MotionEvent.ACTION_UP || 
					event.getAction() == MotionEvent.ACTION_HOVER_EXIT || 
					event.getAction() == MotionEvent.ACTION_OUTSIDE || 
					event.getAction() == MotionEvent.ACTION_CANCEL
				) {
					buttonPressed = false;
			    }
				// Returning false lets the view go on with its normal touch handling, so the tap
				// handler still fires on release. A short press therefore sends once through
				// onClick, and a hold longer than the first delay also sends repeats.
				return false;
			}
		});
		
		playpause = (ImageView) findViewById(R.id.playpause);
		
		playpause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.playpause.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String	cmd_code = "cdbox_playpause";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}

			}
		});
		
		// Long press on play/pause acts once and uses the lock flag, unlike the tap handler, which
		// uses has_command. Example: locked with no stored command, a long press still calls send,
		// while a tap would call learn.
		playpause.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_playpause";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				// Returning true means Android performs no click on release, so one long press
				// learns or sends once.
				return true;
			}
		});
		
		next = (ImageView) findViewById(R.id.next);
		
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.next.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String	cmd_code = "cdbox_next";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		// Same repeat wiring as previous, for the next-track command.
		next.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
			    {
					pressAction("cdbox_next");
			    	
			    }
				if (event.getAction() == MotionEvent.ACTION_UP || 
					event.getAction() == MotionEvent.ACTION_HOVER_EXIT || 
					event.getAction() == MotionEvent.ACTION_OUTSIDE || 
					event.getAction() == MotionEvent.ACTION_CANCEL
				) {
					buttonPressed = false;
			    }
				return false;
			}
		});

		stop = (ImageView) findViewById(R.id.stop);
		
		// Stop has a long-press handler and no repeat, unlike previous and next.
		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.stop.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_stop";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		stop.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_stop";

				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		
		// The eleven number buttons (0 to 10) follow one pattern: a tap with has_command and
		// learn, and a long press that depends on the lock flag. Each has its own command name.
		one = (TextView) findViewById(R.id.button1);

		one.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.one.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_1";	
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		one.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {

				String cmd_code = "cdbox_1";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		two = (TextView) findViewById(R.id.button2);

		two.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.two.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_2";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		two.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_2";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		three = (TextView) findViewById(R.id.button3);

		three.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.three.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_3";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		three.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_3";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		four = (TextView) findViewById(R.id.button4);

		four.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.four.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_4";	
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		four.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_4";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		five = (TextView) findViewById(R.id.button5);

		five.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.five.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_5";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		five.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_5";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		six = (TextView) findViewById(R.id.button6);

		six.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.six.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_6";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		six.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_6";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		seven = (TextView) findViewById(R.id.button7);

		seven.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.seven.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_7";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		seven.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_7";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		eight = (TextView) findViewById(R.id.button8);

		eight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.eight.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_8";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		eight.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_8";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		nine = (TextView) findViewById(R.id.button9);

		nine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.nine.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_9";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		nine.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_9";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});

		// This button stands for the value ten and has its own command, "cdbox_10", so it is not
		// made of the 1 and 0 commands.
		ten = (TextView) findViewById(R.id.button10);

		ten.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.ten.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_10";	
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		ten.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_10";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		zero = (TextView) findViewById(R.id.button0);

		zero.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.zero.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_0";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		zero.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_0";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		// Power button, with the same tap and long-press pair as the number buttons.
		cdboxonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);

		cdboxonoff.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.cdboxonoff.startAnimation(AnimationUtils.loadAnimation(
						con, R.anim.animation));

				String	cmd_code = "cdbox_onoff";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}
				
			}
		});

		cdboxonoff.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				String cmd_code = "cdbox_onoff";
				
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				
				return true;
			}
		});
		
		// Volume buttons get a repeat on hold instead of a long-press handler, so holding them
		// keeps sending while the loop runs.
		volup = (ImageView) findViewById(R.id.volup);
		
		volup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.volup.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String	cmd_code = "cdbox_volup";
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}

			}
		});
		
		volup.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
			    {
					pressAction("cdbox_volup");
			    	
			    }
				if (event.getAction() == MotionEvent.ACTION_UP || 
					event.getAction() == MotionEvent.ACTION_HOVER_EXIT || 
					event.getAction() == MotionEvent.ACTION_OUTSIDE || 
					event.getAction() == MotionEvent.ACTION_CANCEL
				) {
					buttonPressed = false;
			    }
				return false;
			}
		});
		
		// Mirror of volume up, with the decreasing command. It is also the command that
		// setvolume(0) uses.
		voldown = (ImageView) findViewById(R.id.voldown);
		
		voldown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CDBoxView.this.voldown.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String	cmd_code = "cdbox_voldown";	
				
				if (CDBoxView.this.IR.has_command(cmd_code)) {

					CDBoxView.this.IR.send(cmd_code);

				} else {
					CDBoxView.this.IR.learn(cmd_code);

				}

			}
		});
		
		voldown.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
			    {
					pressAction("cdbox_voldown");
			    	
			    }
				if (event.getAction() == MotionEvent.ACTION_UP || 
					event.getAction() == MotionEvent.ACTION_HOVER_EXIT || 
					event.getAction() == MotionEvent.ACTION_OUTSIDE || 
					event.getAction() == MotionEvent.ACTION_CANCEL
				) {
					buttonPressed = false;
			    }
				return false;
			}
		});
		
		
		// Fonts are applied last, once every TextView has been found: bold for the title, regular
		// for the eleven number buttons.
		cd_box_title.setTypeface(ReplicaBold);
		
		one.setTypeface(Replica);
		two.setTypeface(Replica);
	    three.setTypeface(Replica);
	    four.setTypeface(Replica);
	    five.setTypeface(Replica);
	    six.setTypeface(Replica);
	    seven.setTypeface(Replica);
	    eight.setTypeface(Replica);
	    nine.setTypeface(Replica);
	    zero.setTypeface(Replica);
	    ten.setTypeface(Replica);
	}
	
	/**
	 * Starts one repeat session for a held button. Calls made while buttonPressed is already true
	 * do nothing, so a second finger-down before release does not start a second thread.
	 */
	public void pressAction(final String cmd_code) {
		if (!buttonPressed) {
			buttonPressed = true;
			// The session number is captured in a final local so the thread can compare it with
			// `presses`. Example: press 1 is released and a new press makes `presses` 2. Press 1's
			// thread then sees 1 != 2 and exits even though buttonPressed is true again.
			final int press = ++presses;

			new Thread(new Runnable() {

				public void run() {
					try {
						// The first repeat waits one second, so a quick tap ends (buttonPressed
						// false) before this loop checks its condition, and only onClick acts. An
						// interrupt only cuts the wait short.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						
					}
					// The loop runs while the button is held and this is still the newest session.
					// Each pass sends or learns once, then sleeps for AppSettings.irPressTimeout.
					while (buttonPressed && press == presses) {
						try {
							// When locked, send is called right on this background thread. When
							// unlocked, learn is posted to the UI thread instead, so learn always
							// runs on the main thread.
							if (locked) {
								IR.send(cmd_code);
							} else {
								// runOnUiThread only queues the call, so the loop does not wait
								// for learn to finish before it sleeps and checks again.
								con.runOnUiThread(new Runnable() {

									public void run() {
										IR.learn(cmd_code);
									}
								});
							}
							// An interrupt here is only logged. The loop continues until
							// buttonPressed is false or a newer press has started.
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
	 * Updates the flag and the icon but, unlike the lock icon's click handler, does not write the
	 * state to the settings.
	 */
	public void setlocked(boolean l)
	{
		locked = l;
		if(locked)
		{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			lock.setImageResource(R.drawable.lock_opend);
		}
	}
	
	/**
	 * Sends one volume step the same way a tap would, including the button animation. Only 0
	 * (down) and 1 (up) do anything; any other value is ignored.
	 */
	public void setvolume(int vol) 
	{
	      // Example: setvolume(0) animates voldown and sends "cdbox_voldown" if it is stored, or
	      // calls learn for it if not.
	      if(vol==0) 
	      {
	    	voldown.startAnimation(AnimationUtils
					.loadAnimation(con, R.anim.animation));

			String	cmd_code = "cdbox_voldown";
			
			if (IR.has_command(cmd_code)) {
				IR.send(cmd_code);
			} else {
				IR.learn(cmd_code);

			}
	      }

	      // The two checks are separate ifs, not else-if, but since vol cannot be both 0 and 1, at
	      // most one branch runs.
	      if(vol==1) 
	      {
	    	volup.startAnimation(AnimationUtils
					.loadAnimation(con, R.anim.animation));

			String	cmd_code = "cdbox_volup";	
			
			if (IR.has_command(cmd_code)) {
				IR.send(cmd_code);
			} else {
				IR.learn(cmd_code);

			}
	      }
	}
}
