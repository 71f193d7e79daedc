/*
 * Builds the media box remote panel: it inflates a layout into this vertical LinearLayout, looks
 * up each button and wires listeners that turn taps into command strings beginning with
 * "mediabox_". A tap sends a command when IR.has_command reports one, and otherwise calls learn
 * for it. A long press, on the buttons that have a long-click listener, sends when the panel is
 * locked and learns when it is not. Previous, next, up, down and the two volume buttons also
 * repeat while held: on finger down their touch listeners call pressAction, which starts a
 * background thread that keeps issuing the command, and on release they clear the shared
 * buttonPressed flag. The locked flag is read from the settings at start, toggled by the lock icon
 * and written back under the title key.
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
 * The only constructor takes a BoxControl, which serves as the Context, the source of font assets
 * and settings, and the target of runOnUiThread calls from the repeat thread.
 */
public class MediaBoxView extends LinearLayout {
	
	ImageView mediaboxonoff;
	ImageView previous;
	ImageView playpause;
	ImageView next;
	ImageView enter;
	ImageView up;
	ImageView down;
	ImageView storage;
	ImageView volup;
	ImageView voldown;
	ImageView repeat;
	ImageView lock;	
	
	TextView plus_five;	
	TextView minus_five;
	TextView plus_folder;
	TextView minus_folder;
	TextView cd_box_title;
	TextView ok;
	TextView source;
	/**
	 * When true, long presses and held-button repeats send commands; when false they call learn
	 * instead. Taps ignore it and go by has_command.
	 */
	boolean locked = false;
	
	/**
	 * Key under which the lock state is both read from and stored in the settings, so both uses
	 * must pass this same string.
	 */
	String title= "Media Box S";
	
	/**
	 * Set when a repeating button goes down and cleared by the touch listeners; volatile because
	 * the repeat thread polls it off the UI thread.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts presses that started a repeat thread; each thread remembers its own number and stops
	 * once a newer press has bumped this counter.
	 */
	volatile int presses = 0;
	
	/**
	 * Changes the lock state and icon only; unlike the lock icon's click handler, it does not
	 * write the state back to the settings. It relies on lock, which init assigns during
	 * construction.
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
	 * Handler passed to the constructor; every button hands its command string to has_command,
	 * send or learn on it.
	 */
	IrHandler IR;
	BoxControl con;
    
	/**
	 * Both dependencies are stored before init runs, because init loads fonts through con straight
	 * away and its listeners use con and IR later.
	 */
	public MediaBoxView(BoxControl con,  IrHandler ir) 
	{
       super(con);
       this.IR = ir;
       this.con = con;
       init();
	}
 
    /**
     * Order matters here: the layout must be inflated before any findViewById, and all view
     * lookups must come before the typefaces are applied at the end.
     */
    private void init() {
    	setOrientation(VERTICAL);
    	// Both typefaces are loaded once per view, then applied to the title and the four text
    	// buttons at the end of this method.
    	final Typeface Replica =Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		final Typeface ReplicaBold =Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.remote_mediabox, this, true);
       
