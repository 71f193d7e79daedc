/*
 * Builds the TV remote screen by inflating the remote_tv layout into this vertical LinearLayout,
 * tying each button to an IR command code that starts with "tv_", and restoring the lock state
 * saved under the title "TV". A tap animates the button, then sends the command if IR already has
 * it and otherwise starts learning it. Long presses, and the repeats started by holding an arrow
 * or volume button, choose by the lock instead: locked sends and unlocked learns. Holding works
 * through pressAction, which runs one background repeat thread at a time and stops it through the
 * shared fields buttonPressed and presses, which the touch listeners set on the UI thread.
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

public class TVView extends LinearLayout {

	/**
	 * Key under which the lock state is read from and written to the settings, so it must match
	 * between init and the lock button's click handler.
	 */
	String title = "TV";
	IrHandler IR;
	BoxControl main;
	ImageView lock, left, right, playpause, previous, next, shuffle, volup, voldown, left_triangle, right_triangle, up, down, enter, tvonoff;
	TextView cd_box_title, one, two, three, four, five, six, seven, eight, nine, zero, menu, exit, info, format, text, guide, source; 
	/**
	 * Decides the long-press and hold-repeat behaviour only: true sends the stored command, false
	 * learns it again. Plain taps ignore it and go by IR.has_command.
	 */
	boolean locked = false;
	/**
	 * Written by touch listeners on the UI thread and read in a loop by the repeat thread, so it
	 * is volatile to keep that thread from missing a release.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts holds so that each repeat thread can tell whether a newer hold has started. Only
	 * pressAction increments it, and it is never reset.
	 */
	volatile int presses = 0;

	/**
	 * Changes the field and the icon only. Unlike the lock button's click handler, it does not
	 * write the new state back to the settings.
	 */
	public void setlocked(boolean lock)	{
		locked = lock;
		
		if(lock)
		{
			this.lock.setImageResource(R.drawable.lock_locked);
		}
		else
		{
			this.lock.setImageResource(R.drawable.lock_opend);
		}
	}


	/**
	 * The context has to be a BoxControl because this view uses its assets, viewFlowAdapter,
	 * MySettings and runOnUiThread.
	 */
	public TVView(BoxControl context, IrHandler ir) {
		super(context);
		this.IR = ir;
		this.main = context;
		init();
	}

	/**
	 * All wiring happens once, here, so every listener captures the IR handler and the BoxControl
	 * given to the constructor.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		//Caching font
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProRegular.otf");
		// The two typefaces are created once and applied near the end of init, after the views
		// they style have been found.
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProBold.otf");

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view puts the layout's buttons inside it, which is why every
		// findViewById below must come after this call.
		inflater.inflate(R.layout.remote_tv, this, true);

		lock = (ImageView) findViewById(R.id.lock);

		// Toggles the lock from its current value, swaps the icon to match, then saves the new
		// state so the next init restores it.
		lock.setOnClickListener(new OnClickListener() 		{
			@Override
			public void onClick(View arg0) 			{
				if (locked == true)				{
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				}
				else 				{
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}				

				// Saved under title through viewFlowAdapter's settings, while init reads it back
				// through MySettings.
				main.viewFlowAdapter.settings.remotes.setLocked(title,
						locked);
			}
		});

		cd_box_title = (TextView) findViewById(R.id.cd_box_title);


		left = (ImageView) findViewById(R.id.left);
		// Tap pattern used by every button: animate, then send if a code is stored for "tv_left",
		// else learn it. For example, the first tap on a fresh install learns, and later taps
		// send.
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				left.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_left";

				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		// Hold pattern shared by left, right, both triangles, up, down and the volume buttons. The
		// down event starts the repeat, and any ending event stops it.
		left.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					// A down event while another hold is still flagged is ignored inside
					// pressAction, so a second finger starts no extra repeat.
					pressAction("tv_left");
				}
				// Any of these actions counts as a release. Clearing the flag lets the running
				// repeat loop end on its next check.
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				// Returning false leaves the event to the view's own handling, so the click
				// listener above still fires on release and sends once more.
				return false;
			}
		});

		// Same tap and hold wiring as left, for the "tv_right" command.
		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				right.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_right";

				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		right.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_right");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});


		// The triangle buttons follow the same tap-plus-hold wiring, with their own command codes.
		left_triangle = (ImageView) findViewById(R.id.left_triangle);
		left_triangle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				left_triangle.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_left_triangle";

				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		left_triangle.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_left_triangle");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});

		// Mirrors left_triangle with the "tv_right_triangle" code.
		right_triangle = (ImageView) findViewById(R.id.right_triangle);
		right_triangle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				right_triangle.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_right_triangle";

				if (IR.has_command(cmd_code)) 	{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		right_triangle.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_right_triangle");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});

		// From menu on, buttons get a long-press handler instead of a hold repeat, so holding them
		// acts once rather than repeating.
		menu = (TextView) findViewById(R.id.menu);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_menu";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		// The long press ignores has_command. When unlocked it always learns, so the user can
		// re-teach "tv_menu" even after a code was stored, and when locked it sends.
		menu.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_menu";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				// Returning true consumes the long press, so the click listener does not also run
				// on release after this.
				return true;
			}
		});

		// Exit uses the same tap and long-press pair as menu.
		exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_exit";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		exit.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_exit";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});

		// Info follows the same pair, with "tv_info".
		info = (TextView) findViewById(R.id.info);
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				info.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_info";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		info.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_info";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		// Guide follows the same pair, with "tv_guide".
		guide = (TextView) findViewById(R.id.guide);
		guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				guide.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_guide";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		guide.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_guide";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});

		// The layout id buttonSource maps to the command "tv_source".
		source = (TextView) findViewById(R.id.buttonSource);
		source.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				source.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_source";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		source.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_source";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});	

		// The layout id buttonFormat maps to "tv_format".
		format = (TextView) findViewById(R.id.buttonFormat);
		format.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				format.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_format";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		format.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_format";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});

		// The layout id buttonText maps to "tv_text". The field named text holds this button, not
		// a string.
		text = (TextView) findViewById(R.id.buttonText);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_text";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		text.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_text";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});			

		// Up repeats while held, like the other arrow buttons.
		up = (ImageView) findViewById(R.id.up);
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				up.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_up";

				if (IR.has_command(cmd_code)) 	{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		up.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_up");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});


		// Enter sits among the arrows but uses a long press, so holding it does not repeat.
		enter = (ImageView) findViewById(R.id.enter);
		enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				enter.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_enter";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		enter.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_enter";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});

		// Down completes the hold-to-repeat arrow set.
		down = (ImageView) findViewById(R.id.down);
		down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				down.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_down";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		down.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_down");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});
		
		// Digit buttons map button1..button0 to "tv_1".."tv_0". Each has the same tap and
		// long-press pair.
		one = (TextView) findViewById(R.id.button1);
		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				one.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_1";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		one.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_1";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		two = (TextView) findViewById(R.id.button2);
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				two.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_2";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		two.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_2";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		three = (TextView) findViewById(R.id.button3);
		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				three.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_3";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		three.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_3";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		four = (TextView) findViewById(R.id.button4);
		four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				four.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_4";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		four.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_4";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		five = (TextView) findViewById(R.id.button5);
		five.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				five.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_5";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		five.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_5";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		six = (TextView) findViewById(R.id.button6);
		six.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				six.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_6";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		six.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_6";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		seven = (TextView) findViewById(R.id.button7);
		seven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				seven.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_7";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		seven.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_7";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		eight = (TextView) findViewById(R.id.button8);
		eight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				eight.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_8";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		eight.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_8";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		nine = (TextView) findViewById(R.id.button9);
		nine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nine.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_9";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		nine.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_9";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		zero = (TextView) findViewById(R.id.button0);
		zero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zero.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_0";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		zero.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_0";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		// The layout id onoff_button_dcbox maps to the command "tv_tv_onoff".
		tvonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
		tvonoff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tvonoff.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_tv_onoff";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		tvonoff.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cmd_code = "tv_tv_onoff";
				if(locked){
					IR.send(cmd_code);
				}else{
					IR.learn(cmd_code);
				}
				return true;
			}
		});
		
		// Volume buttons repeat while held, which is also how setvolume below reaches the same
		// commands.
		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				volup.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_volup";

				if (IR.has_command(cmd_code)) 	{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		
		volup.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_volup");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});

		// Same wiring as volup, with "tv_voldown".
		voldown = (ImageView) findViewById(R.id.voldown);
		voldown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				voldown.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));
				String cmd_code = "tv_voldown";

				if (IR.has_command(cmd_code)) 					{
					IR.send(cmd_code); 
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		voldown.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) 
				{
					pressAction("tv_voldown");
				}
				if(arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| arg1.getAction() == MotionEvent.ACTION_OUTSIDE
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonPressed = false;
				}
				return false;
			}
		});
		

		//set fonts from cache
		cd_box_title.setTypeface(ReplicaBold);
		// Only the title and the ten digits get the custom typefaces. The other buttons keep
		// whatever the layout sets.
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

		// Restores the saved lock state over the field's default of false and sets the icon to
		// match.
		locked = main.MySettings.isRemoteLocked(title);
		if (locked)			{
			lock.setImageResource(R.drawable.lock_locked);
		}
		else		{
			lock.setImageResource(R.drawable.lock_opend);
		}

	}

	
	/**
	 * Runs on the UI thread from the touch listeners and starts the delayed repeat loop for
	 * cmd_code.
	 */
	public void pressAction(final String cmd_code)
	{
		// Starts a thread only when no repeat is running. buttonPressed is set before the new
		// thread starts, so a second down event while it is held starts no other thread.
		if(!buttonPressed) {
			// From here the loop runs until a touch listener clears the flag on up, cancel,
			// outside or hover exit, or until a later press has started its own thread.
			buttonPressed = true;
			// Tags this thread with the hold it belongs to. For example, if a hold sets presses to
			// 5 and the user lifts and presses again within a second, presses becomes 6 and a new
			// thread starts.
			final int press = ++presses;
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						// A tap shorter than this delay clears buttonPressed before the loop's
						// first check, so the loop never runs and only the click listener acts.
						Thread.sleep(1000);
					} catch (InterruptedException e) 
					{
					}
					// Stops on release or on a newer hold. In the example above, the thread tagged
					// 5 wakes to find presses at 6 and exits, leaving only thread 6 repeating.
					while (buttonPressed && press == presses)
					{
						try {
							// The lock is read on every pass, so toggling it during a hold
							// switches between sending and learning from the next repeat.
							if(locked){
								IR.send(cmd_code); 
							}else{
								// Learning is posted to the UI thread, while sending is called
								// directly from this background thread.
								main.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										IR.learn(cmd_code);
									}
								});
							}
							// Spacing between repeats, so a hold lasting 1 s plus three of these
							// intervals sends about four times before release.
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
	 * Value 0 steps volume down and 1 steps it up, with the same animation and send-or-learn
	 * choice as a tap. Any other value does nothing.
	 */
	public void setvolume(int i) {


		if (i == 0)		{
			voldown.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));

			if (IR.has_command("tv_voldown"))			{
				IR.send("tv_voldown");
			}
			else		{
				IR.learn("tv_voldown");
			}
		}

		// This is a separate check rather than an else branch, but since i cannot be both 0 and 1,
		// at most one branch runs.
		if (i == 1)		{
			volup.startAnimation(AnimationUtils.loadAnimation(main, R.anim.animation));

			if (IR.has_command("tv_volup"))			{
				IR.send("tv_volup");
			}
			else		{
				IR.learn("tv_volup");
			}
		}
	}
}
