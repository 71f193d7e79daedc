/*
 * Builds an on-screen CD player remote from the remote_cdbox layout and turns each button press
 * into a named infrared command through IrHandler. A tap sends the command if IrHandler already
 * has it and otherwise asks it to learn it; a long press sends when the remote is locked and
 * relearns when it is unlocked. Previous, next and the two volume buttons also repeat their
 * command while held, through pressAction and a worker thread that shares the volatile
 * buttonPressed and presses fields with the touch listeners. The lock state is read from the app
 * settings when the view is built and written back whenever the lock icon is tapped.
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
 * All listeners are attached once, from the constructor through init, so the view responds as soon
 * as it is created.
 */
public class CDPlayerView extends LinearLayout {

	ImageView lock, previous,playpause,next,shuffle,cdboxonoff;
	ImageView volup,voldown,satonoff,up,down,left,right;
        
	TextView one,two,three,four,five,six,seven,eight,nine,zero,source,ok;

	/**
	 * Key under which the lock state is stored and looked up in the settings; changing it would
	 * detach this remote from any lock state already saved under the old key.
	 */
	String title = "CD Player";
	/**
	 * True means presses only send commands; false lets long presses and held buttons start
	 * learning. It is read by the UI listeners and by the repeat thread.
	 */
	boolean locked = false;
	/**
	 * Set by pressAction and cleared by the touch listeners on release; volatile so the repeat
	 * thread sees the change and leaves its loop.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts started holds; each repeat thread remembers its own count and stops once a newer hold
	 * has raised this value.
	 */
	volatile int presses = 0;
	TextView cd_box_title;

	IrHandler IR;
	BoxControl con;

	/**
	 * Updates only the flag and the icon; unlike a tap on the lock icon, it does not write the
	 * state to the settings.
	 */
	public void setlocked(boolean locket) {
		locked = locket;
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
	}

	/**
	 * The BoxControl serves as the view's Context and also supplies assets, settings and
	 * runOnUiThread, so it is kept for the listeners.
	 */
	public CDPlayerView(BoxControl con, IrHandler IR) {
		super(con);
                             
		this.IR = IR;
		this.con = con;
		init();
	}

