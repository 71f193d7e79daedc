/*
 * Runs the fullscreen setup wizard, whose pages live in a ViewFlow fed by SetupViewFlowAdapter
 * with a circle indicator. Without intent extras it checks the network first: if a connection
 * exists it waits SPLASHTIME on a background thread and then swaps the splash layout for the main
 * one. Otherwise it shows a dialog, and onResume starts the same delay once a connection appears.
 * Back steps to the previous page instead of closing, and teardown is handed to the adapter.
 */
package at.bravirel.remote.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.setup.adapter.SetupViewFlowAdapter;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.tools.Utils;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class SetupActivity extends Activity {

	public Settings MySettings;

	// FOR CUSTOM VIEW FLOW
	public SetupViewFlowAdapter viewFlowAdapter;
	private ViewFlow viewFlow;

	private LinearLayout main_layout ;


	private final Handler mHandler = new Handler();  
	private LinearLayout splash_layout;

	/**
	 * Splash delay in milliseconds.
	 */
	private static int SPLASHTIME = 2000; //2 seconds

	private InformationDialog inf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setup_main);

		MySettings = new Settings(this);

		splash_layout = (LinearLayout)findViewById(R.id.splash_layout);

		main_layout = (LinearLayout)findViewById(R.id.setup_main_layout);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);

		viewFlowAdapter = new SetupViewFlowAdapter(this,viewFlow);
		/* Sets the ADAPTER to the ViewFlow */
		viewFlow.setAdapter(viewFlowAdapter,0);

		/* Now we can look for the childCount of the viewFlow */
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

		viewFlow.setFlowIndicator(indic);

		viewFlow.setLocked(true);

		// If extras are present, the splash and the network check are skipped and the wizard shows
		// at once.
		Bundle b = getIntent().getExtras();

		if (b == null){
			if(Utils.isInternetConnectionAvailable(this)){

				StartDelayOne();	

			}else
			{

				// The dialog asks the user to connect the phone to a WLAN network.
				inf  =  new InformationDialog(SetupActivity.this, "Hinweis");
				inf.show();
				inf.set_message("Bitte stellen Sie sicher das ihr Smart Phone mit einem WLAN Netzwerk verbunden ist");
				inf.ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// OK closes the wizard.
						SetupActivity.this.finish();
					}
				});

				inf.settings.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The dialog stays open while Wi-Fi settings are shown, so onResume can
						// dismiss it when the user returns connected.
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					}
				});

			}

		}
		else{

			showFirstScreen();
		}

	}

	/**
	 * Sleeps on a separate thread so the UI thread is not blocked, then posts mUpdateResults to
	 * mHandler, because views may only be changed on the UI thread.
	 */
	public void StartDelayOne() {

		// Start lengthy operation in a background thread
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(SPLASHTIME);    


					// Now we use the Handler to post back to the main thread
					mHandler.post(mUpdateResults);


				} catch (InterruptedException e) {

					// If interrupted, nothing is posted and the splash stays visible.
					e.printStackTrace();
				}  
			}
		};
		t.start();

	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {

			showFirstScreen();

		}
	};

	public void showFirstScreen(){

		splash_layout.setVisibility(View.GONE);

		main_layout.setVisibility(View.VISIBLE);
	}



	@Override
	public void onBackPressed() {

		// The page index comes from the adapter's switch listener. On page 0 back does nothing,
		// since super is never called and the activity is not finished.
		int pos = viewFlowAdapter.getposition();

		if(	pos > 0){

			viewFlow.snapToScreen(pos -1);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu item id 0 is the only item and is handled in onOptionsItemSelected.
		menu.add(0, 0, 0,"Beenden").setIcon(android.R.drawable.ic_delete);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 0:
			finish();
		}
		// Returns false even after handling item 0.
		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();

		viewFlowAdapter.onResume();

		// This applies only while the no-network dialog is still showing, which happens after the
		// user returns from Wi-Fi settings.
		if(inf != null && inf.isShowing())
		{
			if(Utils.isInternetConnectionAvailable(this)){

				inf.cancel();

				StartDelayOne();
			}

		}

	}

	@Override
	protected void onDestroy() {

		// The adapter stops the UPnP stack only when its closeUpNPStack flag is set.
		viewFlowAdapter.onDestroy();//destroy upnp stack	

		super.onDestroy();
	}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Forwarded because the ViewFlow has its own onConfigurationChanged.
        viewFlow.onConfigurationChanged(newConfig);
    }

}
