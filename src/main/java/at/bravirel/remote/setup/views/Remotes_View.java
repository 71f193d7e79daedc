/*
 * Setup page listing the remote types the user can choose. init fills the adapter with sixteen
 * fixed entries, ten marked locked followed by six unlocked, and hands the adapter's item list to
 * the activity's settings. A row tap goes to the adapter's setChecked and then stores that row's
 * title and selected flag through setRemote. The weiter button closes setup and opens BoxControl.
 */
package at.bravirel.remote.setup.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;
import at.bravirel.remote.adapter.SetupRemotesListAdapter;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;

import org.taptwo.android.widget.ViewFlow;

public class Remotes_View extends LinearLayout {
	private SetupActivity main;
	
	private ListView remoteslist;
	private SetupRemotesListAdapter renderer_adapter;
		
	private Button weiterButton;

	public Remotes_View(SetupActivity main, ViewFlow viewFlow) {
		super(main);
		this.main = main;
		init();
	}

	private void init() {

		this.setOrientation(VERTICAL);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.setup_remotes, this, true);
	
		remoteslist = (ListView) findViewById(R.id.remoteslist);
		
		renderer_adapter = new SetupRemotesListAdapter(main);
		
		remoteslist.setAdapter(renderer_adapter);
		
		remoteslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The item is fetched before setChecked, but isSelcted is read afterwards, so the
				// stored flag is whatever setChecked left on it.
				ListItem sel = renderer_adapter.getItem(position);
				renderer_adapter.setChecked(position);
				main.MySettings.setRemote(sel.getTitle(),sel.isSelcted());
			
			}
		});
		


		// Locked entries are added first, so they fill the first ten rows and the unlocked ones
		// come after them in this order.
		ListItem prebox = new ListItem();
		prebox.setLocked(true);
		prebox.setTitle("Pre Box RS, DS, S" );
		renderer_adapter.addItem(prebox);

		ListItem dacboxrs = new ListItem();
		dacboxrs.setLocked(true);
		dacboxrs.setTitle("DAC Box RS" );
		renderer_adapter.addItem(dacboxrs);
		
		ListItem maiads = new ListItem();
		maiads.setLocked(true);
		maiads.setTitle("MaiA DS" );
		renderer_adapter.addItem(maiads);
		
		ListItem cdboxrs = new ListItem();
		cdboxrs.setLocked(true);
		cdboxrs.setTitle("CD Box RS" );
		renderer_adapter.addItem(cdboxrs);

		ListItem stereobox = new ListItem();
		stereobox.setLocked(true);
		stereobox.setTitle("Stereo Box DS, S" );
		renderer_adapter.addItem(stereobox);

		ListItem cdbox = new ListItem();
		cdbox.setLocked(true);
		cdbox.setTitle("CD Box DS, S" );
		renderer_adapter.addItem(cdbox);

		ListItem tunerbox = new ListItem();
		tunerbox.setLocked(true);
		tunerbox.setTitle("Tuner Box S" );
		renderer_adapter.addItem(tunerbox);

		ListItem dockbox = new ListItem();
		dockbox.setLocked(true);
		dockbox.setTitle("Dock Box S" );
		renderer_adapter.addItem(dockbox);

		ListItem receiverbox = new ListItem();
		receiverbox.setLocked(true);
		receiverbox.setTitle("Receiver Box S" );
		renderer_adapter.addItem(receiverbox);
		
		ListItem mediabox = new ListItem();
		mediabox.setLocked(true);
		mediabox.setTitle("Media Box S" );
		renderer_adapter.addItem(mediabox);
		
		// From here on the entries are not locked.
		ListItem tv = new ListItem();
		tv.setTitle("TV" );
		renderer_adapter.addItem(tv);

		ListItem receiver = new ListItem();
		receiver.setTitle("Receiver");
		renderer_adapter.addItem(receiver);

		ListItem dvdplayer = new ListItem();
		dvdplayer.setTitle("DVD Player" );
		renderer_adapter.addItem(dvdplayer);

		ListItem amplifier = new ListItem();
		amplifier.setTitle("Amplifier" );
		renderer_adapter.addItem(amplifier);

		ListItem cdplayer = new ListItem();
		cdplayer.setTitle("CD Player" );
		renderer_adapter.addItem(cdplayer);

		ListItem tuner = new ListItem();
		tuner.setTitle("Tuner" );
		renderer_adapter.addItem(tuner);



		// Runs after all sixteen entries are added, so settings see the full list.
		main.MySettings.setRemotes(renderer_adapter.getItems());
		

		weiterButton = (Button) findViewById(R.id.weiter_button);
		weiterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag on the activity's flow adapter is cleared before settings are marked
				// set and the activity finishes.
				main.viewFlowAdapter.closeUpNPStack = false;
				main.MySettings.setCommand("settings", "set");
				main.finish();
				// The new activity is started after finish was requested; both take effect once
				// this click returns.
				Intent start = new Intent(main, BoxControl.class);
				main.startActivity(start);
			}
		});
	}
}
