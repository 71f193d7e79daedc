/*
 * Builds a remote-control panel for one device. It inflates a layout of power, mute, volume,
 * input-step and nine numbered buttons, and wires each button to an infrared command name. A tap
 * sends the named command through the IR handler when a code is already stored, and otherwise
 * starts learning it. A long press on power, mute or a digit sends when the panel is locked and
 * learns when it is not. Touching the volume or input-step buttons starts a background thread in
 * pressAction. That thread repeats the command while the finger stays down, and it works with the
 * touch and click handlers through the shared buttonPressed flag and presses counter.
 */
package at.bravirel.remote.views.ir;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.ir.IrHandler;

/**
 * A vertical LinearLayout that holds the inflated panel. It is built from the BoxControl activity,
 * which serves as its context, asset source, settings holder and UI-thread runner.
 */
public class maiaDSView extends LinearLayout {

		/**
		 * Key under which init looks up the saved lock state in the app settings.
		 */
		String title = "MaiA DS"; 
		
		/**
		 * When true, long presses and held-button repeats send stored commands; when false, they
		 * call learn instead.
		 */
		boolean locked = false;
		
        TextView source,maiads_title;
        ImageView lock;
        TextView one,two,three,four,five,six,seven,eight,nine;
        /**
         * The last two of these step through inputs; like the volume pair, they also repeat while
         * held.
         */
        ImageView maiadsonoff,mute,volup,voldown,previn,nextin;
        /**
         * True from a touch-down that started a repeat until the matching release, cancel or
         * click. The repeat thread polls it, which is why it is volatile.
         */
        volatile boolean buttonPressed = false;
        /**
         * Counts repeat sessions. Each worker keeps the value it started with and stops once a
         * newer press has raised the count.
         */
        volatile int presses = 0;
        
        /**
         * Named-command store used by every listener and by the repeat threads; this panel only
         * calls has_command, send and learn on it.
         */
        IrHandler IR;
        BoxControl con;
        
