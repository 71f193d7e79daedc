/*
 * Builds the on-screen remote for a CD box. It inflates a layout into this vertical LinearLayout,
 * attaches an infrared command key to each button and applies custom fonts. A tap sends the key's
 * stored command through the IR handler, or starts learning it if none is stored. A long press
 * sends when the panel is locked and relearns when it is unlocked. Previous, next and the two
 * volume buttons repeat their command while held, through pressAction; its worker thread and the
 * touch listeners share the buttonPressed flag and the presses counter.
 */
package at.bravirel.remote.views.ir;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.ir.IrHandler;

/**
 * Several declared view fields are never looked up in init, so they stay null.
 */
public class CDBoxRSView extends LinearLayout {
	ImageView cdboxonoff, satonoff, lock;
	ImageView previous, playpause, next,stop, up, right, down, left; 
	ImageView volup, voldown;
	TextView five, six, ten, nine, four, seven, three, eight, two, one, zero,
					 source, cd_box_title, ok;
	/**
	 * Key under which this panel's lock state is saved and read back in settings; changing it
	 * detaches the panel from its stored lock state.
	 */
	String title = "CD Box RS";
	/**
	 * Decides what long presses and held-button repeats do: true sends the stored command, false
	 * relearns it. Plain taps ignore this flag.
	 */
	boolean locked = false;
	/**
	 * Set by pressAction on the UI thread and cleared by the touch listeners, but read in a loop
	 * by the repeat thread; volatile so the worker sees the release promptly.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts presses that started a repeat thread, so each thread can tell whether a newer press
	 * has replaced it.
	 */
	volatile int presses = 0;
	IrHandler IR;
	BoxControl con;
	
	/**
	 * The BoxControl is used both as the Android Context and as the source of settings, assets and
	 * runOnUiThread.
	 */
	public CDBoxRSView(BoxControl context, IrHandler IR) {
		super(context);
		this.IR = IR;
		// Must be set before init runs, because init reads the assets and settings through con.
		this.con = context;
		init();
	}
	
