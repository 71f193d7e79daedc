/*
 * Builds the pre box remote panel from an inflated layout and ties each button to an IR command
 * code. A tap plays a short animation, then sends the code if the IR handler already knows it, or
 * starts learning it if not. On touch down, the previous, next and volume buttons call
 * pressAction, which starts a background thread that repeats the command while buttonPressed stays
 * true. Touch up, cancel, outside or hover exit clear that flag. The lock state is loaded from
 * settings and toggled by the lock icon, and it decides whether repeats and long presses send or
 * learn.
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

public class PreBoxView extends LinearLayout
{
	ImageView previous;
	ImageView next;
	ImageView voldown;
	ImageView volup;
	ImageView bigonoff;
	ImageView preboxonoff;
	ImageView lock;
	TextView prebox_title;
	TextView source;
	TextView text1;
	TextView text2;
	/**
	 * Key under which this remote's lock state is read from and written to settings.
	 */
	String title = "Pre Box RS, DS, S";
	boolean locked = false;
	/**
	 * Both flags are volatile because the UI thread writes them while repeat threads read them in
	 * their loop condition.
	 */
	volatile boolean buttonPressed = false;
	volatile int presses = 0;
	IrHandler IR;
	
	BoxControl con;
	/**
	 * The BoxControl serves as the Context for the layout and as the source of assets, settings
	 * and the UI thread, so it must be stored before init runs.
	 */
	public PreBoxView(BoxControl main, IrHandler IR) 
	{					
		super(main);
		this.IR = IR;
		this.con = main;
		init();		
	}
	
	/**
	 * Changes only the flag and the icon; unlike the lock icon's click listener, it writes nothing
	 * to settings.
	 */
	public void setlocked(boolean locked)
	{
		this.locked = locked;
		if(locked)
		{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			lock.setImageResource(R.drawable.lock_opend);
		}
	}

	private void init()
	{
		this.setOrientation(LinearLayout.VERTICAL);		
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout to this view, so every findViewById call below depends on this step
		// running first.
		inflater.inflate(R.layout.remote_prebox, this, true);
		
		lock = (ImageView) findViewById(R.id.lock);
		lock.setOnClickListener(new OnClickListener(){            
        	public void onClick(View v) 
        	{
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
        		// Saves the new state under title so it is restored the next time the view is
        		// built.
        		con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
        	}
		});
		
		// The saved lock state sets the icon before any button can be used.
		locked = con.MySettings.isRemoteLocked(title);
		if(locked)
		{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			lock.setImageResource(R.drawable.lock_opend);
		}
		
		source = (TextView)findViewById(R.id.source); 
		prebox_title = (TextView)findViewById(R.id.pre_box_title);
		text1 = (TextView)findViewById(R.id.text1);
		text2 = (TextView)findViewById(R.id.text2);
		
		previous = (ImageView)findViewById(R.id.left);
		previous.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				previous.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "prebox_prev";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		// Returning false leaves the event unconsumed, so the click listener still fires on
		// release. A tap shorter than one second therefore sends once through the click listener,
		// because the repeat thread wakes to find buttonPressed already false.
		previous.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)    
				{
					pressAction("prebox_prev");
				}
				if( (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT))
				{
					buttonPressed = false;
				}
				return false;
			}
		});
		
		next = (ImageView)findViewById(R.id.right); 
		next.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				next.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "prebox_next";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		next.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)    
				{
					pressAction("prebox_next");
				}
				if( (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT))
				{
					buttonPressed = false;
				}
				return false;
			}
		});
		
		preboxonoff = (ImageView)findViewById(R.id.onoff_button_prebox);
		preboxonoff.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				preboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "prebox_onoff";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		// Unlike a tap, the long press skips has_command: when unlocked it always learns, so a
		// known code can be learned again.
		preboxonoff.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view) 
			{
				String cmd_code = "prebox_onoff";
    			if(locked)
		  			IR.send(cmd_code); 
		  	    else	  							
		  			IR.learn(cmd_code);	
	  			// Consuming the long press keeps the click listener from running on release.
	  			return true;
			}
		});		
		
		bigonoff = (ImageView)findViewById(R.id.onofBig);
		bigonoff.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bigonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				String cmd_code = "prebox_power_alldevices";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		// Same send-or-learn rule as the small power button's long press, applied to the
		// all-devices power code.
		bigonoff.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view) 
			{
				String cmd_code = "prebox_power_alldevices";
    			if(locked)
		  			IR.send(cmd_code); 
		  	    else	  							
		  			IR.learn(cmd_code);	
	  			return true;
			}		
		});
			
		
		volup = (ImageView)findViewById(R.id.volup); 
		volup.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
               	 
				String cmd_code = "prebox_volup";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		volup.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)    
				{
					pressAction("prebox_volup");
				}
				if( (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT))
				{
					buttonPressed = false;
				}
				return false;
			}
		});
				
		voldown = (ImageView)findViewById(R.id.voldown);
		voldown.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
               	
				String cmd_code = "prebox_voldown";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
				
		voldown.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)    
				{
					pressAction("prebox_voldown");
				}
				if( (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT))
				{
					buttonPressed = false;
				}
				return false;
			}
		});
		
		// The fonts loaded at the start are applied only here, after all views have been looked
		// up.
		prebox_title.setTypeface(ReplicaBold);
		source.setTypeface(ReplicaBold);
		text1.setTypeface(Replica);
		text2.setTypeface(Replica);  
	
	}
	
	/**
	 * Ignores a second touch down while a press is still active. Each accepted press gets a new
	 * number from presses, and its thread repeats only while that number is still the latest.
	 */
	public void pressAction(final String cmd_code)
	{
		if(buttonPressed == false)
		{			
			buttonPressed = true;
			// Example: press 1 goes down at 0 s and up at 0.5 s, and press 2 goes down at 0.8 s.
			// Thread 1 wakes at 1.0 s and sees buttonPressed true, but 1 is not equal to presses
			// (2), so it exits and only thread 2 repeats.
			final int press = ++presses;
			Thread thread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						// The one-second delay separates a held press from a tap; if interrupted,
						// the thread goes straight on to the repeat loop.
						Thread.sleep(1000);
					} catch (InterruptedException e1) 
					{
						// continue with infinite send
					}
					
					// This loop ends when a touch listener sets buttonPressed back to false, or when
					// a later press has started its own thread.
					while (buttonPressed == true && press == presses)
					{
						try 
						{
							// When locked, the code is sent directly from this background thread;
							// when unlocked, learning is posted to the UI thread on every pass for
							// as long as the button is held.
							if(locked) 
								IR.send(cmd_code); 
							else
								con.runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										IR.learn(cmd_code);			
									}
								});
						// The pause between repeats comes from AppSettings.irPressTimeout.
						Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();	
		}
	}
	
	/**
	 * Sends or learns only for 0 (volume down) and 1 (volume up); any other value does nothing. It
	 * uses the same animation and send-or-learn rule as a tap.
	 */
	public void setvolume(int vol)
	{
		if(vol == 0)
		{
			voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            	
			if(IR.has_command("prebox_voldown"))
				IR.send("prebox_voldown");
			else
				IR.learn("prebox_voldown");
		}
		if(vol==1)
		{
			volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
	             	 
			if(IR.has_command("prebox_volup"))
				IR.send("prebox_volup");
			else
				IR.learn("prebox_volup");
		}
	}	
}
