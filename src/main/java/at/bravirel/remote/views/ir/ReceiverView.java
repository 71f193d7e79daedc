/*
 * Inflates a receiver remote layout and binds each button to a named IR command such as
 * "receiver_left". A tap sends the stored command, or starts learning it when none is stored. Long
 * presses on most text and image keys choose by lock state instead: they send when locked and
 * learn when unlocked. The arrow, triangle and volume keys add touch listeners that feed
 * pressAction, which repeats the command on a worker thread while the key is held. Lock state is
 * read from settings at the end of init, then toggled by the lock icon, and it steers both the
 * long presses and the repeats.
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
 * Built in code only, through the constructor taking the activity and IR handler. All wiring
 * happens once, in init.
 */
public class ReceiverView extends LinearLayout {
	// Layout items
	ImageView receiveronoff, up, down, left, right, playpause, volup, voldown,
			left_triangle, right_triangle, shuffle, previous, next, lock,
			enter;
	TextView zero, one, two, three, four, five, six, seven, eight, nine, menu,
			exit, guide, source, format, text, cd_box_title, info;
	// Locked information
	boolean locked = false;

	// View information
	String title = "Receiver";

	/**
	 * Shared by all repeat buttons, set and cleared on the UI thread and read by the repeat thread.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts the repeat sessions pressAction has started. Each worker thread keeps its own number
	 * and stops once this moves on. For example, a thread started as press 3 ends when a later
	 * press makes this 4, even if buttonPressed is true again.
	 */
	volatile int presses = 0;

	/**
	 * Every button reaches the IR layer through the same three calls, keyed by a "receiver_..."
	 * string: has_command, send and learn.
	 */
	IrHandler IR;
	/**
	 * Used in three roles: as the Context for super and for the animations, as the source of
	 * assets and settings, and for runOnUiThread in the repeat loop.
	 */
	BoxControl main;