        lock = (ImageView)findViewById(R.id.lock);
        // Tapping the lock flips the state, swaps the icon to match and then stores the new value.
        lock.setOnClickListener(new OnClickListener()
      {
			@Override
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
				
				
				// The state is stored through the view flow adapter's settings object, keyed by
				// title, while the start value below is read through con.MySettings.
				con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
								
			}
        	
        });
        
        // The icon is set right after reading, so it shows the stored state rather than whatever
        // drawable the layout starts with.
        locked = con.MySettings.isRemoteLocked(title);
        
		if(locked)
		{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			lock.setImageResource(R.drawable.lock_opend);			
		}
        
        cd_box_title = (TextView)findViewById(R.id.cd_box_title);
        
        // Previous, next, up, down and the two volume buttons share one pattern: a click sends or
        // learns once, and a touch listener adds repeat-while-held through pressAction. None of
        // these six has a long-click listener.
        previous =(ImageView)findViewById(R.id.prev);
        previous.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				previous.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
				 // The same command string is passed to pressAction in the touch listener below,
				 // so a tap and a held repeat act on one stored command.
				 String cmd_code ="mediabox_prev";
					if(IR.has_command(cmd_code))
                    {
                    	IR.send(cmd_code);
                    }
                    else
                    {
                    	IR.learn(cmd_code);
                    }
			}
        });
		// Only ACTION_DOWN starts a repeat; pressAction itself ignores a down while another hold
		// is still active.
		previous.setOnTouchListener(new OnTouchListener() {
           	@Override
   			public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			
        			pressAction("mediabox_prev");
        			
        			}
   				// Any of these actions ends the hold, and the repeat thread leaves its loop at its
   				// next check, after its current sleep.
   				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
        				{
        					buttonPressed=false;
        				}
        				// Returning false leaves the event unconsumed, so the view still runs its
        				// normal click handling and the click listener above can fire on release.
        				return false;
        			}
        	});
        
        
        
        
        playpause =(ImageView)findViewById(R.id.playpause);
        // Buttons with a long-click listener instead of a touch listener never repeat; the long
        // press is a second way to send or learn one command.
        playpause.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				playpause.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
				
				 String cmd_code ="mediabox_playpause";
					if(IR.has_command(cmd_code))
                    {
                    	IR.send(cmd_code);
                    }
                    else
                    {                    	
                    	IR.learn(cmd_code);
                    }
			}
        });
        
		playpause.setOnLongClickListener(new View.OnLongClickListener()
        {
			@Override
			public boolean onLongClick(View v) {
				
				 String cmd_code ="mediabox_playpause";
					// A long press goes by the lock, not by whether a code is stored: locked
					// always sends, and unlocked always calls learn, even when has_command would
					// report a code.
					if(locked)
					{
						IR.send(cmd_code);								
					}
					else
					{
	                    IR.learn(cmd_code);
					}
					// Returning true consumes the press, so onClick does not run again when the
					// finger lifts.
					return true; 
            }
                });
        	
        next =(ImageView)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				next.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
	             String cmd_code ="mediabox_next";
	            
					if(IR.has_command(cmd_code))
                    {
                    	IR.send(cmd_code);
                    }
                    else
                    {
                    	IR.learn(cmd_code);
                    }
			}
        });
        // Same repeat wiring as previous, here with the next command.
        next.setOnTouchListener(new OnTouchListener() {
           	@Override
   			public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			
        			pressAction("mediabox_next");
        			
        			}
   				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
        				{
        					buttonPressed=false;
        				}
        				return false;
        			}
        	});
        
       
  plus_five =(TextView)findViewById(R.id.plus_five);
  plus_five.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				plus_five.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
				String cmd_code ="mediabox_plus_five";
				if(IR.has_command(cmd_code))
                {
                	IR.send(cmd_code);
                }
                else
                {
                	IR.learn(cmd_code);
                }
			}
        });    
        
		// Same lock-driven long press as playpause; plus_five, minus_five, plus_folder and
		// minus_folder all follow it with their own strings.
		plus_five.setOnLongClickListener(new View.OnLongClickListener()
        {
			@Override
			public boolean onLongClick(View v) {
				
				String cmd_code ="mediabox_plus_five";
				
				if(locked)
				{
					IR.send(cmd_code);								
				}
				else
				{
                    IR.learn(cmd_code);
				}
				return true; 
            }
            });
        
minus_five =(TextView)findViewById(R.id.minus_five);

minus_five.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				minus_five.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
								
				String cmd_code ="mediabox_minus_five";
				if(IR.has_command(cmd_code))
                {
                	IR.send(cmd_code);
                }
                else
                {
                	IR.learn(cmd_code);
                }
			}
        });

minus_five.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_minus_five";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
    }
    });
// storage, enter, repeat and the on/off button use the same click and long-click pair as
// playpause, each with its own command string.
storage=(ImageView)findViewById(R.id.storage);
storage.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		storage.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		String cmd_code ="mediabox_storage";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {
        	IR.learn(cmd_code);
        }
	}
});

storage.setOnLongClickListener(new View.OnLongClickListener()
        {
			@Override
			public boolean onLongClick(View v) {
				
				String cmd_code ="mediabox_storage";
				
				if(locked)
				{
					IR.send(cmd_code);								
				}
				else
				{
                    IR.learn(cmd_code);
				}
				return true; 
            }
            });

