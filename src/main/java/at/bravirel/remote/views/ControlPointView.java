/*
 * Drives a UPnP media renderer from a now-playing screen. It inflates the controls layout, sends
 * transport and volume actions through a RendererHandler, and keeps the labels, cover art, seek
 * bar and volume slider in step with the device. setRenderer must run first: it picks the
 * AVTransport and RenderingControl services, subscribes to RenderingControl events and fetches
 * volume and mute. The first track started with setAVTransportURI then lazily subscribes to
 * AVTransport events, builds a GetPositionInfo action and starts a thread that runs it once a
 * second while playing. Cling callbacks arrive off the UI thread, so view updates are posted
 * through main.runOnUiThread, while flags such as isPLaying, eventPlaying and sendetStop are
 * shared between those threads and the click handlers. Volume keys follow the "volume" setting:
 * "remote" sends learned IR commands, "ds" uses UPnP volume and mute, and "no" hides the controls.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.LoadingDialog;
import at.bravirel.remote.tools.Utils;
import at.bravirel.remote.upnp.RendererHandler;

import java.text.DecimalFormat;
import java.util.Map;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class ControlPointView extends LinearLayout {
	private static final String TAG = ControlPointView.class.getSimpleName();
		
	/**
	 * Set by setRenderer and used to execute every subscription and the polled position action, so
	 * those need setRenderer to have run.
	 */
	private AndroidUpnpService upnpService;
	/**
	 * Created anew for each renderer in setRenderer. Most transport and volume actions go through
	 * it and are skipped while it is null.
	 */
	private RendererHandler MyRenderer;
	private LoadingDialog irD;
	private BoxControl main;
	/**
	 * Built by positionCallback and executed again on each poll tick. disable nulls it so that the
	 * next started track rebuilds it for the current AVTransport.
	 */
	private GetPositionInfo positionInfoCallback;
	/**
	 * Polling thread. setAVTransportURI only creates one when this field is null, which limits it
	 * to one per enable cycle.
	 */
	private poll_position poll;
	private TextView tracktime, title_label, interpret_label, album_label, kbps_label, KHz_label;
	private ImageView cover;
	public ImageView homeButton;
	public ImageView MediaLibraryButton;
	private LinearLayout backButton;
	public ImageView stop;
	public ImageView voldown;
	public ImageView volup;
	public ImageView mute;
	public ImageView unmute;
	public ImageView playpause;
	public ImageView prev;
	public ImageView next;
	private SeekBar volumeseek;
	private SeekBar trackseek;
	/**
	 * Two-digit zero-padded format for the seek time parts; for example, 5 becomes "05".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	public Service<?, ?> AVTransport;
	public Service<?, ?> RenderingControl;
	private RelativeLayout volumeLayout;
	private LinearLayout muteLayout;
 	public RelativeLayout volumeSeekLayout;
	private LinearLayout volumeButton;
	/**
	 * True while the user drags the volume slider, so incoming renderer volume events do not move
	 * the thumb under the finger.
	 */
	private boolean volumeSliderSet = false;
	/**
	 * Marks a stop this view sent itself, so the STOPPED event that follows is not taken as the
	 * end of playback.
	 */
	private boolean sendetStop = false;
	/**
	 * Last transport state seen on the AVTransport event subscription. It becomes true after
	 * PLAYING and false after a STOPPED that this view did not request.
	 */
	private boolean eventPlaying = false;
	private SubscriptionCallback callback;
	private SubscriptionCallback renderCallback;
	public String renderName = "";
	public boolean isPLaying = false;
	/**
	 * Loop condition of poll_position. disable and onDestroy clear it so the thread ends after its
	 * current sleep.
	 */
	private boolean active = true;
	private String PicURL;
	private String Trackname;
	private String Artist;
	private String Album;
	private String kbps;
	private String kht;
	/**
	 * URI of the track most recently sent. When a position reply reports this URI, the queued
	 * track has started; the field is then cleared so it matches only once.
	 */
	private String actualtrackuri;
	/**
	 * Cover URL last shown, so the placeholder is only swapped in when the picture actually
	 * changes.
	 */
	private String lastalbumart;
	/**
	 * Cached copy of the "volume" setting ("no", "remote" or "ds"), rewritten by the setVolume*
	 * methods.
	 */
	private String volume;
	/**
	 * Title of a track queued with pushnext. It is shown only once the renderer reports that track
	 * playing.
	 */
	private String nextTrackname;
	/**
	 * Local copy of the renderer volume, 0 to 100. volumeUp and volumeDown step it, and renderer
	 * events overwrite it.
	 */
	private int volumeValue = 0;
	public MainMenuView mainmenu;
	/**
	 * Counts position replies after a queued track starts; when it reaches 1, the following track
	 * is pushed.
	 */
	private int sleepnext = 0;
	/**
	 * Raised before a local volume step so the next RenderingControl event is ignored; each event
	 * clears it at its end.
	 */
	boolean volumeSet = false;
	 
	public ControlPointView(Context con, AttributeSet attr) {	
		super(con,attr);		
	}
		
	/**
	 * Must be called before the view is used, because init builds every view and listener and
	 * needs main for assets and settings.
	 */
	public void setControlPointView(BoxControl main, MainMenuView mainmenu) {		 	 
		 this.main = main;	
		 this.mainmenu = mainmenu;
	     init(); 
	}	
	
	private void init() {		
		setOrientation(LinearLayout.VERTICAL);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		li.inflate(R.layout.controlpoint, this, true);	
		Typeface Replica = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProRegular.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(), "fonts/ReplicaProBold.otf");		
		volumeLayout = (RelativeLayout) findViewById(R.id.volume_layout);
		muteLayout  = (LinearLayout) findViewById(R.id.mute_layout);
		cover = (ImageView) findViewById(R.id.song_cover);
		tracktime = (TextView) findViewById(R.id.tracktime);	
		
		volumeButton = (LinearLayout) findViewById(R.id.volumebutton);
		volumeseek = (SeekBar) findViewById(R.id.volume_seek);		
		volumeSeekLayout  = (RelativeLayout) findViewById(R.id.volumeseek);
		trackseek = (SeekBar) findViewById(R.id.seek);
	    // Slider changes reach the renderer only when fromUser is true. This keeps setProgress
	    // calls from setVolumeValue from echoing back as set-volume actions.
	    volumeseek.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener(){
	    	public void onStopTrackingTouch(SeekBar seekBar){	        	  
	    		volumeSliderSet = false;	    		
	          }

	          public void onStartTrackingTouch(SeekBar seekBar){ 
	          	volumeSliderSet = true;	          	
	          } 

	          public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){	   	        	  
	        	  if(fromUser && MyRenderer != null)
	        	  {
	        		  MyRenderer.setVolume(RenderingControl, progress);
	        		  volumeValue = progress;
		           }
	          }
	      });
	
		trackseek = (SeekBar) findViewById(R.id.seek);
		  trackseek.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener(){
		    	public void onStopTrackingTouch(SeekBar seekBar){	        	  
		    		
		    		 if(AVTransport!=null)
		 	         {
		 	         String time;
			         int i = seekBar.getProgress();
				     int hour = i/3600;
				     int minutes = (i- hour*3600)/60;
				     int sek = i - hour*3600-minutes*60;
			         time = df.format(hour)+":"+df.format(minutes)+":"+df.format(sek);			        
			         if(AppSettings.LOGGING)Log.d(TAG,time);			        
			         MyRenderer.setSeek(AVTransport, time);
		 	         }		    		 
		          }
		          public void onStartTrackingTouch(SeekBar seekBar){  }
		          public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){   }
		      });
		  
		// Consuming every touch keeps the bar from reacting to drags. It only shows the position
		// set by setTrackTime and setTrackMax.
		trackseek.setOnTouchListener(new View.OnTouchListener() {		        
	           @Override
	           public boolean onTouch(View v, MotionEvent event) {
	               return true; 
	           }
	       });
	  
		title_label = (TextView) findViewById(R.id.track_title_label);
		interpret_label = (TextView) findViewById(R.id.interpret_title_label);
		album_label = (TextView) findViewById(R.id.album_title_label);
		kbps_label =(TextView) findViewById(R.id.kbps_label);
		KHz_label = (TextView) findViewById(R.id.KHz_label);
		
		homeButton = (ImageView) findViewById(R.id.home_button);
	    homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {     
            	mainmenu.upnp_server.goHome();
            	mainmenu.showServerView();
            }
        });	
	    
	    MediaLibraryButton = (ImageView) findViewById(R.id.list_button);
        MediaLibraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {     
            	mainmenu.showQueue();
       }
   });	
        
        backButton = (LinearLayout) findViewById(R.id.back_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {     
            	mainmenu.showServerView();
     }
 });	
        
        stop = (ImageView) findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 		    		 
        		 // The stop action needs both a handler and an AVTransport service. sendetStop is
        		 // raised first so the STOPPED event this causes does not reset playback state.
        		 if (MyRenderer != null && AVTransport != null) {
        			 sendetStop = true;
        			 MyRenderer.setStop(AVTransport, null,null);
        		 }
        		 mainmenu.queue.showPLaying(false);
        		 mainmenu.showQueue();
        		 // With pushnext true, this only queues an empty URI as the next track and clears
        		 // the stored picture, artist, album and rate fields; it starts nothing.
        		 setAVTransportURI("", "", "", "", "", "", "", true, "",true);
                        	 
        	 }
        });
		
                
        prev = (ImageView) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 		    		    		
        		  mainmenu.playPrevious();
        	 }
        });
        
        playpause = (ImageView) findViewById(R.id.playpause);
        playpause.setOnClickListener(new View.OnClickListener() {
         	 public void onClick(View v) { 		    		    		
         		// Chooses pause or play from isPLaying. The icon changes at once and is confirmed
         		// later when the renderer event reaches setPlaying or setPaused.
         		if (MyRenderer != null && AVTransport != null) { 
         			if (isPLaying == true) {
         				MyRenderer.setPause(AVTransport); 
         				playpause.setImageResource(R.drawable.play);
         			} else {
         				MyRenderer.setPlay(AVTransport); 
         				playpause.setImageResource(R.drawable.pause);
         			}         		
             	} else {
             		Toast.makeText(main, "Please select Renderer",
							Toast.LENGTH_SHORT).show(); 
             	}
         	 }
         });
        
                
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 		    	
        		 mainmenu.playNext();
        	 }
        });
        
        mute = (ImageView) findViewById(R.id.volmute);
        mute.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 
        		 // In "remote" mode the renderer is driven by IR: a learned command is sent, and
        		 // if none exists, learning starts for it. The device gives no feedback, so the
        		 // icons and the server views' mute state are switched locally.
        		 String volume = main.MySettings.getCommand("volume");						  
				    if (volume != null && volume.length() > 0) {
				    	if ( volume.equals("remote")) {	
				    		 String cmd_code = "renderer_mute";
				    		 if(mainmenu.Ir.has_command(cmd_code)){
									mainmenu.Ir.send(cmd_code);
								} else {
									mainmenu.Ir.learn(cmd_code);
								} 
				    		 mute.setVisibility(View.GONE);
				    		 unmute.setVisibility(View.VISIBLE);
				    		 mainmenu.upnp_server.setMuted(true);
				    		 mainmenu.tidal_server.setMuted(true);				    		 
				    		 
				    	}
				    	 // In "ds" mode only the UPnP mute action is sent. The icons change when
				    	 // the RenderingControl event reaches setMute.
				    	 if ( volume.equals("ds") && MyRenderer != null) {
				    		 MyRenderer.setMute(RenderingControl, "1");	
				    		 }
				    }		    		 
        	 }
        });
        
        // A long press re-learns the IR command unless the stream remote is locked. Returning
        // false leaves the long press unconsumed, so Android still delivers the click on release.
        mute.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
        		
				boolean locked = main.MySettings.isStreamRemoteLocked();
    	    	if (!locked) {
        		String volume = main.MySettings.getCommand("volume");			    
    		    if (volume != null && volume.length() > 0) {
    		    	if ( volume.equals("remote")) {
    		   		 String cmd_code = "renderer_mute";
    		   		 mainmenu.Ir.learn(cmd_code);
    		    	}
    		   }	    		    
       		 }
    	    	return false;
        	 }
        });
        
        // Mirror of the mute handler, using the unmute command and the value "0".
        unmute = (ImageView) findViewById(R.id.volunmute);
        unmute.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 			    	
        		 String volume = main.MySettings.getCommand("volume");			    
     		    if (volume != null && volume.length() > 0) {
     		    	if ( volume.equals("remote")) {	
     		    		String cmd_code = "renderer_unmute";
     		    		if(mainmenu.Ir.has_command(cmd_code)){
								mainmenu.Ir.send(cmd_code);
							} else {
								mainmenu.Ir.learn(cmd_code);
							}  
			    		 mute.setVisibility(View.VISIBLE);
			    		 unmute.setVisibility(View.GONE);  
			    		 mainmenu.upnp_server.setMuted(false);
			    		 mainmenu.tidal_server.setMuted(false);
     		    	}
	    		 
     		    	if ( volume.equals("ds") && MyRenderer != null) {
     		    		MyRenderer.setMute(RenderingControl, "0");	
		    	}			    
     		   }
        	 }
        });
        
        // Same relearn rule as the mute long press, for the unmute command.
        unmute.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
        		
				boolean locked = main.MySettings.isStreamRemoteLocked();
    	    	if (!locked) {
        		String volume = main.MySettings.getCommand("volume");			    
    		    if (volume != null && volume.length() > 0) {
    		    	if ( volume.equals("remote")) {
    		   		 String cmd_code = "renderer_unmute";
    		   		 mainmenu.Ir.learn(cmd_code);
    		    	}
    		   }	    		    
       		 }
    	    	return false;
        	 }
        });
        
        // In "ds" mode the buttons step the volume through volumeDown rather than the slider.
        voldown = (ImageView) findViewById(R.id.voldown);
        voldown.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) { 			    	
        		 String volume = main.MySettings.getCommand("volume");			    
  		    if (volume != null && volume.length() > 0) {
  		    	if ( volume.equals("remote")) {
  		    		 String cmd_code = "renderer_voldown";
  		    		 if(mainmenu.Ir.has_command(cmd_code)){
							mainmenu.Ir.send(cmd_code);
						} else {
							mainmenu.Ir.learn(cmd_code);
						}  
  		    	}
  		    	 if ( volume.equals("ds")) {		    		
 				    	volumeDown();	
 				    	}
  		   }	    		    
    	 }
        	 
        });
        
        // Same relearn rule as the mute long press, for the volume-down command.
        voldown.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
        		
				boolean locked = main.MySettings.isStreamRemoteLocked();
    	    	if (!locked) {
        		String volume = main.MySettings.getCommand("volume");			    
    		    if (volume != null && volume.length() > 0) {
    		    	if ( volume.equals("remote")) {
    		   		 String cmd_code = "renderer_voldown";
    		   		 mainmenu.Ir.learn(cmd_code);
    		    	}
    		   }	    		    
       		 }
    	    	return false;
        	 }
        });
        
        // Mirror of the volume-down handler, using the up command and volumeUp.
        volup = (ImageView) findViewById(R.id.volup);
        volup.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {    		 
        		 String volume = main.MySettings.getCommand("volume");			    
  		    if (volume != null && volume.length() > 0) {
  		    	if ( volume.equals("remote")) {	
  		    		String cmd_code = "renderer_volup";
   		    		 if(mainmenu.Ir.has_command(cmd_code)){
  								mainmenu.Ir.send(cmd_code);
  							} else {
  								mainmenu.Ir.learn(cmd_code);
  							}      		    		
  		    		}
  		    	if ( volume.equals("ds")) {		    		
				    	volumeUp();	
				    	}
  		    	}
   	 }
        });
        
        // Same relearn rule as the mute long press, for the volume-up command.
        volup.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
        		
				boolean locked = main.MySettings.isStreamRemoteLocked();
    	    	if (!locked) {
        		String volume = main.MySettings.getCommand("volume");			    
    		    if (volume != null && volume.length() > 0) {
    		    	if ( volume.equals("remote")) {
    		   		 String cmd_code = "renderer_volup";
    		   		 mainmenu.Ir.learn(cmd_code);
    		    	}
    		   }	    		    
       		 }
    	    	return false;
        	 }
        });
        		
        
        title_label.setText("no Track selected");
        interpret_label.setText("");
        album_label.setText("");
        kbps_label.setText("");
        KHz_label.setText("");
        
        // Created once here; showLoading reuses this one dialog.
        irD = new LoadingDialog(main, "Loading...");        
        
        
        title_label.setTypeface(ReplicaBold);
        tracktime.setTypeface(Replica);
        interpret_label.setTypeface(Replica);
        album_label.setTypeface(Replica);
        kbps_label.setTypeface(Replica);
        KHz_label.setTypeface(Replica);
       
         // The mode is read once at setup. In "ds" mode, getSLiderSettings further decides between
         // the slider and the step buttons.
         volume = main.MySettings.getCommand("volume");
        if (volume != null && volume.equals("no"))
        {       	  
           setVolumeNo();    		      	    	 
        } else  if (volume != null && volume.equals("remote"))
        {    		  
      	  setVolumeRemote(); 
        }  
        
        if (volume != null && volume.equals("ds"))
        {   
        	getSLiderSettings();  	
                	  
    	   }  
	}
	
	/**
	 * Only the exact text "true" shows the slider. A missing, empty or any other value shows the
	 * step buttons.
	 */
	public void getSLiderSettings(){
		String slider = main.MySettings.getCommand("volume_slider");
		   if (slider != null && slider.length() > 0) {
			   if (slider.equals("true")) {				   
				   volume_slider(true);
			   } else {
				   volume_slider(false);
			   }
		   } else {
			   volume_slider(false);
		   }
	}
	
	/**
	 * Hides every volume control, and also the server view's mute button if that view already
	 * exists.
	 */
	public void setVolumeNo(){
		volume = "no";
		volumeLayout.setVisibility(View.GONE);
		volumeSeekLayout.setVisibility(View.GONE);
		muteLayout.setVisibility(View.GONE);
	  	volumeseek.setEnabled(false);
	  	if (mainmenu.upnp_server!=null){
    		 mainmenu.upnp_server.showMuteButton(false);
    	 }
	}
	
	/**
	 * Also asks the renderer for its mute state so the icons start out matching it.
	 */
	public void setVolumeDS(){
		volume = "ds";
		volumeLayout.setVisibility(View.VISIBLE);
		volumeSeekLayout.setVisibility(View.VISIBLE);
		muteLayout.setVisibility(View.VISIBLE);	   
		getMute();	   
	   	 if (mainmenu.upnp_server!=null){
    		 mainmenu.upnp_server.showMuteButton(true);
    	 }
	}
	
	/**
	 * IR mode has no readable level, so the slider is hidden and disabled, leaving only the step
	 * buttons and mute.
	 */
	public void setVolumeRemote(){
		volume = "remote";
		volumeLayout.setVisibility(View.VISIBLE);
	  	volumeSeekLayout.setVisibility(View.GONE);
	  	volumeButton.setVisibility(View.VISIBLE);
	  	muteLayout.setVisibility(View.VISIBLE);
	  	 if (mainmenu.upnp_server!=null){
    		 mainmenu.upnp_server.showMuteButton(true);
    	 }
	  	volumeseek.setEnabled(false);
	}
	
	/**
	 * The slider and the step buttons are exclusive; mute stays visible in both cases.
	 */
	public void volume_slider(boolean state){
		if (state == true){
			volumeSeekLayout.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.GONE);
			muteLayout.setVisibility(View.VISIBLE);
			volumeseek.setEnabled(true);
		} else {
			volumeSeekLayout.setVisibility(View.GONE);
			volumeButton.setVisibility(View.VISIBLE);
			muteLayout.setVisibility(View.VISIBLE);
		  	volumeseek.setEnabled(false);
		}
	}

	/**
	 * Clamps to 0..100: 99 steps to 100, and 100 stays 100. volumeSet is raised before sending so
	 * the event echoing this change does not overwrite volumeValue.
	 */
	public void volumeUp() {		
		if ( volumeValue > 99 ) {
			volumeValue = 100;
		} else volumeValue++;		 
		 if (MyRenderer != null) {
			 volumeSet = true;
			 MyRenderer.setVolume(RenderingControl, volumeValue);
		 }
	}
	
	/**
	 * 1 steps to 0 and 0 stays 0, with the same echo suppression as volumeUp.
	 */
	public void volumeDown() {		
		if ( volumeValue  >= 1) {
			volumeValue--;
		}	else volumeValue = 0;	
		 if (MyRenderer != null) {
			 volumeSet = true;
			 MyRenderer.setVolume(RenderingControl, volumeValue);
		 }
	}
	
	/**
	 * Needs setRenderer to have run, since MyRenderer is not checked here.
	 */
	public void Pause() {
		if(AVTransport != null)
		{
			MyRenderer.setPause(AVTransport);
		}
	}
	
	public void Play() {
		if(AVTransport != null)
		{
			MyRenderer.setPlay(AVTransport);				
		}
	}
	
	/**
	 * Posts show or cancel to the UI thread so it can be called from Cling callbacks. Nothing is
	 * posted when the dialog already has the requested state.
	 */
	public void showLoading(final boolean show) {
		if(show == true && irD.isShowing()==false){
			main.runOnUiThread(new Runnable() {
				public void run() {								
				irD.show();
			}
		});	
		 
		} 
		if(show == false && irD.isShowing())
		{
			main.runOnUiThread(new Runnable() {
				public void run() {								
				irD.cancel();
			}
		});	
			
		}
	}
	
	/**
	 * Clears the track display to its idle state on the UI thread; it is used when playback stops
	 * and when a renderer is chosen.
	 */
	public void resetControls() {
		main.runOnUiThread(new Runnable() {
			public void run() {	
				title_label.setText("");			    
				interpret_label.setText("");		    
				album_label.setText("");			   
				kbps_label.setText("");			   
				KHz_label.setText("");
				trackseek.setProgress(0);
				tracktime.setText("0:00:00 - 0:00:00");
				cover.setImageResource(R.drawable.albumart);				
			}
		});		
	}
	
	/**
	 * Starts a track now or, with pushnext, queues it as the renderer's next track. File and
	 * MetaData must be non-null. Without a handler and an AVTransport service, only a toast is
	 * shown.
	 */
	public void setAVTransportURI(String File,String PicURL, String Trackname, String Artist, String Album, String kbps, String kht, boolean humanInput, String MetaData, boolean pushnext ) {
		if(MyRenderer != null  && AVTransport!= null){			
			// Single quotes become &apos; so the metadata stays valid XML.
			String s = MetaData.replaceAll("'", "&apos;");			
			// A path under "/tracks/" with kht equal to this marker is resolved to a URL through
			// tidal_server, and "-" means none was obtained, so its settings view opens instead.
			// The URL is appended with closing res, item and DIDL-Lite tags, so MetaData must end
			// inside an open res element here.
			if (File.startsWith("/tracks/") && kht.equals("TIDAL")) {
				File = mainmenu.tidal_server.MyServer.getplayiturl(File);		
				if (File.equals("-")) {
					mainmenu.tidal_server.showTidalViewSettings();
					return;
				}
				if (pushnext == false) {
					mainmenu.tidal_server.setVisibility(View.GONE);
				}
				s = s +File+ "</res></item></DIDL-Lite>";			
			}						
			// Remembered so that a position reply can detect when the renderer reaches this URI.
			actualtrackuri = File;		
			
			// For a queued track, only its details are stored. The title goes to nextTrackname,
			// and the position callback shows it when the renderer switches over.
			if (pushnext == true) {			
				MyRenderer.setNextAVTransportURI(AVTransport, File, s);	
				this.PicURL = PicURL;	
				this.nextTrackname = Trackname;
				this.Artist = Artist; 
				this.Album = Album; 
				this.kbps = kbps; 
				this.kht = kht;
				Log.d(TAG, "push Next :"+Trackname);
			} else {							
			// Immediate play clears the queued-next state (listIndex2 becomes -1 and nextTrackname
			// becomes empty) so a stale pushed track is not promoted later.
			mainmenu.destroyNetAPI();
			mainmenu.queue.listIndex2 = -1;		
			nextTrackname = "";
			this.PicURL = PicURL;				
			this.Trackname = Trackname;
			this.Artist = Artist;
			this.Album = Album; 
			this.kbps = kbps; 
			this.kht = kht;		
			
			displayTrackData();
			
			// isPLaying stays false until the PLAYING event reaches setPlaying, which also keeps
			// polling idle until then.
			isPLaying = false;
		    active = true;
		    // While the renderer is playing, the new URI and metadata go to setStop instead.
		    // sendetStop is raised so the STOPPED event from this switch does not reset the
		    // controls.
		    if (eventPlaying == true) {		    	
		    	sendetStop = true;
		    	MyRenderer.setStop(AVTransport, File, s);			    			    
		    } 
		    else MyRenderer.setAVTransportURI(AVTransport, File, s, humanInput);
		    
		    // The subscriptions, the position action and the poll thread are created on the first
		    // started track after setRenderer or disable; later calls reuse them.
		    if (callback == null)
		    {				  
			    if(AppSettings.LOGGING)Log.d(TAG,"setEventCallback");
			    setEventCallback();
		    }
		    
		    if (renderCallback == null )
		    {				 		    	
			    setVolumeCallback();
		    }
		    if (positionInfoCallback == null )
		    {				  	
			    if (AppSettings.LOGGING)Log.d(TAG,"positionCallback");
			    positionCallback();
		    }
		    if (poll == null ) {				  
			    if (AppSettings.LOGGING)Log.d(TAG,"start polling");
			    active = true;
			    poll = new poll_position();
			    poll.start();
		    }
			}
		} else Toast.makeText(main, main.getResources().getString(R.string.please_select_streamer),Toast.LENGTH_SHORT).show(); 		
	}
	
	/**
	 * Tears down renderer-specific state before switching devices. Both subscriptions are ended
	 * and nulled and the poll loop is told to stop; setAVTransportURI builds the replacements.
	 */
	public void disable()
	{
		if(callback!=null)callback.end(); 
		callback = null;
		
		if(renderCallback!=null)renderCallback.end();
		renderCallback = null;
		
		// Ends the poll loop. Nulling poll and positionInfoCallback makes setAVTransportURI create new ones.
		active = false;
		poll = null;  		
		positionInfoCallback = null;     
		if(AppSettings.LOGGING)Log.d(TAG,"DLNA disabled");
	}
	
	/**
	 * Subscribes to AVTransport events with a requested duration of 1000 seconds. Without an
	 * AVTransport service it does nothing.
	 */
	public void setEventCallback() {
		
		if (AVTransport != null) {
		callback = new SubscriptionCallback(AVTransport, 1000) {
				@Override
				protected void failed(GENASubscription subscription,
					UpnpResponse responseStatus, Exception exception,
					String defaultMsg) {
				  if(AppSettings.LOGGING)Log.d("EventCallback", "failed");
				}
		
				@Override
				protected void established(GENASubscription subscription) {
					if(AppSettings.LOGGING)Log.d("EventCallback", "established");
				}
		
				@Override
				protected void ended(GENASubscription subscription,
				  CancelReason reason, UpnpResponse responseStatus) {
					if(reason != null)if(AppSettings.LOGGING)Log.d("EventCallback", "ended: " + reason.toString());
				}
		
				@Override
				protected void eventReceived(GENASubscription subscription) {		
					if(subscription != null && subscription.getCurrentValues() != null)
					{
						Map<String, StateVariableValue> values = subscription.getCurrentValues();				
						if(AppSettings.LOGGING)Log.d("EventCallback", "Values: " + values.toString());				
						StateVariableValue stateValues = values.get("LastChange");	
						if(AppSettings.LOGGING)Log.d("EventCallback", "StateVariableValues: " + stateValues.toString() );							
						// The transport state arrives inside the LastChange text, so states are
						// matched by substring. PLAYING is tested first, then STOPPED, then
						// PAUSED, so only the first match acts.
						if(stateValues.toString().contains("PLAYING")) {
							if(AppSettings.LOGGING)Log.d("EventCallback", "Status: PLAYING");							
							eventPlaying = true;
							setPlaying(true);
							if (sendetStop = true) {
								sendetStop = false;
							}
						} else if(stateValues.toString().contains("STOPPED")) {
							if(AppSettings.LOGGING)Log.d("EventCallback", "Status: STOPPED");
								// STOPPED always sets netAPIstate to "browse". It resets the
								// controls only when playing was seen and this view did not send
								// the stop.
								mainmenu.netAPIstate = "browse";
							if(eventPlaying==true&&sendetStop == false) {
								setPlaying(false);
								eventPlaying = false;								
							} 
						} 
								
						else if(stateValues.toString().contains("PAUSED")) {
							if(AppSettings.LOGGING)Log.d("EventCallback", "Status: PAUSED");														
							setPaused();		
							
						} 
						else if(stateValues.toString().contains("TRANSITIONING")) {							
						
						}		
						if(stateValues.toString().contains("ERROR")) {
																										
						}				
					} 	
				}
		
				@Override
				protected void eventsMissed(GENASubscription subscription,
				  int numberOfMissedEvents) {
				  if(AppSettings.LOGGING)Log.d("EventCallback", "eventsMissed");
				}
			};
		
			// Executes asynchronously on Cling's control point. Events arrive on its threads,
			// which is why the handlers post view updates.
			upnpService.getControlPoint().execute(callback);					
		}	
	}
	
	/**
	 * Subscribes to RenderingControl events (1000 seconds requested) and turns them into slider
	 * and mute updates. setRenderer calls it as soon as the service is found.
	 */
	public void setVolumeCallback() {
		renderCallback = new SubscriptionCallback(RenderingControl, 1000) {
			@Override
			protected void failed(GENASubscription subscription,
					UpnpResponse responseStatus, Exception exception,
					String defaultMsg) {
				if(AppSettings.LOGGING)Log.d("RenderCallback", "failed: ");

			}

			@Override
			protected void established(GENASubscription subscription) {

			}

			@Override
			protected void ended(GENASubscription subscription,
					CancelReason reason, UpnpResponse responseStatus) {
				if(AppSettings.LOGGING)Log.d("RenderCallback", "ended");
			}

			@Override
			protected void eventReceived(GENASubscription subscription) {				
				// Events are dropped while the user drags the slider or right after a local step.
				// volumeSet is cleared at the end in every case, so exactly one event is skipped
				// per step.
				if(volumeSet == false && volumeSliderSet == false && subscription != null && subscription.getCurrentValues() != null)
				{
					Map<String, StateVariableValue> values = subscription.getCurrentValues();
					if(AppSettings.LOGGING)Log.d("RenderCallback", "Values: " + values.toString());
					// An event can carry Volume as its own variable; otherwise changes come packed
					// in the LastChange XML text.
					if(values != null && values.containsKey("Volume") && !values.containsKey("LastChange")) {
						StateVariableValue stateValues = values.get("Volume");
						String value;
						try {
							 value = stateValues.toString();
							int i = Integer.parseInt(value);				
							setVolumeValue(i);	
							if(AppSettings.LOGGING)Log.d("RenderCallback", "StateVariableValues: " + i );
						} catch (NumberFormatException e) {
							if(AppSettings.LOGGING)Log.d("RenderCallback", "NumberFormatException: " + e.getMessage());
						}
					} 
					else if(values != null && values.containsKey("LastChange")) {
						String value;
						StateVariableValue stateValues = values.get("LastChange");	
						value = (String) stateValues.getValue();
						if(value != null && value.contains("<Volume")) {
							// Cuts the text by hand: from "<Volume" to "/>", then after val=",
							// then up to the next quote. Example: <Volume channel="Master"
							// val="35"/> yields 35. Without val=", the cut leaves non-digits, and
							// the NumberFormatException is caught.
							value = value.substring( value.indexOf("<Volume"));
							if(value.contains("/>")){value = value.substring( 0, value.indexOf("/>"));}
							if(value.contains("val=\"")){value = value.substring(value.indexOf("val=\"")+ 5);}
							value = value.substring(0,value.indexOf("\""));
								try {
								int i = Integer.parseInt(value);				
								setVolumeValue(i);	
								if(AppSettings.LOGGING)Log.d("RenderCallback", "StateVariableValues: " + i );
								} catch (NumberFormatException e) {
									if(AppSettings.LOGGING)Log.d("RenderCallback", "NumberFormatException: " + e.getMessage());
								}
							
						} else if(value != null && value.contains("<Mute") && volume.equals("ds")) {
							value = value.substring( value.indexOf("<Mute"));
							if(value.contains("/>")){value = value.substring( 0, value.indexOf("/>"));}
							if(value.contains("val=\"")){value = value.substring(value.indexOf("val=\"")+ 5);}
							value = value.substring(0,value.indexOf("\""));
								try {
								int i = Integer.parseInt(value);				
								if ( i == 1) {
									setMute(true);
								} else if ( i == 0) {
									setMute(false);
								}					
								
								if(AppSettings.LOGGING)Log.d("RenderCallback", "StateVariableValues: " + i );
								} catch (NumberFormatException e) {
									if(AppSettings.LOGGING)Log.d("RenderCallback", "NumberFormatException: " + e.getMessage());
								}
							
						}
						
					}
					
				}
				volumeSet =  false;
				
			}

			@Override
			protected void eventsMissed(GENASubscription subscription,
					int numberOfMissedEvents) {
			}
		};

		upnpService.getControlPoint().execute(renderCallback);
	}	
	
	/**
	 * Builds the GetPositionInfo action that poll_position executes each second; the same instance
	 * serves every request.
	 */
	public void positionCallback()
	{
		if(AVTransport != null)
		{
		positionInfoCallback = new GetPositionInfo(AVTransport){
			@Override 
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if(AppSettings.LOGGING)Log.d("positionCallback", "failed");
			}
			@Override
			public void received(ActionInvocation invocation,
					PositionInfo positionInfo) {
				// A duration containing "IMPLEMENTED" is treated as unknown: the time text is
				// blanked and the bar maximum is left unchanged.
				if(!positionInfo.getTrackDuration().contains("IMPLEMENTED")) {
					try{
						setTrackTime( positionInfo.getRelTime() + " - " +positionInfo.getTrackDuration() , (int) positionInfo.getTrackElapsedSeconds());
						setTrackMax((int) positionInfo.getTrackDurationSeconds());
					} catch (NumberFormatException e) {
						if(AppSettings.LOGGING)Log.d("positionCallback", "NumberFormatException: " + e.getMessage());
					}
				} else {
					setTrackTime("" , (int) positionInfo.getTrackElapsedSeconds());
				}
				// If the reported URI equals the last one sent, the queued track is now playing.
				// Its queue index and title are promoted, and the display is refreshed when the
				// title differs.
				if (positionInfo.getTrackURI() != null) {
				if (positionInfo.getTrackURI().equals(actualtrackuri)) {
							actualtrackuri = "";
							sleepnext = 3;
							if (mainmenu.queue.listIndex2 >=0) {
								mainmenu.queue.listIndex = 	mainmenu.queue.listIndex2;
							}
							if (nextTrackname != null && nextTrackname.length() > 0) {
								Trackname =  nextTrackname;
								nextTrackname = "";
							}
							if(title_label.getText().equals(Trackname)==false) {
								displayTrackData();
							}				
						} 
				}
				// On a match, sleepnext becomes 3 and drops to 2 in the same reply. The next reply
				// brings it to 1, which runs pushNext, and the one after brings it to 0. With
				// one-second polling, the next track is pushed about a second after the switch is
				// seen.
				if (sleepnext > 0) {
					sleepnext -=1;						
				}
					
				if (sleepnext == 1) {
					mainmenu.queue.pushNext();
				}
				
				if(AppSettings.LOGGING)Log.d("positionCallback", "received: " + positionInfo.getTrackDuration());
			}			
		};	
		}
	
	}
	/**
	 * Ignored unless playing, so a late position reply cannot overwrite the display after a stop
	 * or pause.
	 */
	public void setTrackTime( final String title, final int time){
		main.runOnUiThread(new Runnable() {
			public void run() {
				if(isPLaying) {
					if(AppSettings.LOGGING)Log.d(TAG,title);
					tracktime.setText(title);
					trackseek.setProgress(time);
				}
			}
		});
		
	}
	
	/**
	 * The cover loads on a worker thread. A posted runnable updates the text views first, and a
	 * second one sets the bitmap after loading.
	 */
	public void displayTrackData() {	
		
		new Thread(new Runnable() {
			   public void run() { 
			   
			   main.runOnUiThread(new Runnable() {
					  public void run() {
						  	// Shows the placeholder while a different cover loads; a null PicURL
						  	// keeps the current image until loading finishes.
						  	if (PicURL != null && PicURL.equals(lastalbumart) == false)
							  cover.setImageResource(R.drawable.albumart);	
		
					   	 lastalbumart = PicURL;	
					   	 
						  trackseek.setProgress(0);
						  tracktime.setText("0:00:00 - 0:00:00");
						  title_label.setText(Trackname);					    
						  interpret_label.setText(Artist);					 
						  // Album must be non-null; the literal "null" counts as empty.
						  if (!Album.equals("null"))album_label.setText(Album);
						  else album_label.setText("");			   
						  if (kbps != null && !kbps.equals("null") && kbps.length() > 0 )kbps_label.setText(kbps);
						  else kbps_label.setText("");					   
						  // kht is read as Hz, shown in whole kHz, and rewritten to that text:
						  // "44100" gives 44 and "44 kHz". Values under 1000 give 0 and leave the
						  // label unchanged, while non-numbers clear it.
						  if (kht != null && !kht.equals("null") && kht.length() > 0 ) {		
							try {
								int i = Integer.parseInt(kht);	
								i = i/1000;
								if (i > 0) {
									kht = i + " kHz";
									KHz_label.setText(i+ " kHz");
								}
							} catch (NumberFormatException e) {
								KHz_label.setText("");
							}
							} 
						  else KHz_label.setText("");
						 
							  	
			    	  
					  }});
							
							
				
				Bitmap NewAlbumBitmap;
				// For URLs containing this marker, "160x160" in the URL is replaced by "750x750"
				// and the image is loaded at 750. All others load at 128.
				if(PicURL != null && PicURL.contains("wimpmusic")) {
					 NewAlbumBitmap = Utils.loadScaledImage(PicURL.replace("160x160", "750x750"), 750); 
				} else {
					NewAlbumBitmap = Utils.loadScaledImage(PicURL, 128);
				}	
				
				// The notification receives the loaded bitmap, which may be null.
				main.updateNotification(Trackname, NewAlbumBitmap, Artist, Album, kbps, kht);
				
				final Bitmap bitmap = NewAlbumBitmap;
				main.runOnUiThread(new Runnable() {
					  public void run() {
						// Falls back to the placeholder when loading gave no usable bitmap.
						if (bitmap != null && !bitmap.isRecycled()) {
							cover.setImageBitmap(bitmap);
						} else {
							cover.setImageResource(R.drawable.albumart);
						}		    	  		   	  
					  }});
					 
				 }}).start();
	 
    }
	
		
	/**
	 * Applies the renderer's play state on the UI thread; isPLaying changes only when the runnable
	 * runs. Stopping also clears the track display.
	 */
	public void setPlaying( final boolean state)
	{
		
		main.runOnUiThread(new Runnable() {
			
			public void run() {
				if(state == true){
					playpause.setImageResource(R.drawable.pause);
					mainmenu.setPlay();
					mainmenu.upnp_server.unlockNote();
					mainmenu.tidal_server.unlockNote();
					mainmenu.netAPIstate = "play";
					
				}else {					
					playpause.setImageResource(R.drawable.play);
					resetControls();
				}
				isPLaying = state;		
				}
			});	
	}
	
	/**
	 * Acts only in "ds" mode, where the renderer reports mute. Both this view's icons and
	 * mainmenu's copies are switched.
	 */
	public void setMute( final boolean state)
	{
		if(volume.equals("ds")) {
			main.runOnUiThread(new Runnable() {
			
			public void run() {					
				mainmenu.upnp_server.setMuted(state);
				mainmenu.tidal_server.setMuted(state);
				if(state == true){
					mute.setVisibility(View.GONE);
	    		    unmute.setVisibility(View.VISIBLE);					
	    		    mainmenu.mute.setVisibility(View.GONE);
    				mainmenu.unmute.setVisibility(View.VISIBLE);	
				}else {					
					 mute.setVisibility(View.VISIBLE);
		    		 unmute.setVisibility(View.GONE);
		    		 mainmenu.mute.setVisibility(View.VISIBLE);
	   				 mainmenu.unmute.setVisibility(View.GONE);	    	
				}
				
			}
			});	
		}
	}
	
	public void setplayNext(){
		mainmenu.playNext();
	}
	
	/**
	 * isPLaying is cleared at once, before the post, so polling stops from the next tick.
	 */
	public void setPaused()
	{
		isPLaying = false;
		main.runOnUiThread(new Runnable() {
			
			public void run() {
				playpause.setImageResource(R.drawable.play);				
				mainmenu.setPaused();
				}
			});				
	}
	
	public void setTrackMax(final int max)
	{
		main.runOnUiThread(new Runnable() {
			
			public void run() {
				trackseek.setMax(max);
			}
				});
	}
	
	/**
	 * Polls once a second while active. The position action runs only when a renderer and
	 * AVTransport exist and isPLaying is true; an interrupt just shortens one sleep.
	 */
	public class poll_position extends Thread {
		public void run() {
		while(active)
		{
			try {
				Thread.sleep(1000);
				} catch (InterruptedException e) {
				if(AppSettings.LOGGING)e.printStackTrace();
				}			
			if(MyRenderer != null && AVTransport != null && active == true )			
			{		
				if(isPLaying == true) {
					upnpService.getControlPoint().execute(positionInfoCallback);
				}
			}
		}	
	}
	}	
	
	/**
	 * Switches to another renderer. Old subscriptions end first, then a fresh RendererHandler is
	 * built and services are picked by type. A service whose type cannot be read is skipped, and
	 * transport events and polling start later with the first track.
	 */
	public void setRenderer(AndroidUpnpService upnpService, Device renderer_device){
		 	renderName = renderer_device.getDetails().getFriendlyName();
		  	// disable music controller for old Renderer	    	
	    	disable();	    	
	    	this.upnpService = upnpService;
	    	MyRenderer = new RendererHandler(this, upnpService);
	    	
	    	// enable music controller for new Renderer
	    	Service[] Services = renderer_device.getServices();
			for (int i = 0; i < Services.length;i++) {
				try {
					String ServiceName = Services[i].getServiceType().getType();
					if (ServiceName.equals("AVTransport")) {
						AVTransport = Services[i];										
					}
					if (ServiceName.equals("RenderingControl")) {
						RenderingControl = Services[i];	
						setVolumeCallback();
					} 
				}
				catch(Exception e){}
			}			
			// Asks the renderer for its current volume, and in "ds" mode its mute state, so the
			// slider and icons start in sync.
			getVolume();	
		    if (volume != null && volume.equals("ds"))
		    {     	
		    	getMute();
		    }	    
			resetControls();	    
	}
	
	public void getVolume() {
		if (MyRenderer!=null) {
			MyRenderer.getVolume(RenderingControl);	
		}
	}
	
	public void getMute() {
		if (MyRenderer!=null) {
			MyRenderer.getMute(RenderingControl);
		}
	}
	
	/**
	 * Stops polling and ends the AVTransport subscription; isPLaying is cleared so a pending tick
	 * sends nothing.
	 */
	public void onDestroy() {	
		isPLaying = false;
	    active = false;	  
	    if(callback!=null)callback.end();	    
	    callback = null;
	    poll = null;		  		
	    if(AppSettings.LOGGING)Log.d(TAG,"onDestroy");
	}
	
	public void showError(final String Msg)
	{
		  main.runOnUiThread(new Runnable() {
		        public void run() {
		    Toast.makeText(main, Msg,Toast.LENGTH_SHORT).show();
		        }});
		   
	}
	
	/**
	 * Volume events arrive off the UI thread, so both the field and the slider are set in the
	 * post. Because setProgress is not from the user, the slider listener sends nothing back.
	 */
	public void setVolumeValue(final int vol){
		
		main.runOnUiThread(new Runnable() {		        
				        public void run() {
				        	
				        		volumeValue = vol;
				        		volumeseek.setProgress(volumeValue);	
				        	}
			    		        	
				    
				        });
		 
	}
	
	/**
	 * 0 steps down, 1 steps up, and any other value does nothing.
	 */
	public void setVolume(final int vol){
		if (vol == 0)volumeDown();
		if (vol == 1)volumeUp();
	}
}