	private void init() {
		setOrientation(VERTICAL);

		
		// Both fonts are read from the app assets each time this view is built; they are applied
		// to the title and digit labels near the end of init.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf"); 
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf"); 
		

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attaching the layout to this view lets the findViewById calls below find its buttons, so
		// inflation must come before them.
		inflater.inflate(R.layout.remote_cdbox, this, true);
		lock = (ImageView) findViewById(R.id.lock);
		
		// Tapping the lock flips the flag and the icon, then stores the new state under title so
		// that it survives the next build of this view.
		lock.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (locked) {
						locked = false;
						lock.setImageResource(R.drawable.lock_opend);
					} else {
						locked = true;
						lock.setImageResource(R.drawable.lock_locked);
					}
                                    
					con.viewFlowAdapter.settings.remotes.setLocked(title,
							locked);
				}
			}
		);

                       // The text set here replaces whatever title the layout supplies.
                       cd_box_title = (TextView) findViewById(R.id.cd_box_title);	
                       cd_box_title.setText("CD Player");
                       
		previous = (ImageView) findViewById(R.id.prev);
		previous.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The press animation plays before the command is handled, whether the button
					// then sends or learns.
					previous.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_prev";
					// The first tap on an unlearned button starts learning instead of sending;
					// once the command is learned, taps send it.
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);

		// Previous, next and the volume buttons share this pattern: touch down starts the hold
		// repeat, and any end of the touch clears the flag.
		previous.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == event.ACTION_DOWN) {
						pressAction("cdplayer_prev");
					}
					// Up, cancel, outside and hover exit all count as release, so the repeat stops
					// even when the finger slides off or the gesture is cancelled.
					if (event.getAction() == event.ACTION_UP
							|| event.getAction() == event.ACTION_HOVER_EXIT
							|| event.getAction() == event.ACTION_CANCEL
							|| event.getAction() == event.ACTION_OUTSIDE) {
						buttonPressed = false;
					}
					// Returning false leaves the event to the view's normal handling, so the click
					// listener above still runs on release and a short tap sends once.
					return false;
				}
			}
		);

		playpause = (ImageView) findViewById(R.id.playpause);
		playpause.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playpause.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_playpause";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		// The long press does not check has_command: when locked it sends, and when unlocked it
		// always relearns, which lets a command that is already saved be replaced.
		playpause.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_playpause";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					// Returning true consumes the long press, so Android delivers no click on
					// release. One long press therefore runs this handler alone.
					return true;
				}
			}
		);

		// Next mirrors previous, with a tap handler plus the same hold-repeat touch pattern.
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					next.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_next";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);

		next.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == event.ACTION_DOWN) {
						pressAction("cdplayer_next");
					}
					if (event.getAction() == event.ACTION_UP
							|| event.getAction() == event.ACTION_HOVER_EXIT
							|| event.getAction() == event.ACTION_CANCEL
							|| event.getAction() == event.ACTION_OUTSIDE) {
						buttonPressed = false;
					}
					return false;
				}
			}
		);

		// This button sends the shuffle command and follows the same tap and long-press rules as
		// play/pause.
		shuffle = (ImageView) findViewById(R.id.stop);
		shuffle.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shuffle.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_shuffle";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		shuffle.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_shuffle";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		// Digit buttons 1 to 9 and 0 each map to cdplayer_ followed by the digit and use the tap
		// and long-press rules of play/pause.
		one = (TextView) findViewById(R.id.button1);
		one.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					one.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_1";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		one.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_1";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		two = (TextView) findViewById(R.id.button2);
		two.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					two.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_2";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		two.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_2";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);


		three = (TextView) findViewById(R.id.button3);
		three.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					three.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_3";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		three.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_3";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		four = (TextView) findViewById(R.id.button4);
		four.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					four.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_4";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		four.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_4";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		five = (TextView) findViewById(R.id.button5);
		five.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					five.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_5";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		five.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_5";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		six = (TextView) findViewById(R.id.button6);
		six.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					six.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_6";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		six.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_6";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		seven = (TextView) findViewById(R.id.button7);
		seven.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seven.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_7";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		seven.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_7";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);


		eight = (TextView) findViewById(R.id.button8);
		eight.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					eight.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_8";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		eight.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_8";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);

		nine = (TextView) findViewById(R.id.button9);
		nine.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nine.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_9";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
                );
		nine.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_9";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);


		zero = (TextView) findViewById(R.id.button10);
		zero.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zero.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_0";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		zero.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_0";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);


		// The power button has a tap handler and a long-press handler but no hold repeat.
		cdboxonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
		cdboxonoff.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cdboxonoff.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_cdplayer_onoff";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		cdboxonoff.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String cmd_code = "cdplayer_cdplayer_onoff";
					if (locked)
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
					return true;
				}
			}
		);



		// Volume up and down have tap handlers and hold repeat but no long-press handler.
		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					volup.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_volup";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);

		volup.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == event.ACTION_DOWN) {
						pressAction("cdplayer_volup");
					}
					if (event.getAction() == event.ACTION_UP
							|| event.getAction() == event.ACTION_HOVER_EXIT
							|| event.getAction() == event.ACTION_CANCEL
							|| event.getAction() == event.ACTION_OUTSIDE) {
						buttonPressed = false;
					}
					return false;
				}
			}
		);

		voldown = (ImageView) findViewById(R.id.voldown);
		voldown.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					voldown.startAnimation(AnimationUtils.loadAnimation(con,
							R.anim.animation));
					String cmd_code = "cdplayer_voldown";
					if (IR.has_command(cmd_code))
						IR.send(cmd_code);
					else
						IR.learn(cmd_code);
				}
			}
		);
		
		voldown.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == event.ACTION_DOWN) {
						pressAction("cdplayer_voldown");
					}
					if (event.getAction() == event.ACTION_UP
							|| event.getAction() == event.ACTION_HOVER_EXIT
							|| event.getAction() == event.ACTION_CANCEL
							|| event.getAction() == event.ACTION_OUTSIDE) {
						buttonPressed = false;
					}
					return false;
				}
			}
		);


              
		// Fonts are applied only after every label has been looked up above; the title gets the
		// bold face and the digits the regular one.
		this.cd_box_title.setTypeface(ReplicaBold);
		this.one.setTypeface(Replica);
		this.two.setTypeface(Replica);
		this.three.setTypeface(Replica);
		this.four.setTypeface(Replica);
		this.five.setTypeface(Replica);
		this.six.setTypeface(Replica);
		this.seven.setTypeface(Replica);
		this.eight.setTypeface(Replica);
		this.nine.setTypeface(Replica);
		this.zero.setTypeface(Replica);

		// Restores the stored lock state for this remote and sets the matching icon, overriding
		// the field's default of false.
		locked = con.MySettings.isRemoteLocked(title);
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
	}

	// While the button is held, repeats the command after an initial delay
	public void pressAction(final String cmd_code) {
		// The flag is set here, before the thread starts. A release clears it through the touch
		// listeners, and that ends the thread's repeat loop.
		if (!buttonPressed) {
			buttonPressed = true;
			// Each hold gets a new number. Example: a hold gets press 1 and is released after half
			// a second; a second hold at 0.8 s raises presses to 2 and sets the flag again. When
			// the first thread wakes at 1 s it sees 1 != 2 and exits, so only the second thread
			// repeats.
			final int press = ++presses;
			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Because of this one-second wait, a tap shorter than that sends nothing
						// from this thread; the click listener handles it. An interrupt only cuts
						// the wait short.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					// Both conditions are checked again before every repeat, so a release or a
					// newer hold ends the loop within one interval.
					while (buttonPressed && press == presses) {
						try {
							// The lock state is read on each pass, so locking during a hold
							// switches from learning to sending. Sending runs on this worker
							// thread, while learning is posted to the UI thread through
							// runOnUiThread.
							if (locked) {
								IR.send(cmd_code);
							} else {
								con.runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											IR.learn(cmd_code);
										}
									}
								);

							}
							// The pause between repeats is AppSettings.irPressTimeout
							// milliseconds; an interrupt is printed and the loop goes on checking
							// its conditions.
							Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			})).start();

		}
	}

	/**
	 * Maps 0 to one volume-down step and 1 to one volume-up step, with the same send-or-learn rule
	 * as a tap; any other value does nothing.
	 */
	public void setvolume(int vol) {
		if (vol == 0) {
			voldown.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("cdplayer_voldown"))
                        {
				IR.send("cdplayer_voldown");
                        }	
			else
                        {
				IR.learn("cdplayer_voldown");
                        }
		}
		// This check is separate from the one above rather than an else, but 0 and 1 cannot both
		// match, so at most one command runs per call.
		if (vol == 1) {
			volup.startAnimation(AnimationUtils.loadAnimation(con,
					R.anim.animation));
			if (IR.has_command("cdplayer_volup"))
                        {
				IR.send("cdplayer_volup");
                        }	
			else
                        {
				IR.learn("cdplayer_volup");
                        }
		}
	
	}
}
