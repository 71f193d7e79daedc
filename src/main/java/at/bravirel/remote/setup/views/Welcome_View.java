/*
 * First setup page. The start button checks for an internet connection and either moves the flow
 * to its second page or shows a German-language notice dialog. That dialog offers to close setup
 * or to open the system Wi-Fi settings. onResume lets the page continue by itself once a
 * connection exists after the user returns from those settings.
 */
package at.bravirel.remote.setup.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.tools.Utils;

import org.taptwo.android.widget.ViewFlow;

public class Welcome_View extends LinearLayout {

	private SetupActivity main;
	private TextView title1, title2, text;
	private Button start_button;
	private ViewFlow viewFlow;
	private InformationDialog inf;
	
	public Welcome_View(SetupActivity main, ViewFlow viewFlow) {
		super(main);
		this.main = main;
		this.viewFlow = viewFlow;
		init();
	}

	private void init() {

		this.setOrientation(VERTICAL);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.setup_welcome, this, true);

		start_button = (Button) findViewById(R.id.start_button);
		start_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isInternetConnectionAvailable(main)) {
					// Index 1 is the second page of the flow.
					viewFlow.snapToScreen(1);
				} else {
					// Kept in a field so onResume can find and close it later.
					inf = new InformationDialog(main, "Hinweis");
					// The title and message are set after show, on the dialog already shown.
					inf.show();
					inf.setTitle("Keine WLAN Verbindung");
					inf.set_message("Bitte stellen Sie sicher das ihr Smart Phone mit einem WLAN Netzwerk verbunden ist");
					inf.ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Closes the whole setup activity, not just the dialog.
							main.finish();
						}
					});

					inf.settings.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							main.startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
						}
					});
				}
			}
		});
		
		
		Typeface Replica = Typeface.createFromAsset(main.getAssets(),"fonts/ReplicaProLight.otf");
		Typeface ReplicaBold = Typeface.createFromAsset(main.getAssets(),"fonts/ReplicaProBold.otf");
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		text = (TextView) findViewById(R.id.text);
		title1.setTypeface(ReplicaBold);	
		title2.setTypeface(ReplicaBold);
		text.setTypeface(Replica);
		start_button.setTypeface(ReplicaBold);
	}

	/**
	 * LinearLayout has no onResume, so this runs only when its owner calls it.
	 */
	public void onResume(){
		// inf stays null until a start tap finds no connection, so it is checked before the dialog
		// is used; with no dialog showing, nothing happens.
		if (Utils.isInternetConnectionAvailable(main) && inf != null && inf.isShowing()) {
			inf.cancel();
			viewFlow.snapToScreen(1);
		}
	}
}
