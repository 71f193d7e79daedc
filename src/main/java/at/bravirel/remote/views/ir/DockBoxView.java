/*
 * Builds an infrared remote panel for a dock box. It inflates a layout and wires its buttons to
 * command names prefixed dockbox_. A tap sends the stored IR code through the IrHandler, or starts
 * learning one if none is stored. A lock toggle, saved in settings under the panel's title,
 * decides what long presses and held-down repeats do: when locked they send, when unlocked they
 * learn. Previous, next, up, down and the two volume buttons also repeat while held. Each press
 * starts a background thread, and the shared buttonPressed flag and presses counter stop it.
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

public class DockBoxView extends LinearLayout {
    TextView source;
    ImageView lock;
    TextView cd_box_title;
    /**
     * True means long presses and held repeats send the stored code, and false means they learn
     * one; taps ignore it and only check whether a code exists.
     */
    boolean locked = false;
    /**
     * Used as the settings key when the lock state is read at startup and written on toggle, so a
     * different value makes the panel keep its lock state under a different key.
     */
    String title = "Dock Box S";
    ImageView previous;
    ImageView playpause;
    ImageView next;
    TextView menu;
    TextView mute;
    ImageView repeat;
    ImageView up;
    TextView ok;
    ImageView enter;
    ImageView down;
    ImageView shuffle;
    ImageView dockboxonoff;
    ImageView volup;
    ImageView voldown;

    /**
     * Written by the UI thread on press and on release; the repeat loop in pressAction runs for
     * as long as this stays true and no newer press has started.
     */
    volatile boolean buttonPressed = false;
    /**
     * Bumped once per press that starts a repeat thread; each thread keeps the value it got and
     * stops looping as soon as a newer press has changed it.
     */
    volatile int presses = 0;

    /**
     * Looks up, sends and learns commands by name; every button below passes a fixed dockbox_
     * name.
     */
    IrHandler IR;
    BoxControl con;

    /**
     * Sets the field and the icon only; unlike the lock button's click handler, it does not write
     * the state back to settings.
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
     * The BoxControl is handed to LinearLayout as its Context, so it must be one; IR and con are
     * assigned before init because init reads con at once and every listener it installs calls IR.
     */
    public DockBoxView(BoxControl con, IrHandler IR) {
        super(con);
        this.IR = IR;
        this.con = con;

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // Both fonts come from the app's assets; only the title and the menu label receive them,
        // at the end of init.
        Typeface Replica = Typeface.createFromAsset(con.getAssets(),
                "fonts/ReplicaProRegular.otf");

        Typeface ReplicaBold = Typeface.createFromAsset(con.getAssets(),
                "fonts/ReplicaProBold.otf");

        LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view, which is why the
        // findViewById calls below can find them; they must come after this call.
        li.inflate(R.layout.remote_dockbox, this, true);

        lock = (ImageView) findViewById(R.id.lock);
        // Tapping the padlock flips the state, swaps the icon and saves the result immediately, so
        // the choice survives recreation of the view.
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
                // Saves through the adapter's settings object, while the startup read below goes
                // through con.MySettings; both use title as the key.
                con.viewFlowAdapter.settings.remotes.setLocked(title, locked);
            }
        });
        // Restores the saved lock state when the view is built, before any button can be pressed.
        locked = con.MySettings.isRemoteLocked(title);
        if (locked) {
            lock.setImageResource(R.drawable.lock_locked);
        } else {
            lock.setImageResource(R.drawable.lock_opend);
        }

        cd_box_title = (TextView) findViewById(R.id.cd_box_title);

        previous = (ImageView) findViewById(R.id.prev);
        previous.setOnClickListener(new View.OnClickListener() {
            // Each tap plays the shared press animation, then sends the code if the handler
            // already knows it and otherwise starts learning it; every button below repeats this
            // pattern with its own name.
            public void onClick(View v){
                previous.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_prev";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        previous.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Only starts the delayed repeat; because pressAction waits one second before its
                // first send, a quick tap is handled by the click listener alone.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_prev");
                }
                // Any of these ends the hold; the flag is shared by all repeating buttons, so
                // releasing any one of them stops whichever repeat is running.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                // Returning false leaves the view's normal handling in place, so the click
                // listener still fires on release and sends once in addition to any repeats
                // already sent.
                return false;
            }
        });

        playpause = (ImageView) findViewById(R.id.playpause);
        playpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                playpause.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_playpause";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        playpause.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_playpause";
                // Unlike a tap, a long press does not check whether a code is stored: the lock
                // alone picks between sending and learning.
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                // Returning true keeps the normal click from also running on release, so a long
                // press sends or learns once.
                return true;
            }
        });

        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                next.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_next";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        next.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_next");
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                return false;
            }
        });


        // A text label acting as a button; it uses the same tap and long-press rules as the image
        // buttons.
        menu = (TextView) findViewById(R.id.menu);

        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                menu.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_menu";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        menu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_menu";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });

        mute = (TextView) findViewById(R.id.mute);
        mute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                mute.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_mute";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        mute.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_mute";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });

        repeat = (ImageView) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                repeat.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_repeat";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        repeat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_repeat";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });

        up = (ImageView) findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                up.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_up";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        // Up and down repeat while held, exactly like previous and next.
        up.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_up");
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                return false;
            }
        });

        enter = (ImageView) findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                enter.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_enter";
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
                String cmd_code = "dockbox_enter";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });

        down = (ImageView) findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                down.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_down";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        down.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_down");
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                return false;
            }
        });

        shuffle = (ImageView) findViewById(R.id.shuffle);
        shuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                shuffle.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_shuffle";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        shuffle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_shuffle";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });


        // Power toggle; it has a long press but no hold repeat.
        dockboxonoff = (ImageView) findViewById(R.id.onoff_button_dcbox);
        dockboxonoff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                dockboxonoff.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_onoff";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });
        dockboxonoff.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String cmd_code = "dockbox_onoff";
                if (locked) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
                return true;
            }
        });

        volup = (ImageView) findViewById(R.id.volup);
        volup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_volup";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        // Volume buttons repeat while held, so holding one steps the volume every irPressTimeout
        // after the first second.
        volup.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_volup");
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                return false;
            }
        });

        voldown = (ImageView) findViewById(R.id.voldown);
        voldown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
                String cmd_code = "dockbox_voldown";
                if (IR.has_command(cmd_code)) {
                    IR.send(cmd_code);
                } else {
                    IR.learn(cmd_code);
                }
            }
        });

        voldown.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//start repeating while held
                    pressAction("dockbox_voldown");
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPressed = false;
                }
                return false;
            }
        });

        // Fonts are applied last, once the views they style have been found.
        cd_box_title.setTypeface(ReplicaBold);
        menu.setTypeface(Replica);
    }

    /**
     * Starts at most one repeat thread per hold and returns at once. Tracing one hold:
     * buttonPressed becomes true, presses goes 0 to 1 and the thread keeps press = 1, sleeps one
     * second and then sends or learns every irPressTimeout until release clears the flag. Released
     * after 400 ms, the flag is already false when the sleep ends, so nothing repeats.
     */
    public void pressAction(final String cmd_code) {
        // While a hold is active, further ACTION_DOWN events, such as a second finger on another
        // button, do not start another thread.
        if (!buttonPressed) {
            buttonPressed = true;
            // Captured per thread: if the user releases and presses again within the first second,
            // presses becomes 2 and the first thread sees 1 != 2 and exits, leaving only the newer
            // thread to repeat.
            final int press = ++presses;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An interrupt only cuts this wait short and is ignored, so the loop below
                    // still runs if the button is still held.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // Both conditions are checked again after every sleep, so a release or a newer
                    // press ends the loop within one irPressTimeout.
                    while (buttonPressed && press == presses) {
                        try {
                            // The lock is read on every pass, so toggling it during a hold
                            // switches between sending and learning from the next repeat on.
                            if (locked) {
                                IR.send(cmd_code);
                            } else {
                                // Learning is posted to the UI thread, while sending is called
                                // directly from this background thread.
                                con.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        IR.learn(cmd_code);
                                    }
                                });
                            }
                            // Sets the gap between repeats; the first repeat always comes after
                            // the fixed one-second delay above.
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
     * Triggers a volume step as if the matching button were tapped, animation included.
     */
    public void setvolume(int vol){
        // 0 means one step down and 1 means one step up; any other value does nothing.
        if (vol==0) {
            voldown.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            if (IR.has_command("dockbox_voldown")) {
                IR.send("dockbox_voldown");
            } else {
                IR.learn("dockbox_voldown");
            }
        }
        if (vol==1){
            volup.startAnimation(AnimationUtils.loadAnimation(con, R.anim.animation));
            if (IR.has_command("dockbox_volup")) {
                IR.send("dockbox_volup");
            } else {
                IR.learn("dockbox_volup");
            }
        }
    }
}