	/**
	 * Updates the field and the lock icon only. Unlike the lock icon's click listener, it does not
	 * write the new state back to settings.
	 */
	public void setlocked(boolean locked) {
		this.locked = locked;
		if (this.locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
	}

	/**
	 * main must be assigned before init runs, because init reads main.getAssets() and
	 * main.MySettings directly.
	 */
	public ReceiverView(BoxControl main, IrHandler IR) {
		super(main);
		this.IR = IR;
		this.main = main;
		this.init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);

		// Both typefaces are only applied at the end of init: the bold one to the title, the
		// regular one to the ten digit keys.
		Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProBold.otf");

		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this view. Every
		// findViewById below depends on this inflate having run first.
		li.inflate(R.layout.remote_receiver, this, true);

		lock = (ImageView) this.findViewById(R.id.lock);

		// Flips locked and swaps the icon to match. It then saves the new value under the key
		// title, the same key init later uses to read it back.
		lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (locked) {
					locked = false;
					lock.setImageResource(R.drawable.lock_opend);
				} else {
					locked = true;
					lock.setImageResource(R.drawable.lock_locked);
				}
				// Changing title would store the lock state under a different key than the one
				// isRemoteLocked reads at startup.
				main.viewFlowAdapter.settings.remotes.setLocked(title, locked);
			}
		});

		cd_box_title = (TextView) this.findViewById(R.id.cd_box_title);

		left = (ImageView) this.findViewById(R.id.left);
		// Same click rule as every other key: send if a code is already stored under the key,
		// otherwise learn it. The lock state is not consulted on a plain tap.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				left.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_left";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		// Works alongside the click listener above. ACTION_DOWN starts a possible repeat session,
		// and any of the release actions below ends it by clearing the shared flag.
		left.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_left");
				}

				// Any of these four actions counts as the finger leaving the key. Clearing
				// buttonPressed here is what stops the worker thread's loop.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					buttonPressed = false;
				}
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs. A short tap therefore produces one send from onClick and no repeats.
				return false;
			}
		});

		right = (ImageView) this.findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				right.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_right";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		right.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_right");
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
		// Both triangle keys get the same click-plus-repeat pair as the arrow keys, under their
		// own command names.
		left_triangle = (ImageView) this.findViewById(R.id.left_triangle);
		left_triangle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				left_triangle.startAnimation(AnimationUtils.loadAnimation(
						main, R.anim.animation));

				String cmd_code = "receiver_left_triangle";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		left_triangle.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_left_triangle");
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

		right_triangle = (ImageView) this.findViewById(R.id.right_triangle);
		right_triangle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				right_triangle.startAnimation(AnimationUtils.loadAnimation(
						main, R.anim.animation));

				String cmd_code = "receiver_right_triangle";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		right_triangle.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_right_triangle");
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

		// Menu has no touch listener, so holding it never repeats. Its long press runs the
		// lock-based send-or-learn instead.
		menu = (TextView) this.findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_menu";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		// Chooses by locked, not by has_command. So on an unlocked remote a long press relearns
		// the key even when a code is already stored, and on a locked remote it sends even if
		// nothing was learned.
		menu.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_menu";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				// Returning true consumes the long press, so the click listener does not also
				// run on release with a second send-or-learn.
				return true;
			}
		});

		exit = (TextView) this.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_exit";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		// Same lock-based rule as menu's long press. Exit, info, guide, source, format and text
		// all repeat this pattern.
		exit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_exit";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		info = (TextView) this.findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_info";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_info";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		guide = (TextView) this.findViewById(R.id.guide);
		guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guide.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_guide";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		guide.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_guide";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		// The source, format and text keys are looked up by the ids buttonSource, buttonFormat and
		// buttonText rather than ids matching their field names.
		source = (TextView) this.findViewById(R.id.buttonSource);
		source.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				source.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_source";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});
		source.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_source";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		format = (TextView) this.findViewById(R.id.buttonFormat);
		format.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				format.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_format";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		format.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_format";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		text = (TextView) this.findViewById(R.id.buttonText);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_text";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_text";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});


		// Up and down follow the arrow pattern: a tap sends or learns once, and a hold starts
		// pressAction.
		up = (ImageView) this.findViewById(R.id.up);
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				up.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_up";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		up.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_up");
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

		// Enter sits among the arrows but gets a long-press listener instead of a touch listener,
		// so holding it does not repeat.
		enter = (ImageView) this.findViewById(R.id.enter);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enter.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_enter";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		enter.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_enter";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		// The down key is wired like up, with a tap-to-send click listener and a touch listener
		// that starts and stops repeats for "receiver_down".
		down = (ImageView) this.findViewById(R.id.down);
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				down.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_down";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		down.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_down");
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
		
		// The ten digit keys, ids button0 to button9, each get a tap listener and a lock-based
		// long-press listener with command names "receiver_0" to "receiver_9".
		one = (TextView) this.findViewById(R.id.button1);
		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				one.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_1";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		one.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_1";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		two = (TextView) this.findViewById(R.id.button2);
		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				two.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_2";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		two.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_2";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		three = (TextView) this.findViewById(R.id.button3);
		three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				three.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_3";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		three.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_3";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});

		four = (TextView) this.findViewById(R.id.button4);
		four.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				four.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_4";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		four.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_4";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		five = (TextView) this.findViewById(R.id.button5);
		five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				five.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_5";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		five.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_5";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
			six = (TextView) this.findViewById(R.id.button6);
		six.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				six.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_6";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		six.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_6";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		seven = (TextView) this.findViewById(R.id.button7);
		seven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seven.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_7";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		seven.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_7";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		eight = (TextView) this.findViewById(R.id.button8);
		eight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eight.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_8";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		eight.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_8";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		nine = (TextView) this.findViewById(R.id.button9);
		nine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nine.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_9";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		nine.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_9";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		zero = (TextView) this.findViewById(R.id.button0);
		zero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zero.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_0";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}
			}
		});

		zero.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_0";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		// The power key is looked up by the id onoff_button_dcbox. It follows the tap plus
		// long-press pattern, with no repeat on hold.
		receiveronoff = (ImageView) this.findViewById(R.id.onoff_button_dcbox);
		receiveronoff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				receiveronoff.startAnimation(AnimationUtils.loadAnimation(
						main, R.anim.animation));

				String cmd_code = "receiver_onoff";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});
		receiveronoff.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				String cmd_code = "receiver_onoff";
				if (locked) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

				return true;
			}
		});
		
		
		// Both volume keys have a tap listener and a repeat-on-hold touch listener. setvolume
		// below triggers the same commands from outside.
		volup = (ImageView) this.findViewById(R.id.volup);
		volup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				volup.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_volup";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		// Holding volume up repeats "receiver_volup" until release, going through the same shared
		// flag as the arrow keys.
		volup.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_volup");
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

		voldown = (ImageView) this.findViewById(R.id.voldown);
		voldown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voldown.startAnimation(AnimationUtils.loadAnimation(main,
						R.anim.animation));

				String cmd_code = "receiver_voldown";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else {
					IR.learn(cmd_code);
				}

			}
		});

		// Holding volume down repeats "receiver_voldown" in the same way. The release branch below
		// clears the flag shared by all repeat keys.
		voldown.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// Press
					pressAction("receiver_voldown");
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


		// Only the title and the digits get custom fonts. All other labels keep the typeface from
		// the layout.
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
		
		
		
		// Runs after the lock listener is installed and overrides the field's false default, so
		// the icon and the long-press behaviour match the saved state from the first touch.
		locked = main.MySettings.isRemoteLocked(title);
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}

	}

	/**
	 * Called from the touch listeners on ACTION_DOWN. If a repeat session is already active,
	 * meaning buttonPressed is still true, the call does nothing, including when a second repeat
	 * key goes down while the first is held.
	 */
	public void pressAction(final String cmd_code) {
		if (!buttonPressed) {// start Thread
			// The flag is raised here, before start. The touch listeners on the UI thread clear
			// it, and the loop below runs until that clear is seen or a later press has begun.
			buttonPressed = true;
			// Taken after the flag is set and before the thread starts. The thread compares its
			// own number against presses to tell whether a newer session has replaced it.
			final int press = ++presses;

			Thread send_clicks = new Thread(new Runnable() {

				@Override
				public void run() {
					// Timeout
					try {
						// The first second acts as the hold threshold. A tap released within 1000
						// ms clears buttonPressed, so the loop body never runs and only onClick's
						// single send happens. An interrupt ends the wait early without any other
						// effect.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}

					// Both conditions matter. For example, release and press again within the
					// first second: the old thread wakes with buttonPressed true but press no
					// longer equal to presses, so only the new thread repeats.
					while (buttonPressed && press == presses) {
						try {
							// Reads locked on each pass, so toggling the lock during a hold
							// switches the next pass between send and learn. Unlike onClick, this
							// loop never checks has_command.
							if (locked) {
								IR.send(cmd_code);
							} else {
								// send is called directly on this worker thread, while learn is
								// posted to the UI thread. While unlocked, each pass posts another
								// learn call.
								main.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										IR.learn(cmd_code);
									}
								});
							}
							// The pause between repeats. A hold of 1000 ms plus n timeouts
							// therefore produces about n+1 sends after the initial tap's send.
							Thread.sleep(AppSettings.irPressTimeout);
						} catch (InterruptedException e) {
							// The exception is only printed. The loop then re-checks its
							// conditions and carries on.
							e.printStackTrace();
						}
					}
				}
			});
			send_clicks.start();
		}
	}

	/**
	 * Lets callers step the volume programmatically, with the same animation and send-or-learn
	 * rule as tapping the volume keys.
	 */
	public void setvolume(int vol) {
		// 0 maps to volume down and 1 to volume up. Any other value does nothing, since both
		// checks fail.
		if (vol == 0) {
			voldown.startAnimation(AnimationUtils.loadAnimation(main,
					R.anim.animation));
			if (IR.has_command("receiver_voldown")) {
				IR.send("receiver_voldown");
			} else {
				IR.learn("receiver_voldown");
			}
		}
		if (vol == 1) {
			volup.startAnimation(AnimationUtils.loadAnimation(main,
					R.anim.animation));
			if (IR.has_command("receiver_volup")) {
				IR.send("receiver_volup");
			} else {
				IR.learn("receiver_volup");
			}
		}
	}

}
