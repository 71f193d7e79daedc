/*
 * Builds an Android remote-control panel for a DVD player and binds each button to a fixed IR
 * command key. A tap animates the button, then sends the stored code if IR.has_command reports
 * one, or starts learning it otherwise. Long presses and held buttons depend on the shared locked
 * flag: when locked they send, and when unlocked they learn. Skip, arrow and volume buttons repeat
 * while held: their touch listeners call pressAction on ACTION_DOWN, which starts a background
 * thread that polls the volatile buttonPressed flag that the same listeners clear on release. Lock
 * state is read from con.MySettings at the end of init and saved through
 * con.viewFlowAdapter.settings.remotes each time the lock icon is tapped.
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
 * BoxControl is passed to super as the view's Context and is also used for assets, animations,
 * settings and runOnUiThread, so it must be the hosting Activity.
 */
public class DVDView extends LinearLayout
{

	/**
	 * The padlock icon both shows and toggles the locked flag; the lock_locked and lock_opend
	 * drawables must stay in step with that flag.
	 */
	ImageView lock;
	/**
	 * When true, long presses and held-button repeats send commands; when false, they call
	 * IR.learn instead, even for codes that are already stored.
	 */
	boolean locked = false;
	/**
	 * Updates the flag and the icon only; unlike the lock click handler, it does not write the
	 * state back to the remotes settings.
	 */
	public void setlocked(boolean locked)
	{
		this.locked = locked;
	
		if (locked)
			lock.setImageResource(R.drawable.lock_locked);
		else
			lock.setImageResource(R.drawable.lock_opend);
	}

	ImageView volup;
	ImageView voldown;
	ImageView previous;
	ImageView next;
	ImageView up;
	ImageView left;
	ImageView right;
	ImageView enter;
	ImageView down;
	ImageView playpause;
	ImageView dvdonoff;
	TextView menu;
	TextView exit;
	TextView audio;
	TextView subt;
	TextView source;
	TextView cd_box_title;
	
	
	/**
	 * Key under which lock state is loaded in init and saved by the lock click handler, so
	 * renaming it detaches this view from any saved state.
	 */
	String title = "DVD Player";
	
	public DVDView(BoxControl con, IrHandler IR)
	{
		// The fields must be assigned before init runs, because init reads con at once for assets
		// and settings, and its handlers capture IR.
		super(con);
		this.IR = IR;
		this.con = con;
		init();
		
	}
		
	IrHandler IR;
	BoxControl con;

	/**
	 * Set true by pressAction on ACTION_DOWN and cleared by the touch listeners on release, hover
	 * exit, outside or cancel; it is volatile so the repeat thread sees the UI thread's change.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts press starts; each repeat thread keeps its own number and stops once a newer press
	 * has raised this counter.
	 */
	volatile int presses = 0;
	
