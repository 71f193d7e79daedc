/*
 * Builds one setup page inside a ViewFlow where the user ticks streaming, an infrared remote box
 * or a Bluetooth remote box, and stores these choices in the host activity's MySettings. The three
 * click handlers flip the shared stream and remote flags and checkbox images, and the remote and
 * Bluetooth options also write their settings and status text right away. The next button reads
 * both flags, writes the streaming setting and chooses which page the ViewFlow moves to. Each info
 * icon opens or closes a hidden description panel with the animation returned by the static expand
 * method.
 */
package at.bravirel.remote.setup.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.adapter.SetupViewFlowAdapter;

import java.lang.reflect.Method;
import java.util.Set;

import org.taptwo.android.widget.ViewFlow;

/**
 * 
 * the Use View
 * 
 * in this view the user chooses between weather he want to 
 * use the app for local retrieving of media files and remote 
 * capabilities
 * 
 *
 */
public class Devices_View extends LinearLayout {
	/**
	 * Length in milliseconds of every Animation that expand returns.
	 */
	private static int SPEED_ANIMATION_TRANSITION = 250;

	/**
	 * Host activity, which supplies assets and the dialog context and whose MySettings receives
	 * every choice made on this page.
	 */
	private SetupActivity main;
	private InformationDialog inf;
	
	/**
	 * Pager holding this page; the next button moves it, and its adapter is cast to
	 * SetupViewFlowAdapter to receive the remote status text.
	 */
	private ViewFlow viewFlow;
	
	private TextView title1;
	private TextView title2;
	private TextView text;

	/**
	 * The maiads fields are bound to the dsbtremote ids of the layout, so they belong to the
	 * Bluetooth remote box option.
	 */
	private TextView maiadstitle;
	private TextView maiadstext;
	private TextView remoteboxtitle;
	private TextView remoteboxtext;
	private TextView streamboxtitle;
	private TextView streamboxtext;
	
	/**
	 * Info icons, each paired with the panel of the same prefix that it opens and closes.
	 */
	private ImageView stream_info,remote_info,dsbtremote_info;

	private LinearLayout stream_info_layout,remote_info_layout,dsbtremote_info_layout;
	
	private ImageView stream_checkbox,remote_checkbox,maiads_checkbox;
	
	/**
	 * Ticked state of the streaming option, flipped only by streamClick and read by the next
	 * button.
	 */
	private boolean stream = false;
	/**
	 * Shared by remoteClick and maiadsClick, so ticking either option turns it on; the next button
	 * reads it to pick the following page.
	 */
	private boolean remote = false;
	
	private Button next_button;

	/**
	 * constructor for Use_View. iterates through the views layout
	 * @param context
	 */
	public Devices_View(SetupActivity context, ViewFlow view) {
		super(context);
		
		this.main = context;
		
		this.viewFlow = view;

		init(); 
	} 
	