        public maiaDSView(BoxControl main , IrHandler IR)
        {
                // The activity is the view's context, so the inflater and animations below use it.
                super(main);
                this.IR = IR;
                // con must be assigned before init runs, because init reads assets and settings
                // from it straight away. The listeners read IR and con later, when they fire.
                con = main;

                init();
                
        }

        
    /**
     * Changes the mode used by later long presses, and by running repeat threads on their next
     * pass, and swaps the lock icon to match. The lock field is bound in init, so this is only
     * valid after the constructor has run.
     */
    public void setlocked (boolean locked)
    {
  		this.locked = locked;
  		if(locked)
  			lock.setImageResource(R.drawable.lock_locked);
  		else
  			lock.setImageResource(R.drawable.lock_opend);
    }
        
        
        /**
         * Runs once from the constructor. The layout has to be inflated into this view before any
         * findViewById call, since every button is looked up among the inflated children. Fonts
         * are applied last, after both text views are found.
         */
        private void init() {          
                this.setOrientation(LinearLayout.VERTICAL);

                // Fonts
                Typeface ReplicaBold;

                Typeface.createFromAsset(this.con.getAssets(), "fonts/ReplicaProRegular.otf"); 
                // Only the bold face is kept; it is applied to the title and source labels at the
                // end of init.
                ReplicaBold = Typeface.createFromAsset(this.con.getAssets(), "fonts/ReplicaProBold.otf");

                // Inflate views
                LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                /* Inflate Maiads */
                mInflater.inflate(R.layout.remote_maiads, this, true);
                
                // The lock icon must be bound before the saved state below is turned into an
                // image.
                lock = (ImageView) this.findViewById(R.id.lock);
                
                
    			// Tapping the lock icon only shows a short toast. It never changes locked, which
    			// is set from settings here or through setlocked.
    			lock.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    					
	            		   	Toast.makeText(con,"Unlock disabled.", Toast.LENGTH_SHORT).show();
	    					
    					}
    				});
                
    			// The initial lock state comes from the saved settings for this panel's title, so
    			// the icon and the long-press behaviour match the last saved choice.
    			locked = con.MySettings.isRemoteLocked(title);
    			if(locked)
    				lock.setImageResource(R.drawable.lock_locked);
    			else
    				lock.setImageResource(R.drawable.lock_opend);
                
                source = (TextView) this.findViewById(R.id.source);
                
                maiads_title = (TextView) this.findViewById(R.id.maiads_box_title);
                
                previn = (ImageView) this.findViewById(R.id.left);
                // Tap handler for the previous-input button. Clearing buttonPressed here ends any
                // repeat thread begun by the same touch, so a quick tap sends once from here
                // instead of also repeating.
                previn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		// The animation plays before the command, so the press shows even
                        		// when the handler ends up learning.
                        		previn.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                        		buttonPressed = false;
            		        	String cmd_code = "maiads_previn";
            		        	// Send if a code for this name has been stored, otherwise learn
            		        	// it. Every tap handler in this panel follows the same rule.
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                // Returning false leaves the event unconsumed, so the view still detects the
                // click. This listener only starts and stops the repeat around it.
                previn.setOnTouchListener(new View.OnTouchListener() {          
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                            // A press starts the repeat worker; pressAction ignores it while
                            // another press is still marked active.
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                            	pressAction("maiads_previn");
                            }
                            // Any of these ends the hold, and the worker sees the cleared flag on
                            // its next check.
                            if (event.getAction() == MotionEvent.ACTION_UP 
                                            || event.getAction() == MotionEvent.ACTION_HOVER_EXIT 
                                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                buttonPressed = false;
                            }
                            return false;
                    }
                });
                nextin = (ImageView) this.findViewById(R.id.right);
                // Same scheme as the previous-input button, for the next-input command.
                nextin.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    		nextin.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    		buttonPressed = false;
        		        	String cmd_code = "maiads_nextin";
        		        	if(IR.has_command(cmd_code))
        		        		IR.send(cmd_code);
        		        	else
        		        		IR.learn(cmd_code);
                    }
                });
                // Mirrors the previous-input touch handling, so holding this button steps through
                // inputs repeatedly.
                nextin.setOnTouchListener(new View.OnTouchListener() {          
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                            	pressAction("maiads_nextin");
                                }
                            if (event.getAction() == MotionEvent.ACTION_UP 
                                            || event.getAction() == MotionEvent.ACTION_HOVER_EXIT 
                                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                buttonPressed = false;
                            }
                            return false;
                    }
                });
                
                
                maiadsonoff = (ImageView) this.findViewById(R.id.onoff_button_maiads);
                // Power has no touch listener, so a held press never repeats. Its tap handler also
                // leaves buttonPressed alone.
                maiadsonoff.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        	maiadsonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
        		        	String cmd_code = "maiads_onoff";
        		        	if(IR.has_command(cmd_code))
        		        		IR.send(cmd_code);
        		        	else
        		        		IR.learn(cmd_code);
                        }
                });
                // The long press chooses by lock state, not by whether a code is stored, so an
                // unlocked panel can relearn a code that already exists.
                maiadsonoff.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_onoff";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	// Returning true consumes the long press, so releasing the
            		        	// button delivers no click and the tap handler does not run.
            		        	return true;
                            }

            });

                volup = (ImageView) this.findViewById(R.id.volup);
                // The volume buttons use the same tap-plus-repeat scheme as the input-step
                // buttons, so holding one keeps changing the volume.
                volup.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                        		buttonPressed = false;
            		        	String cmd_code = "maiads_volup";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                // Holding volume up repeats maiads_volup until release; see pressAction for the
                // timing.
                volup.setOnTouchListener(new View.OnTouchListener() {           
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                            	pressAction("maiads_volup");
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP 
                                            || event.getAction() == MotionEvent.ACTION_HOVER_EXIT 
                                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                buttonPressed = false;
                            }
                            return false;
                    }
                });
                voldown = (ImageView) this.findViewById(R.id.voldown);
                // Also reached through setvolume(0), which runs the same send-or-learn step
                // without going through this listener.
                voldown.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                        		buttonPressed = false;
            		        	String cmd_code = "maiads_voldown";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                        
                    
                });
                // Same start and stop rules as the volume-up touch handler.
                voldown.setOnTouchListener(new View.OnTouchListener() {         
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                 
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                            	pressAction("maiads_voldown");
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP 
                                            || event.getAction() == MotionEvent.ACTION_HOVER_EXIT 
                                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                buttonPressed = false;
                            }
                            return false;
                    }
                });
         
           
                // Digit buttons map to the input commands in1 through in9. Each has a tap handler
                // and a long-press handler but no touch listener, so none of them repeats.
                one = (TextView) this.findViewById(R.id.button1);
                one.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		one.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in1";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                
                // Unlocked, a long press relearns this input; locked, it just sends the stored
                // code.
                one.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in1";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	// Consumed, so no click follows on release.
            		        	return true;
                            }

            });
                
                two = (TextView) this.findViewById(R.id.button2);
                two.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		two.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in2";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                two.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in2";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	// Every digit's long-press handler returns true for the same
            		        	// reason given on button1.
            		        	return true;
                            }

            });
                three = (TextView) this.findViewById(R.id.button3);
                three.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		three.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in3";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                three.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in3";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });
                four = (TextView) this.findViewById(R.id.button4);
                four.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		four.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in4";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                four.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in4";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });
                // Buttons five to nine repeat the same wiring with their own command names; only
                // the name string differs.
                five = (TextView) this.findViewById(R.id.button5);
                five.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		five.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in5";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                five.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
		        	String cmd_code = "maiads_in5";
		        	if(locked)
		        		IR.send(cmd_code);
		        	else
		        		IR.learn(cmd_code);
		        	return true;
            }

            });

                six = (TextView) this.findViewById(R.id.button6);
                six.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                			six.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                        	String cmd_code = "maiads_in6";
		        	if(IR.has_command(cmd_code))
		        		IR.send(cmd_code);
		        	else
		        		IR.learn(cmd_code);
                        }
                });
                six.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in6";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });

                seven = (TextView) this.findViewById(R.id.button7);
                seven.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		seven.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in7";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                seven.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in7";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });

                eight = (TextView) this.findViewById(R.id.button8);
                eight.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		eight.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            		        	String cmd_code = "maiads_in8";
            		        	if(IR.has_command(cmd_code))
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
                        }
                });
                eight.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in8";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });
                // The last digit, with command maiads_in9.
                nine = (TextView) this.findViewById(R.id.button9);
                nine.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        		nine.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            	        	String cmd_code = "maiads_in9";
            	        	if(IR.has_command(cmd_code))
            	        		IR.send(cmd_code);
            	        	else
            	        		IR.learn(cmd_code);
                        }
                });
                nine.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_in9";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });
                // Mute follows the power button's pattern: a tap sends or learns, a long press
                // chooses by lock state, and there is no repeat.
                mute = (ImageView) this.findViewById(R.id.volmute_maiads);
                mute.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        	mute.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                        	String cmd_code = "maiads_mute";
        		        	if(IR.has_command(cmd_code))
        		        		IR.send(cmd_code);
        		        	else
        		        		IR.learn(cmd_code);
                        }
                        
                });
                mute.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
            		        	String cmd_code = "maiads_mute";
            		        	if(locked)
            		        		IR.send(cmd_code);
            		        	else
            		        		IR.learn(cmd_code);
            		        	return true;
                            }

            });
                
                // Set Font
                maiads_title.setTypeface(ReplicaBold);

                // Both the title and the source label use the bold face loaded at the start of
                // init.
                source.setTypeface(ReplicaBold);
                
              
        }
        
        
        /**
         * Starts at most one repeat session per hold. Example: touch-down at 0 ms sets the flag
         * and makes presses 1. If the finger lifts at 400 ms, the flag clears, and when the worker
         * wakes at 1000 ms its loop test fails, so nothing repeats. Held for 3 s, it sends the
         * first repeat at about 1 s and then one every irPressTimeout milliseconds until release.
         */
        public void pressAction(final String cmd_code){
                if(!buttonPressed){
                        // The flag is set before the worker starts, so a release that comes
                        // first is not overwritten.
                        buttonPressed = true;
                        // The worker captures its own session number. If a second touch-down comes
                        // after release but within the first second, presses goes from 1 to 2. The
                        // first worker then sees 1 != 2 and exits, and only the new worker
                        // repeats.
                        final int press = ++presses;
                        Thread myThread = new Thread(new Runnable() {
                        public void run() {
                          try {
							// The one-second delay keeps a normal tap from also repeating. An
							// interrupt here is ignored, and the loop test still decides what
							// happens.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
                          // Repeat the command while the button is held down
                          while(buttonPressed && press == presses){
                                  try {
                                	  // Sending happens on this worker thread, while learn is
                                	  // posted to the UI thread through the activity. When
                                	  // unlocked, each pass posts another learn call for as long
                                	  // as the button is held.
                                	  if(locked)
                 		        			IR.send(cmd_code);
                 		        	  	else
                 		        			con.runOnUiThread(new Runnable() { @Override public void run() { IR.learn(cmd_code); } });
                                          // The spacing between repeats comes from the app-wide
                                          // setting. An interrupt during it is printed and the
                                          // loop goes on to its next test.
                                          Thread.sleep(AppSettings.irPressTimeout);
                                  } catch (InterruptedException e) {
                                          e.printStackTrace();
                                  }
                          }
                                
                        }
                      });
                      // Threads are not kept or joined; each one stops by itself once its loop
                      // test fails.
                      myThread.start();
                }
        }
        
        /**
         * Steps the volume from outside the touch path: 0 acts like a tap on volume down, 1 like a
         * tap on volume up, and any other value does nothing. It animates the matching button and
         * applies the same send-or-learn rule, without touching the repeat flags.
         */
        public void setvolume(int vol)
        {
                if(vol == 0){
					voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
		        	if(IR.has_command("maiads_voldown"))
		        		IR.send("maiads_voldown");
		        	else
		        		IR.learn("maiads_voldown");
					}  
				if(vol == 1){
					volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
		        	if(IR.has_command("maiads_volup"))
		        		IR.send("maiads_volup");
		        	else
		        		IR.learn("maiads_volup");
				}
        }
}
