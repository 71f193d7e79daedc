/*
 * Builds the on-screen remote for a DAC box: it inflates a layout into this vertical LinearLayout,
 * finds each button and ties it to an IR command code such as "dacbox_volup". A tap plays a short
 * animation, then sends the command if IrHandler already has it and otherwise starts learning it.
 * Long presses on the on/off and numbered input buttons choose by the lock state: send when
 * locked, learn when unlocked. Holding mute, volume or previous/next input calls pressAction,
 * whose worker thread repeats the command until a touch listener clears the shared buttonPressed
 * flag. All views are looked up in init, which the constructor runs, so setlocked and setvolume
 * rely on it having finished.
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

public class DACBoxView extends LinearLayout {
    TextView dacbox_title;
	TextView source,one,two,three,four,five,six,seven,eight,nine,ten;
	ImageView nextin,previn,dacboxonoff,mute,volup,voldown,lock;
	BoxControl con;

	/**
	 * Key under which the lock state is saved and read back, so it must match between the lock
	 * listener and the restore step in init.
	 */
	String title = "DAC Box RS";
    /**
     * Chooses what long presses and held-button repeats do: true sends the stored command, false
     * learns it again.
     */
    boolean locked = false;
    /**
     * Volatile because the UI thread writes it in the touch listeners while the repeat thread in
     * pressAction reads it in its loop condition.
     */
    volatile boolean buttonPressed = false;
    /**
     * Counts presses so each repeat thread knows its own press number and stops once a newer press
     * has begun.
     */
    volatile int presses = 0;

	IrHandler IR;
	
	/**
	 * The BoxControl serves both as the Android context passed to super and as the source of
	 * settings, assets and runOnUiThread, so init runs only after con is set.
	 */
	public DACBoxView(BoxControl main, IrHandler IR) {
		super(main);
		this.IR=IR;
		con=main;
		init();
	}
	
	/**
	 * Changes the flag and the icon only; unlike the lock button's listener, it does not write the
	 * state to the saved remote settings.
	 */
	public void setlocked(boolean lock){
		locked=lock;
		 if (locked){
			 this.lock.setImageResource(R.drawable.lock_locked);
		 }else {
			 this.lock.setImageResource(R.drawable.lock_opend);
		 }
	}

	private void init() {
		this.setOrientation(VERTICAL);
		Typeface.createFromAsset(con.getAssets(),"fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(),"fonts/ReplicaProBold.otf");
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, which is what lets the findViewById calls
		// below find the buttons.
		li.inflate(R.layout.remote_dacboxrs, this, true);
		
		this.lock = (ImageView) findViewById(R.id.lock);
        // Flips the lock on each tap, updates the icon to match, and saves the new state under
        // title so it can be restored later.
        lock.setOnClickListener(new View.OnClickListener() {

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
        // Restores the saved lock state when the view is built, before any button listener can
        // read it.
        locked=con.MySettings.isRemoteLocked(title);
        if (locked) {
            lock.setImageResource(R.drawable.lock_locked);
        } else {
            lock.setImageResource(R.drawable.lock_opend);
        }
		source=(TextView)findViewById(R.id.source);
		dacbox_title=(TextView)findViewById(R.id.dac_box_title);
		mute = (ImageView) findViewById(R.id.volmute);
        // A tap sends mute once if a code is stored; with no stored code the same tap starts
        // learning instead.
        mute.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mute.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_mute";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        // Returns false so the event still reaches the click listener; ACTION_DOWN starts the hold
        // repeat, and any release-like action clears the shared flag, which ends that repeat's
        // loop. A tap shorter than one second therefore sends once via onClick, while a longer
        // hold adds repeats before that final click.
        mute.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressAction("dacbox_mute");
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    buttonPressed = false;
                }

                return false;
            }
        });
		// Previous-input button, wired like mute: tap to send or learn, and a touch listener for
		// repeating while held.
		previn = (ImageView) findViewById(R.id.left);
        previn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                previn.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_previn";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        previn.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressAction("dacbox_previn");
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    buttonPressed = false;
                }

                return false;
            }
        });
        // Next-input button, same tap and hold handling as previous-input but with its own command
        // code.
        nextin = (ImageView) findViewById(R.id.right);
        nextin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                nextin.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_nextin";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        nextin.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressAction("dacbox_nextin");
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    buttonPressed = false;
                }

                return false;
            }
        });
        // Power button has no touch listener, so holding it never repeats; a long press is handled
        // separately below.
        dacboxonoff = (ImageView) findViewById(R.id.onoff_button_dacboxrs);
        dacboxonoff.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dacboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_onoff";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        // Does not check has_command: when unlocked, a long press always relearns the code, even
        // if one is stored.
        dacboxonoff.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                String cmd_code = "dacbox_onoff";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                // Returns true, so the press is consumed, and the normal click does not also fire
                // when the finger lifts.
                return true;
            }
        });
        // Volume up, with the same tap plus hold-to-repeat handling as mute.
        volup = (ImageView) findViewById(R.id.volup);
        volup.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_volup";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        volup.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressAction("dacbox_volup");
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    buttonPressed = false;
                }

                return false;
            }
        });
        // Volume down, mirroring volume up with its own command code.
        voldown = (ImageView) findViewById(R.id.voldown);
        voldown.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dacbox_voldown";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        voldown.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressAction("dacbox_voldown");
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    buttonPressed = false;
                }

                return false;
            }
        });
		// Input buttons 1 to 10 each get a tap listener and a long-press listener but no touch
		// listener, so they never repeat while held.
		one=(TextView)findViewById(R.id.button1);
		one.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				one.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in1";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		// Long press sends when locked and learns when unlocked, so an unlocked remote can relearn
		// a stored input code this way.
		one.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in1";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		two=(TextView)findViewById(R.id.button2);
		two.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				two.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in2";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		two.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in2";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		three=(TextView)findViewById(R.id.button3);
		three.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				three.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in3";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		three.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in3";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		four=(TextView)findViewById(R.id.button4);
		four.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				four.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in4";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		four.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in4";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		five=(TextView)findViewById(R.id.button5);
		five.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				five.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in5";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		five.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in5";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		six=(TextView)findViewById(R.id.button6);
		six.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				six.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in6";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		six.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in6";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		seven=(TextView)findViewById(R.id.button7);
		seven.setOnClickListener(new OnClickListener() {
					
			public void onClick(View v) {
				seven.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in7";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		seven.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in7";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		eight=(TextView)findViewById(R.id.button8);
		eight.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				eight.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in8";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		eight.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in8";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		nine=(TextView)findViewById(R.id.button9);
		nine.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				nine.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in9";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		nine.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in9";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		ten=(TextView)findViewById(R.id.button10);
		ten.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ten.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
				String cmd_code="dacbox_in10";
				if(IR.has_command(cmd_code)){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
			}
		});
		ten.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code="dacbox_in10";
				if (locked){
					IR.send(cmd_code);
				}else {
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		// Only the title and the source label get the bold typeface; the numbered buttons keep the
		// layout's font.
		dacbox_title.setTypeface(ReplicaBold);
		source.setTypeface(ReplicaBold);
	}

    /**
     * Starts a repeat for a held button. The flag is shared by every button, so while one repeat
     * is running, a press on any other button starts no second repeat. The flag is set here
     * before the worker thread starts, and the touch listeners clear it on release.
     */
    public void pressAction(final String cmd_code) {
        // Any repeat that is still running blocks a new one, whichever button started it.
        if (buttonPressed) {
            return;
        }
        buttonPressed = true;
        // Taking the next number here means that an older thread, if the flag was cleared and set
        // again by a new press, sees press != presses and exits instead of running beside the new
        // one.
        final int press = ++presses;

        // Repeats the command after a one-second hold until the button is released
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits one second before the first repeat, so a normal tap released sooner
                    // ends with no repeated sends; an interrupt only shortens this wait.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Example: press A gets 1 and is released after 0.5 s; press B at 0.8 s gets 2 and
                // sets the flag again. At 1 s A's thread sees presses is 2, not 1, and stops,
                // leaving only B's thread.
                while (buttonPressed && press == presses) {
                    try {
                        // When locked, send is called straight from this worker thread; when
                        // unlocked, learn is handed to the UI thread through runOnUiThread.
                        if (locked) {
                            IR.send(cmd_code);
                        } else {
                            // While unlocked and held, a learn call is posted again on every loop
                            // pass, once per timeout interval, until release.
                            con.runOnUiThread(new Runnable() {
                                public void run() {
                                    IR.learn(cmd_code);
                                }
                            });
                        }
                        // The gap between repeats comes from AppSettings.irPressTimeout; an
                        // interrupt here is printed and the loop goes on checking its conditions.
                        Thread.sleep(AppSettings.irPressTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
	
	/**
	 * Lets other code press a volume key: 0 acts as volume down and 1 as volume up, each with the
	 * tap animation and send-or-learn choice, and any other value does nothing.
	 */
	public void setvolume(int vol) {
		if(vol==0){
			voldown.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));			
			if (IR.has_command("dacbox_voldown")) {
                IR.send("dacbox_voldown");
            } else {
                IR.learn("dacbox_voldown");
            }
		}
		if(vol==1){
			volup.startAnimation(AnimationUtils.loadAnimation(con,  R.anim.animation));
			if (IR.has_command("dacbox_volup")) {
                IR.send("dacbox_volup");
            } else {
                IR.learn("dacbox_volup");
            }
		}
	}
}
