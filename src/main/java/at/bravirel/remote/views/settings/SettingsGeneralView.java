/*
 * Builds the general settings panel: a menu of About, Setup and Restore entries, each of which
 * hides the menu and shows its own sub-panel. onBackPressed either returns from a sub-panel to the
 * menu or hands back to the owning SettingsView. setSettings must be called before anything else,
 * since it stores the SettingsView, the Settings and the BoxControl taken from the SettingsView,
 * and only then inflates the layout and wires the listeners. The setup and restore buttons open
 * the same confirmation dialog, whose Ok clears all settings, starts SetupActivity and finishes
 * the hosting activity.
 */
package at.bravirel.remote.views.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.tools.Settings;

public class SettingsGeneralView extends LinearLayout {

	private static final String TAG = SettingsGeneralView.class.getSimpleName();
	SettingsView settings;
	Settings mySettings;
	BoxControl main;
	
	TextView general, about, setup, restore, setupheader, setupdescriptionLabel, restoreheader, restoredescriptionLabel, aboutdescriptionLabel, aboutversionlabel;
	
	LinearLayout about_layout, remote_layout, setup_layout, restore_layout, menu;
	
	private LinearLayout backButton;
	
	Context con;
	
	SeekBar seekTomeout;
	Button restoreButton;
	Button restartwizardButton;
	InformationDialog infoDialog;
	
	/**
	 * The context kept here is later cast to BoxControl by the dialog's Ok handler, so this view
	 * must be created with a BoxControl as its context or that cast throws.
	 */
	public SettingsGeneralView(Context con, AttributeSet attr) {
		super(con, attr);
		this.con = con;
	}
	
