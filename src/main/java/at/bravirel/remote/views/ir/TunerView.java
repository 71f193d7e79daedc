/*
 * Builds the tuner remote-control panel. It inflates the remote_tuner layout into this vertical
 * LinearLayout, looks up each button and attaches listeners that turn taps into named infrared
 * commands such as "tuner_1" or "tuner_volup". A tap sends a command through IrHandler when one is
 * already stored, and otherwise starts learning it. Long presses on the preset, OK and power
 * buttons send or learn depending on the shared locked flag. Holding the arrow and volume buttons
 * hands off to pressAction, whose background thread repeats the command while buttonPressed stays
 * true.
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

public class TunerView extends LinearLayout {

	/**
	 * Text buttons found by id in init; the eight preset fields Pone to Peight carry the commands
	 * tuner_1 to tuner_8.
	 */
	TextView cd_box_title, Ok, Pone, Ptwo, Pthree, Pfour, Pfive, Psix, Pseven,
			Peight, source, ok;
	ImageView lock, left, right, up, down, tuneronoff, volup, voldown;
	/**
	 * Key under which this panel's lock state is read in init and written by the lock button, so
	 * changing it detaches the panel from any previously saved state.
	 */
	String title = "Tuner";
	/**
	 * Chooses what long presses and held buttons do: true sends the stored command, false learns
	 * it. It is read from settings at the end of init and updated by the lock button and by
	 * setlocked.
	 */
	boolean locked = false;

	/**
	 * Updates the flag and the lock icon only; unlike the lock button's listener, it does not
	 * write the state to settings.
	 */
	public void setlocked(boolean locked2) {
		locked = locked2;
		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}
	}

	/**
	 * Shared between the UI thread, where the touch listeners set and clear it, and the repeat
	 * thread that polls it; volatile so the loop in pressAction sees a release.
	 */
	volatile boolean buttonPressed = false;
	/**
	 * Counts hold gestures; each repeat thread records the value it started with and stops once a
	 * newer press has incremented it.
	 */
	volatile int presses = 0;

	/**
	 * Stores, checks, sends and learns commands by their string names.
	 */
	IrHandler IR;
	BoxControl con;

	/**
	 * The BoxControl serves as the view's Context and as the source of assets, settings and the UI
	 * thread used by the repeat worker. init must run after IR and con are set, because it reads
	 * assets and settings through con.
	 */
	public TunerView(BoxControl con, IrHandler IR) {
		super(con);
		this.IR = IR;
		this.con = con;
		init();
	}

	private void init() {

		setOrientation(LinearLayout.VERTICAL);

		// Both typefaces are loaded from the app's assets once per view and applied to the title
		// and preset labels near the end of init.
		Typeface Replica = Typeface.createFromAsset(con.getAssets(),
				"fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(),
				"fonts/ReplicaProBold.otf");

		LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with true as the third argument makes the layout's views children of this
		// panel, which is why findViewById on this finds them below.
		infalter.inflate(R.layout.remote_tuner, this, true);

		lock = (ImageView) findViewById(R.id.lock);
		// Toggles locked and swaps the icon, then persists the new value under title so the choice
		// survives recreating the view.
		lock.setOnClickListener(new OnClickListener() {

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

		cd_box_title = (TextView) findViewById(R.id.cd_box_title);
		left = (ImageView) findViewById(R.id.left);
		// Tap handler used in the same shape by every button: play the press animation, then send
		// the command if IrHandler already has it, or start learning it if not. Only the command
		// string differs between buttons.
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				left.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_left";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		// Touch listener that drives hold-to-repeat; it runs alongside the click listener rather
		// than replacing it.
		left.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_left");

				// Any of these actions ends the hold; clearing buttonPressed makes the repeat loop
				// in pressAction exit at its next check.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				// Returning false leaves the event unconsumed, so the click listener still fires
				// on release and a short tap sends the command once. Example: a 200 ms tap
				// triggers pressAction, but the release clears buttonPressed before the worker's
				// 1000 ms wait ends, so only the click sends.
				return false;
			}
		});

		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				right.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_right";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		right.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_right");

				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				return false;
			}
		});

		Pone = (TextView) findViewById(R.id.buttonP1);
		Pone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Pone.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_1";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Pone.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_1";
				// Unlike the tap, the long press ignores whether a command is stored: locked
				// sends, while unlocked always learns again, which is how a stored code gets
				// replaced.
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				// Returning true means the long press is consumed, so Android does not also run
				// the click listener when the finger lifts.
				return true;
			}
		});

		Ptwo = (TextView) findViewById(R.id.buttonP2);
		Ptwo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Ptwo.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_2";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Ptwo.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_2";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Pthree = (TextView) findViewById(R.id.buttonP3);
		Pthree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Pthree.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_3";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Pthree.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_3";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Pfour = (TextView) findViewById(R.id.buttonP4);
		Pfour.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Pfour.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_4";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Pfour.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_4";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Pfive = (TextView) findViewById(R.id.buttonP5);
		Pfive.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Pfive.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_5";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Pfive.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_5";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Psix = (TextView) findViewById(R.id.buttonP6);
		Psix.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Psix.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));

				String cmd_code = "tuner_6";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Psix.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_6";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Pseven = (TextView) findViewById(R.id.buttonP7);
		Pseven.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Pseven.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));

				String cmd_code = "tuner_7";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Pseven.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_7";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Peight = (TextView) findViewById(R.id.buttonP8);
		Peight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Peight.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));

				String cmd_code = "tuner_8";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Peight.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_8";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		Ok = (TextView) findViewById(R.id.buttonOK);
		Ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Ok.startAnimation(AnimationUtils.loadAnimation(con,
						R.anim.animation));
				String cmd_code = "tuner_Ok";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		Ok.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_Ok";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		// The arrows, like the volume buttons, have a touch listener for hold-to-repeat but no
		// long-press listener. Their learning happens only through a tap when no code is stored,
		// or through a hold while unlocked.
		up = (ImageView) findViewById(R.id.buttonUp);
		up.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				up.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_up";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		up.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_up");
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				return false;
			}
		});

		down = (ImageView) findViewById(R.id.buttonDown);
		down.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				down.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_down";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		down.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_down");
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				return false;
			}
		});

		// The power button behaves like the presets: a tap sends or learns, a long press follows
		// the lock, and there is no hold-to-repeat.
		tuneronoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
		tuneronoff.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tuneronoff.startAnimation(AnimationUtils
						.loadAnimation(con,R.anim.animation));
				String cmd_code = "tuner_onoff";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});

		tuneronoff.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				String cmd_code = "tuner_onoff";
				if (locked) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
				return true;
			}
		});

		volup = (ImageView) findViewById(R.id.volup);
		volup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				volup.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_volup";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		volup.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_volup");
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				return false;
			}
		});

		voldown = (ImageView) findViewById(R.id.voldown);
		voldown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				voldown.startAnimation(AnimationUtils
						.loadAnimation(con, R.anim.animation));

				String cmd_code = "tuner_voldown";
				if (IR.has_command(cmd_code)) {
					IR.send(cmd_code);
				} else
					IR.learn(cmd_code);
			}
		});
		voldown.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					pressAction("tuner_voldown");
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_HOVER_EXIT
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					buttonPressed = false;
				return false;
			}
		});

		// Typefaces are applied only to the title and the eight presets; the other views keep the
		// layout's fonts.
		cd_box_title.setTypeface(ReplicaBold);
		Pone.setTypeface(Replica);
		Ptwo.setTypeface(Replica);
		Pthree.setTypeface(Replica);
		Pfour.setTypeface(Replica);
		Pfive.setTypeface(Replica);
		Psix.setTypeface(Replica);
		Pseven.setTypeface(Replica);
		Peight.setTypeface(Replica);

		// Restores the saved lock state. This runs after the listeners are attached, but they read
		// locked only when invoked, so they see this value.
		locked = con.MySettings.isRemoteLocked(title);

		if (locked) {
			lock.setImageResource(R.drawable.lock_locked);
		} else {
			lock.setImageResource(R.drawable.lock_opend);
		}

	}

	public void pressAction(final String cmd_code) {
		// The guard blocks a second worker while the button is held; buttonPressed is set here,
		// before the worker starts, so a release that comes first is not overwritten.
		if (!buttonPressed) {
			buttonPressed = true;
			// Example: the first hold gets press 1. If the finger lifts and presses again within
			// the one-second wait, the second ACTION_DOWN finds buttonPressed false and starts a
			// worker with press 2. The first worker then exits at its check, because 1 no longer
			// equals presses.
			final int press = ++presses;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The initial delay lets a short tap be handled by the click listener
						// alone; repeating starts only if the button is still held after one
						// second.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					// Both conditions are checked before each repetition, so a release or a newer
					// press stops this worker after at most one more sleep.
					while (buttonPressed && press == presses) {
						try {
							// Sending runs on this background thread, while learning is posted to
							// the UI thread through runOnUiThread rather than run here.
							if (locked) {
								IR.send(cmd_code);
							} else {
								con.runOnUiThread(new Runnable() {
									public void run() {
										IR.learn(cmd_code);
									}
								});
							}
							// The interval between repeats comes from AppSettings.irPressTimeout.
							// An interrupt only cuts one sleep short, and the loop then checks its
							// conditions again.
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
	 * Maps a volume step to a one-shot command: 0 fires tuner_voldown and 1 fires tuner_volup,
	 * with the same animation and send-or-learn rule as a tap. Any other value does nothing.
	 */
	public void setvolume(int vol) {
		if (vol == 0) {
			voldown.startAnimation(AnimationUtils
					.loadAnimation(con, R.anim.animation));
			if (IR.has_command("tuner_voldown")) {
				IR.send("tuner_voldown");
			} else
				IR.learn("tuner_voldown");
		}
		if (vol == 1) {
			volup.startAnimation(AnimationUtils
					.loadAnimation(con, R.anim.animation));
			if (IR.has_command("tuner_volup")) {
				IR.send("tuner_volup");
			} else
				IR.learn("tuner_volup");
		}
	}
}