	/**
	 * iterates through the Use views layout and sets its components up
	 */
	private void init() { 
		setOrientation(LinearLayout.VERTICAL); 
		 
		// copy the generated xml into this object
		// true means that the inflated xml is attached to the calling object (Use_View)
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the layout is attached to this object, the findViewById calls below search the
		// inflated children.
		inflater.inflate(R.layout.setup_use, this, true); 
		
		// assigning gui-components
		maiadstitle = (TextView) findViewById(R.id.dsbtremoteboxtitle);
		maiadstext = (TextView) findViewById(R.id.dsbtremoteboxtext);
		
		remoteboxtitle = (TextView) findViewById(R.id.remoteboxtitle);
		remoteboxtext = (TextView) findViewById(R.id.remoteboxtext);
		
		streamboxtitle = (TextView) findViewById(R.id.streamboxtitle);
		streamboxtext = (TextView) findViewById(R.id.streamboxtext);
		
    	stream_checkbox = (ImageView) findViewById(R.id.stream_checkbox);
    	// Tapping the checkbox image or its title both call streamClick, so either one toggles the
    	// option.
    	stream_checkbox.setOnClickListener(new OnClickListener() {

			@Override
		    public void onClick(View v) {
				streamClick();
			}
    	});
    	
		streamboxtitle.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				streamClick();
			}
		});
    	
    	remote_checkbox = (ImageView) findViewById(R.id.remote_checkbox);
    	remote_checkbox.setOnClickListener(new OnClickListener() {

			@Override
		    public void onClick(View v) {
				remoteClick();
			}
    	});
		remoteboxtitle.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			remoteClick();
    		}
    	});
    	
    	maiads_checkbox = (ImageView) findViewById(R.id.dsbtremote_checkbox);
    	maiads_checkbox.setOnClickListener(new OnClickListener() {

			@Override
		    public void onClick(View v) {
				maiadsClick();
			}
    	});
		maiadstitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maiadsClick();
			}
		});

		stream_info_layout = (LinearLayout) findViewById(R.id.stream_info_content_layout);
		stream_info = (ImageView) findViewById(R.id.stream_info);
		stream_info.setOnClickListener(new OnClickListener() {
			@Override 
			
			public void onClick(View v) {
				// GONE means the panel is closed: it is expanded and the icon shows the selected
				// image. Otherwise it collapses, and expand sets it back to GONE on the last
				// frame.
				if (stream_info_layout.getVisibility() == View.GONE) { 
					 Animation anim1 = expand(stream_info_layout, true);
					 stream_info_layout.startAnimation(anim1);
						stream_info.setImageResource(R.drawable.info_selected);
	
				} else { 
					 Animation anim1 = expand(stream_info_layout, false);
					 stream_info_layout.startAnimation(anim1);
						stream_info.setImageResource(R.drawable.info);  
				}
			
			}
		});

		
		remote_info_layout = (LinearLayout) findViewById(R.id.remote_info_content_layout);
		remote_info = (ImageView) findViewById(R.id.remote_info);
		remote_info.setOnClickListener(new OnClickListener() {
			@Override 
			
			public void onClick(View v) {
				if (remote_info_layout.getVisibility() == View.GONE) { 
					 Animation anim1 = expand(remote_info_layout, true);
					 remote_info_layout.startAnimation(anim1);
						remote_info.setImageResource(R.drawable.info_selected);
	
				} else { 
					 Animation anim1 = expand(remote_info_layout, false);
					 remote_info_layout.startAnimation(anim1);
						remote_info.setImageResource(R.drawable.info);  
				}
			
			}
		});
		
		dsbtremote_info_layout = (LinearLayout) findViewById(R.id.dsbtremote_info_content_layout);
		dsbtremote_info = (ImageView) findViewById(R.id.dsbtremote_info);
		dsbtremote_info.setOnClickListener(new OnClickListener() {
			@Override 
			
			public void onClick(View v) {
				if (dsbtremote_info_layout.getVisibility() == View.GONE) { 
					 Animation anim1 = expand(dsbtremote_info_layout, true);
					 dsbtremote_info_layout.startAnimation(anim1);
					 dsbtremote_info.setImageResource(R.drawable.info_selected);
	
				} else { 
					 Animation anim1 = expand(dsbtremote_info_layout, false);
					 dsbtremote_info_layout.startAnimation(anim1);
					 dsbtremote_info.setImageResource(R.drawable.info);  
				}
			
			}
		});
    	
    	next_button = (Button) findViewById(R.id.next_button);
    	next_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				// With neither option ticked a dialog is shown and the page stays. Otherwise
				// settings are written and the pager moves: for example, stream false and remote
				// true stores Streaming: Disabled and jumps to page index 4. Any case with stream
				// ticked snaps to index 2.
				if(!remote && !stream){	    		
				    
		    		// inf dialog setup
		    		inf = new InformationDialog(main,"Hinweis");
		    		inf.show();
		    		// set the message for the dialog
		    		inf.set_message("Select at least one Option to proceed");
		    		
		    		// adding events for ok button
		    		inf.ok.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				inf.cancel();
		    			}
		    		});
		    		// Hides the dialog's settings control, so OK is the only way to close it.
		    		inf.settings.setVisibility(View.GONE);
		       	}else{
			    	if(!remote){
		        		// Written only when remote is off; when it is on, remoteClick or
		        		// maiadsClick has already stored remote as the volume mode.
		        		main.MySettings.setCommand("volume", "ds");
		        	}
				    if(stream){
			        	main.MySettings.setCommand("streaming", "Streaming: "+"Enabled");
				    }else{
				    	main.MySettings.setCommand("streaming", "Streaming: "+"Disabled");
				    }	
	        		if(!stream && remote){
	        			viewFlow.setVisibleView(4, true);
	        			
	        		}else{ 
			        	viewFlow.snapToScreen(2);
	        			
	        		}
		        }
			}
    	});
    	
    
    	// Both fonts are read from the app's assets each time init runs.
    	Typeface Replica = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProLight.otf");
    	Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),
				"fonts/ReplicaProBold.otf");
    	
    	title1 = (TextView) findViewById(R.id.title1);
    	title2 = (TextView) findViewById(R.id.title2);
    	text = (TextView) findViewById(R.id.text);
    	
    	title1.setTypeface(ReplicaBold);
    	title2.setTypeface(ReplicaBold);
    	text.setTypeface(Replica);
    	
    	remoteboxtitle.setTypeface(Replica);
    	remoteboxtext.setTypeface(Replica);
    	
    	streamboxtitle.setTypeface(Replica);
    	streamboxtext.setTypeface(Replica);
    
    	next_button.setTypeface(ReplicaBold);

    	// Turns web addresses in the two description texts into clickable links.
    	Linkify.addLinks(remoteboxtext, Linkify.WEB_URLS);
    	Linkify.addLinks(streamboxtext, Linkify.WEB_URLS);
    
		} 
    
    
    /**
     * Only toggles the image and flag; the streaming setting is written later by the next button.
     */
    public void streamClick(){
    	if(!stream){
    			stream_checkbox.setImageResource(R.drawable.checkbox_setup_checked);
    			stream = true;
    		}else{
    			stream_checkbox.setImageResource(R.drawable.checkbox_setup);
    			stream = false;
        	}
    	}
    
    /**
     * Each toggle writes three values at once: the remotebox setting, the status text shown by the
     * adapter, and the volume mode (remote when on, ds when off).
     */
    public void remoteClick(){
    	if(!remote){
			remote_checkbox.setImageResource(R.drawable.checkbox_setup_checked);
			remote = true;
			main.MySettings.setCommand("remotebox", "enabled");
			((SetupViewFlowAdapter) viewFlow.getAdapter()).setRemote("Infrared Controls: Enabled");
			main.MySettings.setCommand("volume", "remote");
		}else{
			remote_checkbox.setImageResource(R.drawable.checkbox_setup);
			remote = false;
			main.MySettings.setCommand("remotebox", "disabled");
			((SetupViewFlowAdapter) viewFlow.getAdapter()).setRemote("Infrared Controls: Disabled");
			main.MySettings.setCommand("volume", "ds");
    	}	
    }

    /**
     * When remote is off and no Bluetooth address is stored yet in IrHandler.sppaddress, paired
     * devices are searched before the option can be ticked.
     */
    public void maiadsClick(){
    	if(!remote){
    		if(IrHandler.sppaddress == ""){

    				// check if any remotebox is already paired
            		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            		Set<BluetoothDevice> paired = mBluetoothAdapter.getBondedDevices();
            	    for(BluetoothDevice dev : paired) {
            	        Log.d("BoxcotrolBT", "device:"+dev.getAddress()+"name:"+dev.getName());
            	        // The match ignores case and tests whether the name contains one of three
            	        // phrases; devices without a name are skipped. A later match overwrites an
            	        // earlier one, so the last matching paired device wins.
            	        if(dev.getName()!=null&&(dev.getName().toLowerCase().contains("maia ds")||dev.getName().toLowerCase().contains("remote box")||dev.getName().toLowerCase().contains("pre box ds2 digital"))){
		        	        	IrHandler.sppaddress = dev.getAddress();
            	        	}
            	       }
            	}            		
    		// Checked again after the search: if still no address is stored, a toast asks the user
    		// to read the info and the option stays unticked.
    		if(IrHandler.sppaddress == ""){
    			Toast.makeText(this.getContext(),"Bluetooth MaiA DS or other remote box not found."+"\r\n"+"Read info please.",Toast.LENGTH_LONG).show();
    		}else{
			maiads_checkbox.setImageResource(R.drawable.checkbox_setup_checked);
			remote = true;
			main.MySettings.setCommand("maiadsrc", "enabled");
			((SetupViewFlowAdapter) viewFlow.getAdapter()).setRemote("Infrared Controls: Enabled");
			main.MySettings.setCommand("volume", "remote");
    		}
		}else{
			// Reached when remote is on from either option; it clears the flag, writes maiadsrc
			// disabled and sets the volume mode back to ds.
			maiads_checkbox.setImageResource(R.drawable.checkbox_setup);
			remote = false;
			main.MySettings.setCommand("maiadsrc", "disabled");
			((SetupViewFlowAdapter) viewFlow.getAdapter()).setRemote("Infrared Controls: Disabled");
			main.MySettings.setCommand("volume", "ds");

    	}	
    }
    
    
    /**
     * The view's natural height is measured, and an Animation is returned that grows the height
     * from 0 to that value, or shrinks it to 0 and hides the view. The caller must start the
     * animation on the view.
     */
    public static Animation expand(final View v,boolean action) {
        // measure the view's full height, limited to the parent's width
        try {
            // getDeclaredMethod finds onMeasure only if the view's runtime class declares it
            // itself. Any failure is printed, and getMeasuredHeight then gives whatever the last
            // measure pass stored.
            Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(
                v, 
                MeasureSpec.makeMeasureSpec(
                    ((View)v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean expand = action;
        final int initialHeight = v.getMeasuredHeight();
        if(expand){
        	// Setting the starting height before making the view visible keeps the first frame
        	// from showing the panel at full size when it expands.
        	v.getLayoutParams().height = 0;
        }else{
        	v.getLayoutParams().height = initialHeight;
        }
        
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
        	
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            	
                int newHeight;
                if (expand) {
                	// Example: with initialHeight 300 px and interpolatedTime 0.25, expanding
                	// gives 75 px and collapsing gives 225 px; at 0.5 both give 150 px.
                	newHeight = (int) (initialHeight * interpolatedTime);
                } else {
                	newHeight = (int) (initialHeight * (1 - interpolatedTime));
                }
                
                v.getLayoutParams().height = newHeight;

            	// Without requestLayout the new height in the layout params would not be applied
            	// on this frame.
            	v.requestLayout();
                // The view is hidden only on the final frame of a collapse, which is the GONE
                // state the info click handlers test.
                if (interpolatedTime == 1 && !expand)
                    v.setVisibility(View.GONE);
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that the animation changes the view's layout bounds, not
                // just how it is drawn.
                return true;
            }
        };
        
        a.setDuration(SPEED_ANIMATION_TRANSITION);
        return a;
    }
}
