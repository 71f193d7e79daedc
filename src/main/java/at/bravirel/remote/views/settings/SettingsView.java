/*
 * Hosts the settings screen: a menu of labels, each of which hides the menu and reveals one
 * sub-panel (devices, remotes, general, tidalset, volume, or an embedded web page). Construction
 * inflates the layout and wires the panels. setDevicesView must be called afterwards to hand the
 * panels their collaborators and the Settings object. Navigation state lives in view visibility: a
 * GONE menu means some panel is showing, and onBackPressed or showMainPage restores the menu and
 * hides every panel.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.MainMenuView;
import at.bravirel.remote.views.ServerView;
import at.bravirel.remote.views.TidalView;

public class SettingsView extends LinearLayout {

	public SettingsDevicesView devices;
	public SettingsRemotesView remotes;
	SettingsGeneralView general;
	SettingsTidalView tidalset;
	SettingsVolumeView volumeLayout;
	LinearLayout settingsMenu;
	ImageView webbackbutton;
	ImageView BackButton;
	ImageView homeButton;
	RelativeLayout web_layout;
	WebView mWebView;
	BoxControl main;
	Settings mySettings;
	TextView streamingLabel;
	TextView remotesLabel;
	TextView generalLabel;
	TextView tidalLabel;
	TextView helpLabel;
	TextView volumeLabel;
	TextView settingslabel;
	
	/**
	 * The BoxControl is both the Android Context and the source of the typefaces and view flow
	 * that the listeners use, so it is stored before init runs.
	 */
	public SettingsView(BoxControl con) {
		super(con);
		main=con;
		init();
	}
	
	public void onDestroy() {
		if(AppSettings.LOGGING) Log.d("BoxControl","SettingsView STOP");
		// Only the devices panel receives the destroy call here; the other panels get no teardown
		// from this method.
		devices.onDestroy();
	}

	/**
	 * Must run after construction: general and tidalset get their SettingsView link only here,
	 * while remotes and devices already received it in init.
	 */
	public void setDevicesView(BoxControl con,ControlPointView upnp_control,ServerView upnp_server,MainMenuView main_menu,Settings MySettings){
		devices.setDevicesView(con, upnp_control,upnp_server,main_menu, MySettings);
		remotes.setDevicesView(con,main_menu, MySettings);
		mySettings=MySettings;
	    general.setSettings(this, MySettings);
	    tidalset.setSettings(this, MySettings);
	}

	private void init() {
		this.setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated children directly inside this LinearLayout, so the
		// findViewById calls below search that tree.
		inflater.inflate(R.layout.settings, this,true);
		webbackbutton=(ImageView)findViewById(R.id.webbackbutton);
		webbackbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
		}
		});

		homeButton=(ImageView)findViewById(R.id.home_button);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Selecting index 0 of the main view flow leaves the settings screen without
				// resetting which panel is showing.
				main.viewFlow.setSelection(0);
			}});
				
		web_layout=(RelativeLayout)findViewById(R.id.webview_layout);
		mWebView=(WebView)findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());

		settingsMenu=(LinearLayout)findViewById(R.id.settingsMenu);
		remotes=(SettingsRemotesView)findViewById(R.id.remotes);
		remotes.setSettings(this);
		devices=(SettingsDevicesView)findViewById(R.id.devices);
		devices.setSettings(this);
		general=(SettingsGeneralView)findViewById(R.id.general);
		tidalset=(SettingsTidalView)findViewById(R.id.tidalset);
		
		volumeLayout=(SettingsVolumeView)findViewById(R.id.volume);
		// The volume panel builds its own content inside setSettings and reads typefaces and
		// stored settings from main, so it needs both references.
		volumeLayout.setSettings(this,this.main);

		settingslabel=(TextView)findViewById(R.id.settingslabel);
		settingslabel.setTypeface(main.ReplicaBold);
		
		streamingLabel=(TextView)findViewById(R.id.streamingLabel);
		streamingLabel.setTypeface(main.Replica);
		streamingLabel.setClickable(true);
		streamingLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDevices();
			}
		});
		
		remotesLabel=(TextView)findViewById(R.id.remoteLabel);
		remotesLabel.setTypeface(main.Replica);
		remotesLabel.setClickable(true);
		remotesLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showRemotes();
			}
		});
		
		
		generalLabel=(TextView)findViewById(R.id.generalLabel);
		generalLabel.setTypeface(main.Replica);
		generalLabel.setClickable(true);
		generalLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settingsMenu.setVisibility(GONE);
				general.setVisibility(VISIBLE);
			}
		});

		tidalLabel=(TextView)findViewById(R.id.tidalLabel);
		tidalLabel.setTypeface(main.Replica);
		tidalLabel.setClickable(true);
		tidalLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Server state is read through the TidalView found in the main view flow; when no
				// max quality is known yet, getplayiturl is called before the labels are filled.
				TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id.tidal_view);
				if(firstlogin.MyServer.tidal_maxq==null) firstlogin.MyServer.getplayiturl("/tricks/1");
				TextView quality=(TextView)findViewById(R.id.qualityLabel);
				quality.setText("Max quality: "+firstlogin.MyServer.tidal_maxq);
				TextView country=(TextView)findViewById(R.id.countryover);
				country.setText("Country: "+firstlogin.MyServer.getcountry());
	    		// Preferred quality maps to a radio button: HIGH selects radioq2, LOSSLESS
	    		// radioq3, LOSSLESS_HD radioq4, and any other value falls back to radioq1; for
	    		// example "LOSSLESS" checks radioq3.
	    		RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radioq); 
	    		if(firstlogin.MyServer.tidal_prefq.equals("HIGH")) radioGroup.check(R.id.radioq2);
	    		else if(firstlogin.MyServer.tidal_prefq.equals("LOSSLESS")) radioGroup.check(R.id.radioq3);
	    		else if(firstlogin.MyServer.tidal_prefq.equals("LOSSLESS_HD")) radioGroup.check(R.id.radioq4);
	    		else radioGroup.check(R.id.radioq1);
	    		RadioButton radiobb=(RadioButton)findViewById(R.id.radioq4);
	    		// radioq4 is only made visible here, when the maximum quality equals LOSSLESS_HD;
	    		// nothing in this listener hides it again.
	    		if(firstlogin.MyServer.tidal_maxq.equals("LOSSLESS_HD"))radiobb.setVisibility(View.VISIBLE);
				settingsMenu.setVisibility(GONE);
				tidalset.setVisibility(VISIBLE);
			}
		});
		helpLabel=(TextView)findViewById(R.id.helpLabel);
		helpLabel.setTypeface(main.Replica);
		helpLabel.setClickable(true);
		helpLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The web panel serves as the help view, and the page is loaded again on each tap
				// of the label.
				settingsMenu.setVisibility(GONE);
				mWebView.loadUrl("http://help.example/boxcontrol/deutsch/?app=box-control");
				web_layout.setVisibility(VISIBLE);
			}
		});
		volumeLabel=(TextView)findViewById(R.id.volumeLabel);
		volumeLabel.setTypeface(main.Replica);
		volumeLabel.setClickable(true);
		volumeLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settingsMenu.setVisibility(GONE);
				volumeLayout.setVisibility(VISIBLE);	
			}
		});
	}
	
	/**
	 * Returns false while devices is unset, otherwise delegates to the devices panel.
	 */
	public boolean deviceFOund() {
		return (devices==null) ? false : devices.deviceFOund() ;
	}
	
	/**
	 * Does nothing when the menu is already visible, so repeated calls leave the screen unchanged.
	 */
	public void showMainPage() {
		if(settingsMenu.getVisibility()==View.GONE){
			settingsMenu.setVisibility(View.VISIBLE);
			devices.setVisibility(View.GONE);
			remotes.setVisibility(View.GONE);
			general.setVisibility(View.GONE);
			tidalset.setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
			web_layout.setVisibility(View.GONE);
	    }
	}

	public void showDevices() {
			settingsMenu.setVisibility(GONE);
			devices.setVisibility(VISIBLE);
	}
	
	/**
	 * Unlike the tidalLabel listener, this fills only the two info labels and leaves the radio
	 * selection as it is, without calling getplayiturl first.
	 */
	public void showTidal() {
			TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id.tidal_view);
			TextView quality=(TextView)findViewById(R.id.qualityLabel);
			quality.setText("Max quality: "+firstlogin.MyServer.tidal_maxq);
			TextView country=(TextView)findViewById(R.id.countryover);
			country.setText("Country: "+firstlogin.MyServer.getcountry());
			settingsMenu.setVisibility(GONE);
			tidalset.setVisibility(VISIBLE);
	}
	
	public void showRemotes() {
		settingsMenu.setVisibility(GONE);
		remotes.setVisibility(VISIBLE);
}

	/**
	 * Returns true when a panel was closed and the menu restored, false when the menu was already
	 * showing, so the caller can decide whether to handle back itself.
	 */
	public boolean onBackPressed() {
	    	if(settingsMenu.getVisibility()==View.GONE){
				settingsMenu.setVisibility(View.VISIBLE);
				devices.setVisibility(View.GONE);
				general.setVisibility(View.GONE);
				tidalset.setVisibility(View.GONE);
				web_layout.setVisibility(View.GONE);
				remotes.setVisibility(View.GONE);
				volumeLayout.setVisibility(View.GONE);
				return true;
		   }
		return false;
	}
}