	private void init()
	{
		setOrientation(LinearLayout.VERTICAL);
		
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");
		
		
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is what lets the findViewById calls below find them.
        li.inflate(R.layout.remote_dvd, this, true);
        
        lock = (ImageView)findViewById(R.id.lock);
		lock.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the flag and swaps the icon to match before the new state is saved.
				if (locked)
				{
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				}
				else
				{
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				
				// Saves the new state under title so it can be restored when the view is built
				// again.
				con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
			}
		});
		
        cd_box_title = (TextView)findViewById(R.id.cd_box_title);
        
        previous  = (ImageView) findViewById(R.id.prev);
        previous.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	previous.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_prev";
                    	// Sends when a code is already stored; otherwise this first tap starts
                    	// learning under the same key.
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        // Adds hold-to-repeat on top of the click handler above; a single tap sends once through
        // onClick.
        previous.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_prev");
					
					
				// Any of these ends the hold: clearing buttonPressed makes the repeat thread's
				// loop condition fail at its next check.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				// Returning false leaves the event unconsumed, so the view still detects the tap
				// and onClick runs.
				return false;
			}
		});
        
        
        
        playpause   = (ImageView) findViewById(R.id.playpause);
        playpause.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	playpause.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                
                    	String cmd_code = "dvd_playpause";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
      	
                    }
                });
        // Play/pause has no hold-to-repeat; a long press is used to re-learn the code when
        // unlocked.
        playpause.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_playpause";
                    	
                    	// Unlike a tap, this skips the has_command check: unlocked means learn
                    	// again even if a code is stored.
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	// Returning true consumes the long press, so the click listener does not
                    	// also run when the finger lifts.
                    	return true;
                    }
                });
        
        
        next       = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	next.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_next";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        // Same repeat wiring as previous, for the next-chapter key.
        next.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_next");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
        
        
        
        
        up       = (ImageView) findViewById(R.id.up);
        up.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	up.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_up";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        up.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_up");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
        
        
        
        
        left       = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	left.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_left";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        left.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_left");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
        
        
        
        
        
        right      = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	right.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_right";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        
        right.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_right");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
        
        
        
        
        
        enter      = (ImageView) findViewById(R.id.enter);
        enter.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	enter.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_enter";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        // Enter has no repeat; the long press sends when locked or learns when unlocked.
        enter.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_enter";
                    	
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
        
        
        
        // The arrow keys up, left, right and down all repeat while held, so navigating menus does
        // not need a tap for each step.
        down       = (ImageView) findViewById(R.id.down);
        down.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	down.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	String cmd_code = "dvd_down";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        down.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_down");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
        
        
        
        menu = (TextView) findViewById(R.id.menu);
        menu.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	menu.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_menu";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        // The menu, exit, audio, subtitle and power buttons use only the tap and long-press rules,
        // with no hold-to-repeat.
        menu.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_menu";
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
        
        
        
        
        
        exit = (TextView) findViewById(R.id.exit);
        exit.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	exit.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_exit";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                }); 
        exit.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_exit";
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
       
        
        
        
        audio = (TextView) findViewById(R.id.audio);
        audio.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	audio.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_audio";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        audio.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_audio";
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
        
        
        
        subt = (TextView) findViewById(R.id.subt);
        subt.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	subt.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_subt";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        subt.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_subt";
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
        
        
        
        dvdonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
        dvdonoff.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	dvdonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	// The key string is "dvd_dvd_onoff", not "dvd_onoff"; the exact key must
                    	// be kept or codes stored earlier will no longer match.
                    	String cmd_code = "dvd_dvd_onoff";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        dvdonoff.setOnLongClickListener(
                new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                    	String cmd_code = "dvd_dvd_onoff";
                    	if (locked)	IR.send(cmd_code); else IR.learn(cmd_code);
                    	return true;
                    }
                });
        
        
        //VOLUME UP
        volup     = (ImageView) findViewById(R.id.volup); 
        volup.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_volup";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        // Volume up repeats while held, like the arrow keys.
        volup.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				//VOLUME UP
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_volup");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
		
        
        
        voldown   = (ImageView) findViewById(R.id.voldown);
        voldown.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                   
                    	voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                    	
                    	String cmd_code = "dvd_voldown";
                    	if ( IR.has_command(cmd_code))  IR.send(cmd_code); else IR.learn(cmd_code);
                    }
                });
        voldown.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)            
					pressAction("dvd_voldown");
					
					
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false; 
				
				return false;
			}
		});
		
        
        
        
        
        // Only the title and the four text buttons get the asset fonts; the image buttons have no
        // typeface.
        cd_box_title.setTypeface(ReplicaBold);
        menu.setTypeface(Replica);
        exit.setTypeface(Replica);
        audio.setTypeface(Replica);
        subt.setTypeface(Replica);
        
        
		// Runs after every listener is attached, and sets the flag and the icon from saved
		// settings for this title.
		locked = con.MySettings.isRemoteLocked(title);
		
		if (locked)
			lock.setImageResource(R.drawable.lock_locked);
		else
			lock.setImageResource(R.drawable.lock_opend);
		
	}
	
	/**
	 * Starts at most one repeat thread per hold. Example: a press raises presses from 4 to 5, so
	 * press is 5; if the finger lifts within one second, buttonPressed is already false when the
	 * thread wakes and nothing repeats, so the tap is left to onClick.
	 */
	public void pressAction(final String cmd_code)
    {
    	// A second ACTION_DOWN while the flag is still true, for example from another button,
    	// starts no new thread.
    	if (buttonPressed == false)
    	{
	    	buttonPressed = true;
	    	// Captured so that this thread can tell whether a later press has replaced it.
	    	final int press = ++presses;
	    	Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The one-second delay separates a tap from a hold; an interrupt only shortens
					// this wait.
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
					// Both the release flag and the press number must still match, so a quick
					// release followed by a new press stops the old thread even though
					// buttonPressed is true again.
					while (buttonPressed == true && press == presses)
					{
						try
						{
							
							// When locked, send runs on this background thread; when unlocked,
							// learn is posted to the UI thread, and it is posted again on every
							// cycle while the button is held.
							if (locked)	IR.send(cmd_code);
							else
							{
								con.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										IR.learn(cmd_code);
									}
								});
							}
							
							// An interrupt here is printed and the loop carries on. Only
							// buttonPressed going false or a newer press ends the loop.
							Thread.sleep(AppSettings.irPressTimeout);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();
    	}
    }
	
	

	/**
	 * Only 0 (volume down) and 1 (volume up) do anything, and each applies the same send-or-learn
	 * rule as a tap; any other value is ignored.
	 */
	public void setvolume(int vol)
    {
    	if (vol == 0)
    	{
    		voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
    		
    		if ( IR.has_command("dvd_voldown"))  IR.send("dvd_voldown");
    		else IR.learn("dvd_voldown");
    	}
    	if (vol == 1)
    	{
    		volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
    		
    		if ( IR.has_command("dvd_volup"))  IR.send("dvd_volup");
    		else IR.learn("dvd_volup");
    	}
      
    }
	

}