	public void setSettings(SettingsView s, Settings my){
		settings = s;
		mySettings = my;
		main = settings.main;
		// init runs here rather than in the constructor because it reads typefaces and the package
		// manager from main, which is only known once setSettings has stored it. A second call
		// would inflate the layout into this view again.
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the layout's children are added straight into this
		// LinearLayout, which is why the findViewById calls below on this view can find them.
		layoutInflater.inflate(R.layout.settings_general, this, true);

		
		
		restoreheader = (TextView)findViewById(R.id.restoreheader);
		restoreheader.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) { //quick reset
				// Returning false reports the long click as not consumed.
				mySettings.quickReset();
				return false;
			}
		});
		restoredescriptionLabel = (TextView)findViewById(R.id.restoredescriptionLabel);
		setupheader = (TextView)findViewById(R.id.setupheader);
		setupdescriptionLabel = (TextView)findViewById(R.id.setupdescriptionLabel);

		aboutdescriptionLabel = (TextView)findViewById(R.id.aboutdescriptionLabel);
		aboutversionlabel = (TextView)findViewById(R.id.aboutversionLabel);		
		
		general = (TextView)findViewById(R.id.generallabel);
		general.setTypeface(main.ReplicaBold);
		
		about = (TextView)findViewById(R.id.aboutLabel);
		about.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// menu and the sub-panel layouts are assigned further down in init, but click
				// handlers only run after init has returned, so by then they are set.
				menu.setVisibility(ViewGroup.GONE);
				about_layout.setVisibility(ViewGroup.VISIBLE);
			}
		});
		
		setup = (TextView)findViewById(R.id.setupLabel);
		setup.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				menu.setVisibility(ViewGroup.GONE);
				setup_layout.setVisibility(ViewGroup.VISIBLE);
			}
		});
		
		restore = (TextView)findViewById(R.id.restoreLabel);
		restore.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				menu.setVisibility(ViewGroup.GONE);
				restore_layout.setVisibility(ViewGroup.VISIBLE);
			}
		});
		
		restartwizardButton = (Button)findViewById(R.id.setup_button);
		restartwizardButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				resetDialog();
			}
		});
		
		// Restore shares the setup button's handler, so both paths end in the same
		// clear-and-restart dialog.
		restoreButton = (Button)findViewById(R.id.restore_button);
		restoreButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				resetDialog();
			}
		});
		
		
		// If the package lookup fails, version stays empty and the label reads just "Version ".
		String version = "";
		
		try {
			PackageInfo pInfo = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		aboutversionlabel.setTypeface(main.Replica);
		
		aboutversionlabel.setText("Version " + version);
		about.setTypeface(main.Replica);
		
		setup.setTypeface(main.Replica);
		restore.setTypeface(main.Replica);
		
		restartwizardButton.setTypeface(main.Replica);
		
		setupheader.setTypeface(main.ReplicaBold);
		setupdescriptionLabel.setTypeface(main.Replica);
		
		String setuptext = getResources().getString(R.string.assistent_text);
		
		String erased = getResources().getString(R.string.important_settings_erased);
		
		// The combined text is parsed as HTML, so the font tag colours the erase warning red, and
		// the "\n" counts as ordinary whitespace rather than a line break.
		setuptext = setuptext + "\n<font color='red'>"+erased+"</font>";
        setupdescriptionLabel.setText(Html.fromHtml(setuptext), TextView.BufferType.SPANNABLE);
		
		
		restoreheader.setTypeface(main.ReplicaBold);
		
		restoredescriptionLabel.setTypeface(main.Replica);
		String restoretext = getResources().getString(R.string.factory_settings_text);
		
		restoretext = restoretext + "\n<font color='red'>"+erased+"</font>";
		
		restoredescriptionLabel.setText(Html.fromHtml(restoretext), TextView.BufferType.SPANNABLE);
		
		aboutdescriptionLabel.setTypeface(main.Replica);
		
		// Linkify only scans the text that is in the label at the moment of the call, so any text
		// set later would need linking again.
		Linkify.addLinks(aboutdescriptionLabel, Linkify.WEB_URLS);
		
		
		menu = (LinearLayout)findViewById(R.id.general_layout);
		
		about_layout = (LinearLayout)findViewById(R.id.about_layout);
		setup_layout = (LinearLayout)findViewById(R.id.setup_layout);
		restore_layout = (LinearLayout)findViewById(R.id.restore_layout);
		
		backButton = (LinearLayout)findViewById(R.id.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	
	/**
	 * Each call builds a new dialog and replaces infoDialog. The Ok and Cancel handlers act on whatever
	 * infoDialog holds when clicked.
	 */
	public void resetDialog(){
		infoDialog = new InformationDialog(main,"");
		infoDialog.show();
		infoDialog.setFolderInfo(getResources().getString(R.string.shure_delete_data));
		
		infoDialog.ok.setVisibility(View.VISIBLE);
		infoDialog.ok.setText("Ok");
		infoDialog.ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				// The setup flag is set and all settings cleared before SetupActivity starts, and
				// the hosting activity is finished last, after the wizard has been launched and
				// the dialog dismissed.
				AppSettings.setUp = true;
				main.MySettings.clearAll();

				Intent setup = new Intent(main, SetupActivity.class);
				main.startActivity(setup);
				infoDialog.dismiss();
				
				((BoxControl)con).finish();
			}
		});

		
		infoDialog.settings.setVisibility(View.VISIBLE);
		infoDialog.settings.setText("Cancel");
		infoDialog.settings.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
	}
	
	public void onBackPressed() {
		// A visible menu means no sub-panel is open, so back leaves this panel. Otherwise all
		// three sub-panels are hidden, whichever one is open, and the menu comes back.
		if(menu.getVisibility()==ViewGroup.VISIBLE){
			settings.onBackPressed();
		}else{
			menu.setVisibility(ViewGroup.VISIBLE);
			about_layout.setVisibility(ViewGroup.GONE);
			setup_layout.setVisibility(ViewGroup.GONE);
			restore_layout.setVisibility(ViewGroup.GONE);
		}
	}
	
}