	private void init(){
		this.setOrientation(LinearLayout.VERTICAL);
		// Both typefaces are created once here and applied to the title and digit labels at the
		// end of init.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");
		
		// layout inflaten und auf this setzen:
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated children become children of this view, so every
		// later findViewById on this finds them; this must come before those lookups.
		li.inflate(R.layout.remote_cdboxrs, this, true);
		
		
		lock = (ImageView) this.findViewById(R.id.lock);
		// Each tap flips the flag and the icon, then stores the new state under title, so the lock
		// survives rebuilding the view.
		lock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (locked) {
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				} else {
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				// merke sperre in Settings ab
				con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
			}
		});
		// Restores the saved state. Reading it here, after the listener is set, is fine, because
		// no click can arrive before init returns.
		locked = con.MySettings.isRemoteLocked(title);
		if(locked){
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
		
		cd_box_title = (TextView) this.findViewById(R.id.cd_boxrs_title);
		
		previous = (ImageView) this.findViewById(R.id.prev);
		// Tap pattern used by every button: play the press animation, then send the command if the
		// handler already has it, otherwise start learning it under the same key.
		previous.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				previous.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_prev";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// On ACTION_DOWN a repeat may start; any release-like action ends it. Returning false
		// leaves the event unconsumed, so the click listener still fires: a short tap sends once,
		// and a hold past the initial delay also repeats.
		previous.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("cdboxrs_prev");
				}
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonPressed = false;
				}
				return false;
			}
		});
		
		playpause = (ImageView) this.findViewById(R.id.playpause);
		playpause.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				playpause.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_playpause";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// Long press ignores whether the command exists. When locked it sends; when unlocked it
		// relearns, which lets a stored command be taught again.
		playpause.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_playpause";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				// Returning true consumes the long press, so the click listener does not also
				// run when the finger lifts.
				return true;
			}
		});
		
		next = (ImageView) this.findViewById(R.id.next);
		next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				next.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_next";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		next.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("cdboxrs_next");
				}
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonPressed = false;
				}
				return false;
			}
		});
		
		
		stop = (ImageView) this.findViewById(R.id.stop);
		stop.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				stop.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_stop";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// Same long-press rule as play/pause: locked sends, unlocked relearns.
		stop.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_stop";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
		
		
		// The digit buttons all follow the tap and long-press patterns above, each with its own
		// cdboxrs_ key.
		one = (TextView) this.findViewById(R.id.button1);
		one.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				one.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_1";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		one.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_1";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		two = (TextView) this.findViewById(R.id.button2);
		two.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				two.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_2";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		two.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_2";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		three = (TextView) this.findViewById(R.id.button3);
		three.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				three.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_3";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		three.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_3";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		four = (TextView) this.findViewById(R.id.button4);
		four.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				four.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_4";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		four.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_4";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		five = (TextView) this.findViewById(R.id.button5);
		five.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				five.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_5";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		five.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_5";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		six = (TextView) this.findViewById(R.id.button6);
		six.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				six.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_6";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		six.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_6";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		seven = (TextView) this.findViewById(R.id.button7);
		seven.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				seven.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_7";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		seven.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_7";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		eight = (TextView) this.findViewById(R.id.button8);
		eight.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				eight.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_8";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		eight.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_8";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
		nine = (TextView) this.findViewById(R.id.button9);
		nine.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				nine.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_9";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		nine.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_9";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
		// This label's key ends in 10 rather than a single digit; it is learned and sent like the
		// others.
		ten = (TextView) this.findViewById(R.id.button10);
		ten.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				ten.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_10";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		ten.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_10";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
		zero = (TextView) this.findViewById(R.id.button0);
		zero.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v){
				zero.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				final String cmd_code = "cdboxrs_0";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		zero.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v){
				final String cmd_code = "cdboxrs_0";
				if(locked){
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
			
			
			
	 // Power toggle for the box, with the same tap and long-press handling as the digits.
	 cdboxonoff = (ImageView) this.findViewById(R.id.onoff_button_cdboxrs);
     cdboxonoff.setOnClickListener(new Button.OnClickListener() {
             public void onClick(View v) {
                     cdboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                     final String cmd_code = "cdboxrs_onoff";
                     if(IR.has_command(cmd_code)){
                    	 IR.send(cmd_code);
                     } else {
                    	 IR.learn(cmd_code);
                     }
             }
     });
     cdboxonoff.setOnLongClickListener(new Button.OnLongClickListener() {
		public boolean onLongClick(View v){
			final String cmd_code = "cdboxrs_onoff";
			if(locked) {
				IR.send(cmd_code);
			} else {
				IR.learn(cmd_code);
			}
			return true;
		}
	});
	  
     
     
     
	 // The volume buttons use prebox_ keys rather than cdboxrs_ keys, so their learned commands
	 // are stored apart from this panel's other buttons.
	 volup = (ImageView) this.findViewById(R.id.volup);
     volup.setOnClickListener(new Button.OnClickListener() {
    	 	 @Override
             public void onClick(View v){
                     volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                     final String cmd_code = "prebox_volup";
                     if(IR.has_command(cmd_code)) {
                    	 IR.send(cmd_code);
                     } else {
                    	 IR.learn(cmd_code);
                     }
             }
     });
     // Same hold-to-repeat wiring as previous and next, here for the prebox_volup key.
     volup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("prebox_volup");
				}
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonPressed = false;
				}
				return false;
			}
		});
	
     
     
     
	 voldown = (ImageView) this.findViewById(R.id.voldown);
     voldown.setOnClickListener(new Button.OnClickListener() {
    	 	@Override
            public void onClick(View v){
                    voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    final String cmd_code = "prebox_voldown";
                    if(IR.has_command(cmd_code)){
                   	 IR.send(cmd_code);
                    } else {
                   	 IR.learn(cmd_code);
                    }
            }
    });
     // Repeats prebox_voldown while held; the release actions below stop the repeat thread.
     voldown.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					pressAction("prebox_voldown");
				}
				if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonPressed = false;
				}
				return false;
			}
		});
	
	
	
	 // Fonts are applied only after every label has been looked up above; all eleven digit labels
	 // get the regular face and the title gets bold.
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
	 * Starts at most one repeat thread per press. If buttonPressed is already true, the call does
	 * nothing, so a second ACTION_DOWN during a hold adds no thread.
	 */
	public void pressAction(final String cmd_code) {
		if(!buttonPressed) {
			buttonPressed = true;
			// Each new press gets a fresh number. Example: press (presses becomes 1), release,
			// press again within a second (presses becomes 2). When the first thread wakes it sees
			// 1 != 2 and exits, so only the newest thread repeats.
			final int press = ++presses;
			Thread tpA = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The one-second wait separates a hold from a tap. If the finger lifts
						// before it ends, the loop below never runs; an interrupt here is ignored
						// and the loop check still follows.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					// Runs while the button is still held and no newer press has started. Holding
					// for 2.5 s with a timeout of T ms gives repeats at about 1000, 1000+T,
					// 1000+2T, … ms until release.
					while(buttonPressed && press == presses) {
						try {
							// When locked, the command is sent directly from this worker thread;
							// when unlocked, learning is posted to the UI thread with
							// runOnUiThread instead.
							if(locked) {
								IR.send(cmd_code);
							} else {
								con.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										IR.learn(cmd_code);
										
									}
								});
							}
							// Sets the pace between repeats; an interrupt here is printed and the
							// loop goes on checking its condition.
							Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			tpA.start();
		}
	}
	
	/**
	 * Changes only the flag and the icon. Unlike the lock button's listener, it does not store the
	 * new state in settings.
	 */
	public void setlocked(boolean locked) {
			this.locked  = locked;
			if(locked){
				lock.setImageResource(R.drawable.lock_locked);
			} else {
				lock.setImageResource(R.drawable.lock_opend);
			}
	}
	
	/**
	 * Maps 0 to a volume-down step and 1 to a volume-up step, animating the matching button; any
	 * other value does nothing. The keys used here carry the cdboxrs_ prefix, unlike the prebox_
	 * keys of the volume buttons' own listeners.
	 */
	public void setvolume(int vol){
		if(vol==0){
			voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            if(IR.has_command("cdboxrs_voldown")) {
           	 IR.send("cdboxrs_voldown");
            } else {
           	 IR.learn("cdboxrs_voldown");
            }
	}
            // Checked as a separate if rather than else-if; since vol cannot be both 0 and 1, at
            // most one branch runs.
            if(vol==1){
            volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            if(IR.has_command("cdboxrs_volup")) {
           	 IR.send("cdboxrs_volup");
            } else {
           	 IR.learn("cdboxrs_volup");
            }
        }
	}
}
