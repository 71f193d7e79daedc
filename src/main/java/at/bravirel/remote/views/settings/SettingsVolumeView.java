/*
 * Lets the user choose how volume is controlled (remote, ds or no) plus a slider option, shown as
 * image checkboxes. setSettings must be called after XML inflation; it stores the BoxControl and
 * parent SettingsView and then builds the panel, which needs main for typefaces and stored
 * settings. Each choice updates the checkbox images and calls the matching BoxControl method. The
 * slider flag lives in the slider string field, is pushed to both upnp_control and controlNetAPI,
 * and is saved under "volume_slider". Info buttons expand or collapse text panels with a height
 * animation built by expand.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;

import java.lang.reflect.Method;

public class SettingsVolumeView extends LinearLayout {

	private BoxControl main;
	private SettingsView settings;
	private LinearLayout BackButton;
	private TextView titleText;
	private ImageView remote_checkbox;
	private ImageView ds_checkbox;
	private ImageView no_checkbox;
	private ImageView slider_checkbox;
	private ImageView remote_info;
	private ImageView ds_info;
	private ImageView no_info;
	private TextView remote_title;
	private TextView ds_title;
	private TextView no_title;
	private TextView slider_title;
	private TextView remote_text;
	private TextView ds_text;
	private TextView no_text;
	private LinearLayout remote_layout;
	private LinearLayout ds_layout;
	private LinearLayout no_layout;
	private RelativeLayout slider_layout;


	private static final String TAG = SettingsVolumeView.class.getSimpleName();

	/**
	 * Duration in milliseconds of each expand or collapse animation.
	 */
	private static int SPEED_ANIMATION_TRANSITION = 250;
	
	/**
	 * Holds the flag as text, "true" or otherwise, matching the value stored under
	 * "volume_slider"; init replaces it with the stored value.
	 */
	private String slider="false";

	/**
	 * The XML constructor does no setup; the view stays empty until setSettings is called.
	 */
	public SettingsVolumeView(Context con, AttributeSet attr) {
		super(con, attr);
	}

	/**
	 * Each call runs init, which inflates settings_volume into this view again, so it is meant to
	 * be called once.
	 */
	public void setSettings(SettingsView con,BoxControl handler) {
		main=handler;
		settings = con;
		init();
	}

	private void init() {
		this.setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_volume, this,true);

		remote_title=(TextView)findViewById(R.id.remoteboxtitle);
		ds_title=(TextView)findViewById(R.id.dstitle);
		no_title=(TextView)findViewById(R.id.notitle);
		slider_title=(TextView)findViewById(R.id.slidertitle);
		
		slider_checkbox=(ImageView)findViewById(R.id.slider_checkbox);
		slider_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSlider();
			}
		});
		slider_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSlider();
			}
		});
		
		remote_checkbox=(ImageView)findViewById(R.id.remote_checkbox);
		// Remote starts checked as the default mode; the stored volume setting read at the end of
		// init may uncheck it.
		remote_checkbox.setImageResource(R.drawable.checkbox_checked);
		remote_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setRemote();
				}
		});
		remote_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setRemote();
			}
		});


		ds_checkbox=(ImageView)findViewById(R.id.ds_checkbox);
		ds_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setStreamBox();
			}
		});
		ds_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setStreamBox();
			}
		});
		
		no_checkbox=(ImageView)findViewById(R.id.no_checkbox);
		no_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The "no" mode is handled inline, with the same steps repeated in the title
				// listener; it hides the slider row, since that row is shown only in ds mode.
				remote_checkbox.setImageResource(R.drawable.checkbox_unchecked);
				ds_checkbox.setImageResource(R.drawable.checkbox_unchecked);
				no_checkbox.setImageResource(R.drawable.checkbox_checked);
				main.setVolumeNo();
				slider_layout.setVisibility(View.GONE);
			}
		});
		no_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				remote_checkbox.setImageResource(R.drawable.checkbox_unchecked);
				ds_checkbox.setImageResource(R.drawable.checkbox_unchecked);
				no_checkbox.setImageResource(R.drawable.checkbox_checked);
				main.setVolumeNo();
				slider_layout.setVisibility(View.GONE);
			}
		});

		remote_info=(ImageView)findViewById(R.id.remote_info);
		remote_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // GONE is the state a collapsed info panel ends in. These listeners use
				 // layouts that are assigned further down, which works because no click can arrive
				 // before init returns.
				 if(remote_layout.getVisibility() ==View.GONE){
				        Animation a = expand(remote_layout,true);
				        remote_layout.startAnimation(a);
				        remote_info.setImageResource(R.drawable.info_selected);
				    }
				    else{
				        Animation a = expand(remote_layout,false);
				        remote_layout.startAnimation(a);
				        remote_info.setImageResource(R.drawable.info);
				    }
			}
		});
		
		ds_info=(ImageView)findViewById(R.id.ds_info);
		ds_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if(ds_layout.getVisibility() ==View.GONE){
				        Animation a = expand(ds_layout,true);
				        ds_layout.startAnimation(a);
				        ds_info.setImageResource(R.drawable.info_selected);
				    }
				    else{
				        Animation a = expand(ds_layout,false);
				        ds_layout.startAnimation(a);
				        ds_info.setImageResource(R.drawable.info);
				    }
			}
		});
		
		no_info=(ImageView)findViewById(R.id.no_info);
		no_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if(no_layout.getVisibility() ==View.GONE){
				        Animation a = expand(no_layout,true);
				        no_layout.startAnimation(a);
				        no_info.setImageResource(R.drawable.info_selected);
				    }
				    else{
				        Animation a = expand(no_layout,false);
				        no_layout.startAnimation(a);
				        no_info.setImageResource(R.drawable.info);
				    }
			}
		});
		
		remote_layout=(LinearLayout)findViewById(R.id.remote_info_content_layout);
		ds_layout    =(LinearLayout)findViewById(R.id.ds_info_content_layout);
		no_layout=(LinearLayout)findViewById(R.id.no_info_content_layout);
		slider_layout=(RelativeLayout)findViewById(R.id.slider_layout);
		
		remote_text =(TextView)findViewById(R.id.remotetext);
		ds_text =(TextView)findViewById(R.id.dstext);
		no_text=(TextView)findViewById(R.id.notext);
		
		// Typefaces come from main, which is only set once setSettings has run.
		remote_title.setTypeface(main.Replica);
		ds_title.setTypeface(main.Replica);
		slider_title.setTypeface(main.Replica);
		no_title.setTypeface(main.Replica);
		
		remote_text.setTypeface(main.Replica);
		ds_text.setTypeface(main.Replica);
		no_text.setTypeface(main.Replica);
		
		titleText = (TextView) findViewById(R.id.volume_title);
	    titleText.setTypeface(main.ReplicaBold);
		
		BackButton = (LinearLayout) findViewById(R.id.back_arrow);
		BackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
	    		// Delegates to the parent so this arrow behaves like back: the menu returns and
	    		// all panels hide.
	    		settings.onBackPressed();
			}
		});

		
		// Restores the saved mode, changing images only: "remote" keeps remote checked; "ds"
		// checks ds, unchecks remote and shows the slider row; "no" checks no and unchecks remote.
		// Null, empty or any other value leaves the default remote checkmark.
		String volume=this.main.MySettings.getCommand("volume");
		if(volume!=null&&volume.length()>0){
			if(volume.equals("remote")) remote_checkbox.setImageResource(R.drawable.checkbox_checked);
			if(volume.equals("ds")) {ds_checkbox.setImageResource(R.drawable.checkbox_checked);remote_checkbox.setImageResource(R.drawable.checkbox_unchecked);slider_layout.setVisibility(View.VISIBLE);}
			if(volume.equals("no")) {no_checkbox.setImageResource(R.drawable.checkbox_checked);remote_checkbox.setImageResource(R.drawable.checkbox_unchecked);}
		}
		
		// A missing or empty stored value resets slider to "false" so the equals calls in
		// setStreamBox and setSlider never see null; any value other than "true" shows unchecked.
		slider=this.main.MySettings.getCommand("volume_slider");
		if(slider!=null&&slider.length()>0){
			if(slider.equals("true")) slider_checkbox.setImageResource(R.drawable.checkbox_checked);
			else slider_checkbox.setImageResource(R.drawable.checkbox_unchecked);
		}
		else {slider="false";slider_checkbox.setImageResource(R.drawable.checkbox_unchecked);}

	}

	
	/**
	 * Makes remote the only checked mode, tells BoxControl, and hides the slider row.
	 */
	public void setRemote() {
		remote_checkbox.setImageResource(R.drawable.checkbox_checked);
		ds_checkbox.setImageResource(R.drawable.checkbox_unchecked);
		no_checkbox.setImageResource(R.drawable.checkbox_unchecked);
		main.setVolumeRemote();
		slider_layout.setVisibility(View.GONE);
	}
	
	public void setStreamBox() {
		remote_checkbox.setImageResource(R.drawable.checkbox_unchecked);
		ds_checkbox.setImageResource(R.drawable.checkbox_checked);
		no_checkbox.setImageResource(R.drawable.checkbox_unchecked);
		main.setVolumeDS();
		slider_layout.setVisibility(View.VISIBLE);
		// Reapplies the current slider flag to both control views whenever ds mode is chosen; for
		// example, with slider "true" both get volume_slider(true).
		if(slider.equals("true")) {
			main.viewFlowAdapter.mainMenu.upnp_control.volume_slider(true);
			main.viewFlowAdapter.mainMenu.controlNetAPI.volume_slider(true);
		}
		else {
			main.viewFlowAdapter.mainMenu.upnp_control.volume_slider(false);
			main.viewFlowAdapter.mainMenu.controlNetAPI.volume_slider(false);
		}
	}
	
	/**
	 * Flips the flag, so "true" becomes "false" and any other value becomes "true"; it then
	 * updates the image and both control views and saves the new value under "volume_slider".
	 */
	public void setSlider() {
		if(slider.equals("true")){
			slider_checkbox.setImageResource(R.drawable.checkbox_unchecked);
			slider="false";
			main.viewFlowAdapter.mainMenu.upnp_control.volume_slider(false);
			main.viewFlowAdapter.mainMenu.controlNetAPI.volume_slider(false);
		}
		else {
			slider_checkbox.setImageResource(R.drawable.checkbox_checked);
			slider="true";
			main.viewFlowAdapter.mainMenu.upnp_control.volume_slider(true);
			main.viewFlowAdapter.mainMenu.controlNetAPI.volume_slider(true);
		}
		main.MySettings.setCommand("volume_slider", slider);
	}
	
	public void setNone() {
		
	}

	/**
	 * Builds but does not start an animation: with expand true it grows v from zero to its full
	 * content height, otherwise it shrinks v from that height to zero and then sets it GONE. In
	 * both cases the view is made VISIBLE before the animation begins.
	 */
	public static Animation expand(final View v, final boolean expand){
		try{
            // measure the view's full content height before animating
            Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            // Width is capped at the parent's measured width and height is unbounded, giving the
            // full wrapped content height. getDeclaredMethod looks only at the runtime class
            // itself, so this works only if that exact class declares onMeasure.
            m.invoke(
                v, 
                MeasureSpec.makeMeasureSpec(
                    ((View)v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        }
        catch(Exception e){
        	// If the reflective call fails, the trace is printed and the height below is whatever
        	// getMeasuredHeight last held.
        	e.printStackTrace();
        }
        final int initialHeight = v.getMeasuredHeight();
        
        if(expand)
        {
            // Height is set to zero before the view becomes visible, so it does not appear at full
            // size for a frame.
            v.getLayoutParams().height = 0;
        }
        else
        {
            v.getLayoutParams().height = initialHeight;
        }
        
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height scales linearly with interpolatedTime; for example, with initialHeight
                // 200 at time 0.25, expanding gives 50 and collapsing gives 150.
                v.getLayoutParams().height = expand ? (int)(initialHeight * interpolatedTime) : (int)(initialHeight * (1 - interpolatedTime));
                v.requestLayout();
                // Only the final frame of a collapse hides the view, so afterwards the info
                // listeners' GONE check sees the panel as collapsed.
                if(interpolatedTime == 1 && !expand)
                {
                    v.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Reports that bounds change, because the animation resizes the view through its
                // layout params rather than through a transform.
                return true;
            }
        };
        a.setDuration(SPEED_ANIMATION_TRANSITION); 
        return a;    
    }
	
}
