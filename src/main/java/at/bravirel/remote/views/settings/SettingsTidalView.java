/*
 * Settings panel for a streaming service's login and quality, with a menu and sub-panels for
 * login, quality and country; onBackPressed returns to the menu or hands back to SettingsView.
 * setSettings must run first, since it stores the references and calls init. Quality state lives
 * on the MyServer object of the TidalView found in main.viewFlow, and each change of the preferred
 * quality is passed to the QueueView. Saving the login stores the credentials through Settings,
 * swaps the settings view for TidalView, resets the session, issues a request, then shows max
 * quality and country and sets preferred quality to the max.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.views.QueueView;
import at.bravirel.remote.views.TidalView;

public class SettingsTidalView extends LinearLayout {

	private static final String TAG = SettingsTidalView.class.getSimpleName();
	private SettingsView settings;
	private Settings mySettings;
	private BoxControl main;
	private TextView logininfo, quality, country;
	private LinearLayout country_layout, quality_layout, login_layout, menu;
	private Animation shake;
	private Context con;
	private EditText tidaluname, tidalpaws;
	private RadioGroup radioGroup;
	private Button loginok;
	/**
	 * rsb is 0 when no preselect is running. While it is nonzero, the radio listener acts only for
	 * that id.
	 */
	private int rsb;
	
	private LinearLayout backButton;
	private SeekBar seekTomeout;
	
	public SettingsTidalView(Context con, AttributeSet attr) {
		super(con, attr);
		this.con = con;
		
	}
	
	public void setSettings(SettingsView s, Settings my){
		settings = s;
		mySettings = my;
		main = settings.main;
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.settings_tidal, this, true);
		
		country = (TextView)findViewById(R.id.countryover);
		
		quality = (TextView)findViewById(R.id.qualityLabel);
		quality.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Unlike the login entry, this shows the quality panel without hiding the menu.
				quality_layout.setVisibility(ViewGroup.VISIBLE);
				
				TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id.tidal_view);
				
				// Preselects the button for tidal_prefq; unknown values map to radioq1. rsb holds
				// the id being checked, then goes back to 0.
				if(firstlogin.MyServer.tidal_prefq.equals("HIGH")){
					rsb = R.id.radioq2;
				}else if(firstlogin.MyServer.tidal_prefq.equals("LOSSLESS")){
					rsb = R.id.radioq3;
				}else if(firstlogin.MyServer.tidal_prefq.equals("LOSSLESS_HD")){
					rsb = R.id.radioq4;
				}else{
					rsb = R.id.radioq1;
				}
				// Checking a new button runs the listener, which sets tidal_prefq to that button's
				// quality, the one it already has. If that button is already checked, RadioGroup
				// reports no change and prefq is kept.
				radioGroup.check(rsb);
				rsb = 0;
			}
		});
		
		shake = AnimationUtils.loadAnimation(con, R.anim.shake);

		radioGroup = (RadioGroup)findViewById(R.id.radioq);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// User taps arrive with rsb at 0; during a preselect, only the change to the
				// preselected id passes.
				if(checkedId == rsb || rsb == 0){
					TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id.tidal_view);
					switch(checkedId){
						case R.id.radioq2: firstlogin.MyServer.tidal_prefq = "HIGH"; break;
						case R.id.radioq3: firstlogin.MyServer.tidal_prefq = "LOSSLESS"; break;
						case R.id.radioq4: firstlogin.MyServer.tidal_prefq = "LOSSLESS_HD"; break;
						default: firstlogin.MyServer.tidal_prefq = "LOW"; break;
					}
					
					// Quality order is judged by string length: LOW 3, HIGH 4, LOSSLESS 8,
					// LOSSLESS_HD 11. Example: a preferred LOSSLESS_HD (11) against a max of
					// LOSSLESS (8) shakes the group and checks radioq3. That nested check runs
					// this listener again with rsb at 0 and sets prefq to LOSSLESS, whose length
					// equals the max, so it stops there, and changeq below then gets the capped
					// value.
					if(firstlogin.MyServer.tidal_prefq.length() > firstlogin.MyServer.tidal_maxq.length()){
						
						group.startAnimation(shake);
						
						if(firstlogin.MyServer.tidal_maxq.equals("HIGH")){
							radioGroup.check(R.id.radioq2);
						}else if(firstlogin.MyServer.tidal_maxq.equals("LOSSLESS")){
							radioGroup.check(R.id.radioq3);
						}else if(firstlogin.MyServer.tidal_maxq.equals("LOSSLESS_HD")){
							radioGroup.check(R.id.radioq4);
						}else{
							radioGroup.check(R.id.radioq1);
						}
					}
					
					QueueView queuex = (QueueView)main.viewFlow.findViewById(R.id.queue_view);
					queuex.changeq(firstlogin.MyServer.tidal_prefq);
					
					
				}
			}
		});
		
		logininfo = (TextView)findViewById(R.id.tidalLogininfo);
		logininfo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				menu.setVisibility(ViewGroup.GONE);
				login_layout.setVisibility(ViewGroup.VISIBLE);
			}
		});
		
		tidaluname = (EditText)findViewById(R.id.tidaluname);
		// The login fields are prefilled from the stored commands.
		tidaluname.setText(mySettings.getCommand("tidaluser"));
		
		tidalpaws = (EditText)findViewById(R.id.tidalpass);
		tidalpaws.setText(mySettings.getCommand("tidalpaws"));
		
		loginok = (Button)findViewById(R.id.tstore_button);
		loginok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mySettings.setCommand("tidaluser", tidaluname.getText().toString());
				mySettings.setCommand("tidalpaws", tidalpaws.getText().toString());
				
				hideSoftKeyboard(tidaluname);
				
				main.viewFlow.findViewById(R.id.tidal_view_settings).setVisibility(ViewGroup.GONE);
				main.viewFlow.findViewById(R.id.tidal_view).setVisibility(ViewGroup.VISIBLE);
				
				TidalView firstlogin = (TidalView)main.viewFlow.findViewById(R.id.tidal_view);
				firstlogin.MyServer.tidal_sessionId = null;
				firstlogin.MyServer.getplayiturl("/tricks/1");
				
				// maxq and the country are read right after getplayiturl returns, so the labels
				// show whatever that call left in MyServer.
				quality.setText("Max quality: " + firstlogin.MyServer.tidal_maxq);
				country.setText("Country: " + firstlogin.MyServer.getcountry());
				
				// Preferred quality becomes the max whenever the two differ, even when the
				// preferred one was lower.
				if(!firstlogin.MyServer.tidal_maxq.equals(firstlogin.MyServer.tidal_prefq)){
					firstlogin.MyServer.tidal_prefq = firstlogin.MyServer.tidal_maxq;
				}
				QueueView queuex = (QueueView)main.viewFlow.findViewById(R.id.queue_view);
				queuex.changeq(firstlogin.MyServer.tidal_prefq);
				
				// The menu is hidden while the login panel is open, so this returns to the menu
				// rather than leaving the panel.
				onBackPressed();
			}
		});
		
		menu = (LinearLayout)findViewById(R.id.general_layout);
		country_layout = (LinearLayout)findViewById(R.id.country_layout);
		quality_layout = (LinearLayout)findViewById(R.id.quality_layout);
		login_layout = (LinearLayout)findViewById(R.id.login_layout);
		
		// The quality panel is shown from the start next to the menu. Because the menu stays
		// visible, back goes straight to SettingsView and leaves this panel as it is.
		quality_layout.setVisibility(ViewGroup.VISIBLE);

		backButton = (LinearLayout)findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	protected void hideSoftKeyboard(EditText input) {
	    InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The window token of the given field identifies which window's soft keyboard is hidden.
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 	
	}
	
	public void onBackPressed(){
		if(menu.getVisibility()==ViewGroup.VISIBLE){
			settings.onBackPressed();
		}else{
			menu.setVisibility(ViewGroup.VISIBLE);
			country_layout.setVisibility(ViewGroup.GONE);
			quality_layout.setVisibility(ViewGroup.GONE);
			login_layout.setVisibility(ViewGroup.GONE);
		}
	}
	
	
}
