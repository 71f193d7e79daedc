/*
 * Builds a vertical infrared remote panel from an inflated layout and wires each button to a fixed
 * command string on the IR handler. A tap sends the stored command if one exists, and otherwise
 * starts learning it. Pressing the previous, next or volume buttons also calls pressAction, which
 * starts a worker thread that repeats the command while the volatile press flags show the same
 * press is still held. The locked flag is loaded from settings and toggled by the lock icon, and
 * it decides whether long presses and repeats send or learn. setvolume lets other code trigger one
 * volume step.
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

public class StereoBoxView extends LinearLayout{
	
	/**
	 * This string is the key under which the lock state is read from and written to settings.
	 */
	String title = "Stereo Box DS, S";
	BoxControl con;
	
	
	ImageView left;
	ImageView right;
	ImageView bigonoff;
	ImageView stereoboxonoff;
	ImageView volup;
	ImageView voldown;
	ImageView previous;
	ImageView next;
	ImageView lock;
	
	TextView source;
	TextView text2;
	TextView text1;
	TextView stereobox_title;

	boolean locked = false;
    /**
     * Written by touch handlers on the UI thread and read by the repeat worker thread, so both
     * flags are volatile; buttonPressed stays true from a press until a release-type event clears
     * it.
     */
    volatile boolean buttonPressed = false;
    /**
     * Counts presses so an older worker can tell that a newer press has replaced it and stop.
     */
    volatile int presses = 0;

	IrHandler IR;
	
	/**
	 * main is used both as the Context for the layout and as the BoxControl that init needs for
	 * assets, settings and runOnUiThread, so con must be set before init runs.
	 */
	public StereoBoxView(BoxControl main, IrHandler IR) {
		super(main);
		this.IR = IR;
		con = main;
		init();
	}

	/**
	 * Updates only the flag and the icon and does not write to settings, unlike the lock icon's
	 * click handler.
	 */
	public void setlocked(boolean _locked)
	{
        locked = _locked;

		if (locked)
			lock.setImageResource(R.drawable.lock_locked);
		else
			lock.setImageResource(R.drawable.lock_opend);
	}
	
	private void init()
	{
        this.setOrientation(VERTICAL);

		// Both fonts are applied to the text views at the end of init.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProBold.otf");


		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Attaching to this view makes the layout's children its own, which every findViewById
		// below depends on.
		inflater.inflate(R.layout.remote_stereobox, this, true);



        lock = (ImageView) findViewById(R.id.lock);
        lock.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Flips the lock state and its icon, then saves the new state under the panel
                // title.
                if (locked)
                {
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
        // The starting state comes from settings, and the icon is set to match it.
        locked = con.MySettings.isRemoteLocked(title);
        if (locked)
            lock.setImageResource(R.drawable.lock_locked);
        else
            lock.setImageResource(R.drawable.lock_opend);

		source = (TextView) findViewById(R.id.source);
		stereobox_title = (TextView) findViewById(R.id.stereo_box_title);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		
		// The layout's left id is used for the previous button.
		previous = (ImageView) findViewById(R.id.left);
		previous.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previous.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				
				String cmd_code = "stereobox_prev";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
        // Returning false lets the click listener still run, so a short tap sends once through
        // onClick. The repeater started on ACTION_DOWN does nothing until one second has passed.
        previous.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    pressAction("stereobox_prev");

                // Any of these events ends the hold, which makes the worker loop in pressAction
                // stop.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    buttonPressed = false;
                }

                return false;
            }
        });

		
		// The right id is the next button, and it follows the same tap and hold pattern as
		// previous.
		next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				
				String cmd_code = "stereobox_next";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
        next.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    pressAction("stereobox_next");

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    buttonPressed = false;
                }

                return false;
            }
        });
		
		stereoboxonoff = (ImageView) findViewById(R.id.onoff_button_stereobox);
		stereoboxonoff.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				stereoboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				
				String cmd_code = "stereobox_onoff";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
		// A long press sends when locked and re-learns when unlocked, even if a command is already
		// stored. Returning true keeps the normal click from also running when the finger lifts.
		stereoboxonoff.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				
				String cmd_code = "stereobox_onoff";

                if (locked)
                    IR.send(cmd_code);
                else
					IR.learn(cmd_code);

                return true;
			}
		});

		// The all-devices power button uses the same tap and long-press rules as the stereo box
		// on/off button.
		bigonoff = (ImageView) findViewById(R.id.onofBig);
		bigonoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bigonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				
				String cmd_code = "stereobox_power_alldevices";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
		// Same as the on/off long press: send when locked, learn when unlocked, and consume the
		// event.
		bigonoff.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				
				String cmd_code = "stereobox_power_alldevices";

                if (locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

				return true;
			}
		});

		
		// Volume buttons use the same tap and hold pattern as previous and next.
		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
				
				String cmd_code = "stereobox_volup";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
        volup.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    pressAction("stereobox_volup");

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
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
				
				String cmd_code = "stereobox_voldown";
				
				if (IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);

			}
		});
        voldown.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    pressAction("stereobox_voldown");

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    buttonPressed = false;
                }

                return false;
            }
        });
		
		stereobox_title.setTypeface(ReplicaBold);
		source.setTypeface(ReplicaBold);
		text1.setTypeface(Replica);
		text2.setTypeface(Replica);

	}


    /**
     * Does nothing while a hold is already active. Example: press at 0 s, release at 0.5 s, press
     * again at 0.8 s, which makes presses 2. The first worker wakes at 1 s, sees its number 1 is
     * not 2, and exits. The second worker starts repeating at 1.8 s.
     */
    public void pressAction(final String cmd_code)
    {
        //loop when user is pressing the button to send the signal multiple times until he has finished
        if (!buttonPressed)
        {
            // The flag is set before the worker starts. A release that clears it during the
            // one-second wait ends the thread without any repeat.
            buttonPressed = true;
            // The pre-increment gives this press its own number, which the worker compares against
            // the shared counter.
            final int press = ++presses;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //wait 1 second
                    try
                    {
                        // An interrupt during this wait is ignored, and the loop condition below
                        // still decides whether to repeat.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e){}

                    //button is still pressed
                    while (buttonPressed && press == presses)
                    {
                        try
                        {
                            // When locked, send runs on this worker thread. When unlocked, learn
                            // is posted to the UI thread instead, and it can be posted again on
                            // every pass while the hold lasts.
                            if (locked)
                                IR.send(cmd_code);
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

                            // The gap between repeats is AppSettings.irPressTimeout milliseconds,
                            // and Thread.sleep takes its argument in milliseconds.
                            Thread.sleep(AppSettings.irPressTimeout);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
	
	/**
	 * A vol of 0 steps down and 1 steps up, and any other value does nothing. Each step animates
	 * the button and sends or learns exactly as a tap on it would.
	 */
	public void setvolume(int vol)
	{
		if(vol==0)
		{
			voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
			if(IR.has_command("stereobox_voldown"))
			{
				IR.send("stereobox_voldown");
			}
			else
			{
				IR.learn("stereobox_voldown");
			}
		}
		
		if(vol==1)
		{
			volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
			if(IR.has_command("stereobox_volup"))
			{
				IR.send("stereobox_volup");
			}
			else
			{
				IR.learn("stereobox_volup");
			}
		}
	}
}
