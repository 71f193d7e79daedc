/*
 * Builds an infrared remote for an amplifier with four source buttons, two power buttons and
 * volume up and down, each tied to a fixed command key on the IrHandler. A tap sends the key if IR
 * already has it stored, and otherwise starts learning it. A long press sends when the remote is
 * locked and relearns when it is not. The lock state is loaded under the title key at the end of
 * init and saved each time the lock icon is tapped. The volume buttons also repeat while held,
 * through pressAction on a background thread, and setvolume triggers a single step from outside.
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

public class AmplifierView extends LinearLayout {
	
	ImageView lock;
	TextView cd_box_title;
	
	TextView source1;
	TextView source2;
	TextView source3;
	TextView source4;	
	
	ImageView cdboxonoff;
	
	ImageView onoffBig;
	
	ImageView voldown;
	ImageView volup;
		
	/**
	 * Controls long presses and held volume buttons: when true they send the code, when false they
	 * learn it. Taps do not read it.
	 */
	boolean locked = false;
	
	/**
	 * Key under which the lock state is saved and read back.
	 */
	String title = "Amplifier";
	
	IrHandler IR;
	TextView ok;
	
	BoxControl main;
	
	/**
	 * Updates only the flag and the icon. Unlike a tap on the lock icon, this does not save the
	 * new state.
	 */
	public void setlocked(boolean locked)
	{
		this.locked = locked;
		if(locked) lock.setImageResource(R.drawable.lock_locked);
		else lock.setImageResource(R.drawable.lock_opend);
	}
	
	public AmplifierView(BoxControl main,IrHandler IR) {
		// BoxControl is the Context of this layout, and init also takes assets, the inflater and
		// the settings from it.
		super(main);
		
		this.IR = IR;
		
		this.main = main;
		
		init();
	}
	
	private void init()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProBold.otf");
		
		LayoutInflater layoutInflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.remote_amplifier, this, true);
		
		lock = (ImageView)findViewById(R.id.lock);
		lock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(locked)
				{
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				}
				else{
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				
				// Saves the toggled state under title. init later reads it back through
				// main.MySettings.isRemoteLocked.
				main.viewFlowAdapter.settings.remotes.setLocked(title,locked);
			}
		});
		
		cd_box_title = (TextView)findViewById(R.id.amplifier_title);
		////////////////Source1////////////////////////////////
		source1 = (TextView)findViewById(R.id.source1);
		source1.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				source1.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_source1";
				// A stored code is sent and an unknown one starts learning, so the first tap on a
				// new button teaches it.
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		source1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_source1";
				// This path does not check has_command. When unlocked, a long press always
				// relearns the code, replacing whatever was stored.
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				// Returning true consumes the long press, so the tap handler does not also run on
				// release.
				return true;
			}
		});
		////////////////Source2////////////////////////////////
		
		
		source2 = (TextView)findViewById(R.id.source2);
		source2.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				source2.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_source2";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		source2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_source2";
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				return true;
			}
		});
		
		////////////////Source3////////////////////////////////
		
		
		source3 = (TextView)findViewById(R.id.source3);
		source3.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				source3.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_source3";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		source3.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_source3";
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				return true;
			}
		});
		////////////////Source4////////////////////////////////
		
		
		source4 = (TextView)findViewById(R.id.source4);
		source4.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				source4.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_source4 ";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		source4.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_source4 ";
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				return true;
			}
		});
		////////////////On/Off////////////////////////////////
		cdboxonoff = (ImageView)findViewById(R.id.onoff_button_amplifier);
		cdboxonoff.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				cdboxonoff.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_onoff";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		cdboxonoff.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_onoff";
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				return true;
			}
		});
		
		////////////////OnOffBig////////////////////////////////	
		
		onoffBig = (ImageView)findViewById(R.id.onofBig);
		onoffBig.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				onoffBig.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_onoffBig";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		onoffBig.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "amplifier_onoffBig";
				if(locked)
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
				return true;
			}
		});
		
		////////////////volUp////////////////////////////////	
		
		
		volup = (ImageView)findViewById(R.id.volup);
		volup.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				volup.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_volup";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		// Adds press-and-hold repeat on top of the tap. Returning false leaves the event to the
		// view, so a short tap still sends once through onClick.
		volup.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {	
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("amplifier_volup");
				// Any of these actions ends the hold. Clearing buttonPressed stops the loop in
				// pressAction at its next check.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
					buttonPressed = false;
				return false;
			}
		});
		
		////////////////volDown////////////////////////////////	
		
		
		voldown = (ImageView)findViewById(R.id.voldown);
		voldown.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				voldown.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
				String cmd_code = "amplifier_voldown";
				if(IR.has_command(cmd_code))
					IR.send(cmd_code);
				else
					IR.learn(cmd_code);
			}
		});
		
		voldown.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {	
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("amplifier_voldown");
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
					buttonPressed = false;
				return false;
			}
		});
	
		
		
		
		cd_box_title.setTypeface(ReplicaBold);
		source1.setTypeface(Replica);
		source2.setTypeface(Replica);
		source3.setTypeface(Replica);
		source4.setTypeface(Replica);
		
		// Read only after all listeners are set. Until this line, locked keeps its default of
		// false.
		locked = main.MySettings.isRemoteLocked(title);

		if(locked) lock.setImageResource(R.drawable.lock_locked);
		else lock.setImageResource(R.drawable.lock_opend);
	}
	
	/**
	 * Volatile because the UI thread writes it from touch events while the repeat thread reads it
	 * in its loop.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts hold starts. Each repeat thread keeps its own number and exits once a newer press has
	 * begun.
	 */
	volatile int presses = 0;
	public void pressAction(final String cmd_code)
	{
		// A second ACTION_DOWN while a hold is still active does nothing, so at most one new
		// thread starts per hold.
		if(!buttonPressed) {
		buttonPressed = true;
		final int press = ++presses;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Waits one second before repeating. A release before then clears
					// buttonPressed and the loop never runs, leaving only onClick's single send.
					// An interrupt here is ignored and the loop check follows at once.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// Example: press (presses becomes 1), release at 0.4 s, press again at 0.8 s
				// (presses becomes 2). The first thread wakes at 1 s, sees 1 != 2 and exits, so
				// only the second thread repeats.
				while(buttonPressed && press == presses){
				    try {
					// When locked, send directly from this worker thread. When unlocked, learning
					// is posted to the UI thread, once per interval for as long as the button is
					// held.
					if(locked)
						IR.send(cmd_code);
					else
						main.runOnUiThread(new Runnable() {
							public void run() {
								IR.learn(cmd_code);
							}
						});
					// The gap between repeats comes from AppSettings.irPressTimeout.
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
	 * 0 steps down and 1 steps up, each with the same animation and send-or-learn rule as a tap.
	 * Any other value does nothing.
	 */
	public void setvolume(int vol)
	{
		if(vol == 0)
		{
			voldown.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
			if(IR.has_command("amplifier_voldown"))
				IR.send("amplifier_voldown");
			else
				IR.learn("amplifier_voldown");
		}

		if(vol == 1)
		{
			volup.startAnimation(AnimationUtils.loadAnimation(main,R.anim.animation));
			if(IR.has_command("amplifier_volup"))
				IR.send("amplifier_volup");
			else
				IR.learn("amplifier_volup");
		}

	}

}