up =(ImageView)findViewById(R.id.up);
up.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		up.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		String cmd_code ="mediabox_up";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {
        	IR.learn(cmd_code);
        }
	}
});
// up gets the repeating touch listener as well, and so does down further on.
up.setOnTouchListener(new OnTouchListener() {
   	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			pressAction("mediabox_up");
			
			}
			
			
			if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
				{
					buttonPressed=false;
				}
				return false;
			}
	});
enter =(ImageView)findViewById(R.id.enter);
enter.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		enter.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		String cmd_code ="mediabox_enter";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {
        	IR.learn(cmd_code);
        }
	}
});
enter.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_enter";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
    }
    });
    down =(ImageView)findViewById(R.id.down);
    down.setOnClickListener(new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			down.startAnimation(AnimationUtils.loadAnimation(
                    con, R.anim.animation));
			
			
			String cmd_code ="mediabox_down";
			if(IR.has_command(cmd_code))
            {
            	IR.send(cmd_code);
            }
            else
            {
            	IR.learn(cmd_code);
            }
		}
    });
    down.setOnTouchListener(new OnTouchListener() {
       	@Override
			public boolean onTouch(View v, MotionEvent event) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			
    			pressAction("mediabox_down");
    			
    			}
    			
    			
    			if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
    				{
    					buttonPressed=false;
    				}
    				return false;
    			}
    	});
 // The folder buttons are TextViews, so they also get the regular typeface at the end of init.
 minus_folder =(TextView)findViewById(R.id.minus_folder);

minus_folder.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		minus_folder.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		
		String cmd_code ="mediabox_minus_folder";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {
        	IR.learn(cmd_code);
        }
	}
});   

minus_folder.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_minus_folder";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
   }
   });
   
plus_folder =(TextView)findViewById(R.id.plus_folder);

plus_folder.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		plus_folder.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		
		
		String cmd_code ="mediabox_plus_folder";
		if(IR.has_command(cmd_code))
         {
         	IR.send(cmd_code);
         }
         else
         {
         	IR.learn(cmd_code);
         }
	}
});

plus_folder.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_plus_folder";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
   }
   });
repeat =(ImageView)findViewById(R.id.repeat);
repeat.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		repeat.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		String cmd_code ="mediabox_repeat";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {                    	
        	IR.learn(cmd_code);
        }
	}
});

repeat.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_repeat";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
    }
    });
// The on/off button follows the playpause pattern with the command mediabox_onoff.
mediaboxonoff =(ImageView)findViewById(R.id.onoff_button_dcbox);
mediaboxonoff.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) {
		mediaboxonoff.startAnimation(AnimationUtils.loadAnimation(
                con, R.anim.animation));
		
		
		String cmd_code ="mediabox_onoff";
		if(IR.has_command(cmd_code))
        {
        	IR.send(cmd_code);
        }
        else
        {
        	IR.learn(cmd_code);
        }
	}
});

mediaboxonoff.setOnLongClickListener(new View.OnLongClickListener()
{
	@Override
	public boolean onLongClick(View v) {
		
		String cmd_code ="mediabox_onoff";
		if(locked)
		{
			IR.send(cmd_code);								
		}
		else
		{
            IR.learn(cmd_code);
		}
		return true; 
    }
    });
    	 // The volume buttons repeat while held, and setvolume below drives the same two command
    	 // strings from code.
    	 volup =(ImageView)findViewById(R.id.volup);
         volup.setOnClickListener(new View.OnClickListener()
         {
 			@Override
 			public void onClick(View v) {
 				volup.startAnimation(AnimationUtils.loadAnimation(
                         con, R.anim.animation));
 				
 				
 				String cmd_code ="mediabox_volup";
 				if(IR.has_command(cmd_code))
                 {
                 	IR.send(cmd_code);
                 }
                 else
                 {
                 	IR.learn(cmd_code);
                 }
 			}
         });
         volup.setOnTouchListener(new OnTouchListener() {
           	@Override
   			public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			
        			pressAction("mediabox_volup");
        			
        			}
   				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
        				{
        					buttonPressed=false;
        				}
        				return false;
        			}
        	});
    	voldown =(ImageView)findViewById(R.id.voldown);
        voldown.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				voldown.startAnimation(AnimationUtils.loadAnimation(
                        con, R.anim.animation));
				
				
				String cmd_code ="mediabox_voldown";
				if(IR.has_command(cmd_code))
                {
                	IR.send(cmd_code);
                }
                else
                {
                	IR.learn(cmd_code);
                }
			}
        });
        voldown.setOnTouchListener(new OnTouchListener()  
        {
        	@Override
			public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			
        			pressAction("mediabox_voldown");
        			
        			}
   				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_HOVER_EXIT||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
        				{
        					buttonPressed=false;
        				}
        				return false;
        			}
        	});
           
        
        // Typefaces are applied only after all lookups; the image buttons take none because they
        // show no text.
        cd_box_title.setTypeface(ReplicaBold);
        plus_five.setTypeface(Replica);
        minus_five.setTypeface(Replica);
        plus_folder.setTypeface(Replica);
        minus_folder.setTypeface(Replica);
        
    }
    // Repeats the command while the button is held, after an initial delay
    public void pressAction(final String cmd_code)
    {
    	// A second down while a hold is still active does nothing, so each hold starts at most one
    	// thread.
    	if(!buttonPressed)
	    {
	    	// The touch listeners clear this flag on up, cancel, outside or hover exit. That, or a
	    	// later press starting its own thread, is the only way the loop below ends.
	    	buttonPressed = true;
	    	// This press's number is captured for the thread. Example: a press sets presses to 1;
	    	// the finger lifts and a new press within the first second sets it to 2, so the first
	    	// thread wakes, sees 1 != 2 and exits while the second thread takes over.
	    	final int press = ++presses;
	    	new Thread(new Runnable(){

				@Override
				public void run() {
					try
					{
						// Initial delay before repeating, so a short tap yields only the click
						// listener's single command. An interrupt just ends the wait early, and
						// the loop check still runs.
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
					}
					
					// Both conditions are read fresh on each pass. With irPressTimeout T, a hold
					// that lasts past one second issues commands at about 1000 ms, 1000 + T, 1000
					// + 2T and so on until release.
					while(buttonPressed && press == presses)
	        		{
	        			try {
	        				// Unlike the click listener, this ignores has_command. Locked holds
	        				// call send directly from this background thread, and unlocked holds
	        				// post learn to the UI thread through con on every interval instead.
	        				if(locked)
			    			{
	        					IR.send(cmd_code);
			    			}
	        				else
	        				{
	        					con.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										
										 IR.learn(cmd_code);
									}	
	        					});
	        				}
	        				
	        				// The pause between repeats is the static AppSettings.irPressTimeout,
	        				// not a value kept per view.
	        				Thread.sleep(AppSettings.irPressTimeout);
	        			} 
	        			catch (InterruptedException e) {
	        				// An interrupt during the pause is only logged; the loop goes on and
	        				// rechecks its conditions.
	        				e.printStackTrace();
	        			}
	        		}					
				}
	    	}).start();
	    }
    }
    
	/**
	 * Maps a numeric request to one volume step: 0 steps down, 1 steps up and any other value does
	 * nothing. Each call animates the matching button and sends or learns exactly once, with no
	 * repeat.
	 */
	public void setvolume(int vol)
	{
		if(vol==0)
				{
					voldown.startAnimation(AnimationUtils.loadAnimation(
                            con, R.anim.animation));
					if(IR.has_command("mediabox_voldown"))
                    {
						IR.send("mediabox_voldown");
                    }
                    else
                    {
                    	IR.learn("mediabox_voldown");
                    }
                }
				
				// A separate if rather than else-if, but 0 and 1 exclude each other, so at most
				// one branch runs per call.
				if(vol==1)
				{
					volup.startAnimation(AnimationUtils.loadAnimation(
                            con, R.anim.animation));
            
					if(IR.has_command("mediabox_volup"))
                    {
						IR.send("mediabox_volup");
                    }
                    else
                    {
                    	IR.learn("mediabox_volup");
                    }
				}
		}
}
