/*
 * Builds and holds the ordered pages of the main screen's flow view: the streaming main menu first
 * when streaming is on, then the chosen remote-control pages, and the settings page always last.
 * The constructor creates every remote page up front, all sharing one IR handler, and picks which
 * to show from the saved settings. At runtime, setStreaming and the per-remote toggle methods
 * insert or remove pages, tell main.viewFlow about each change, and then call
 * notifyDataSetChanged. remoteIndex holds the insertion point just before settings, so every add
 * or remove must keep it in step. getView returns the held page instances rather than building new
 * ones.
 */
package at.bravirel.remote.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.MainMenuView;
import at.bravirel.remote.views.ServerView;
import at.bravirel.remote.views.ir.AmplifierView;
import at.bravirel.remote.views.ir.CDBoxRSView;
import at.bravirel.remote.views.ir.CDBoxView;
import at.bravirel.remote.views.ir.CDPlayerView;
import at.bravirel.remote.views.ir.DACBoxView;
import at.bravirel.remote.views.ir.DVDView;
import at.bravirel.remote.views.ir.DockBoxView;
import at.bravirel.remote.views.ir.MediaBoxView;
import at.bravirel.remote.views.ir.PreBoxView;
import at.bravirel.remote.views.ir.ReceiverBoxView;
import at.bravirel.remote.views.ir.ReceiverView;
import at.bravirel.remote.views.ir.StereoBoxView;
import at.bravirel.remote.views.ir.TVView;
import at.bravirel.remote.views.ir.TunerBoxView;
import at.bravirel.remote.views.ir.TunerView;
import at.bravirel.remote.views.ir.maiaDSView;
import at.bravirel.remote.views.settings.SettingsView;

import java.util.ArrayList;

public class ViewFlowAdapter extends BaseAdapter 
{
	/**
	 * Page order for the flow view, with position 0 as the first screen. Settings stays the last
	 * element, which showSettingsDevices, showSettingsTidal and onBackPressed rely on.
	 */
	ArrayList<View> views = new ArrayList<View>();
	BoxControl main;
	/**
	 * One handler passed to the main menu and to every remote page, so all of them send through
	 * the same IR address.
	 */
	IrHandler IR;
	public MainMenuView mainMenu;
	public SettingsView settings;
	

	/**
	 * Index where the next toggled-on remote is inserted, equal to the current position of the
	 * settings page. Example: streaming on with two remotes gives [menu, A, B, settings] and a
	 * value of 3.
	 */
	int remoteIndex = 0;
	/**
	 * Set together with the presence of mainMenu at index 0, and read by onBackPressed and
	 * devicesFound to decide whether screen 0 is the menu.
	 */
	public boolean streaming = false;
	//Remote Views
	DACBoxView dacboxrs;
	PreBoxView prebox;
	StereoBoxView stereobox;
	CDBoxView cdbox;
	TunerBoxView tunerbox;
	DockBoxView dockbox;
	ReceiverBoxView receiverbox;
	MediaBoxView mediabox;
	maiaDSView maiads;
	CDBoxRSView cdboxrs;
	
	TVView tv;
	ReceiverView receiver;
	DVDView dvd;
	AmplifierView amplifier;
	CDPlayerView cdplayer;
	TunerView tuner;
	
	public ViewFlowAdapter(BoxControl main,String FullIp) 
	{
		super();
		this.main = main;
		settings = new SettingsView(main);
		// The stored "ir" setting gives the IR box's address; an empty one keeps FullIp.
		String irAddress = main.MySettings.getCommand("ir");
		IR = new IrHandler(main,irAddress.isEmpty() ? FullIp : irAddress,main.MySettings);
		
		String Streaming = main.MySettings.getCommand("streaming");
		mainMenu = new MainMenuView(main,this,IR,main.MySettings);
		// The menu goes first and shifts every later page by one, so remoteIndex starts at 1
		// instead of 0.
		if(Streaming != null && Streaming.equals("Streaming: Enabled"))
		{
			views.add(mainMenu);
			streaming = true;
			
			remoteIndex = 1;
		}
		
		// Every remote page is built whether or not it is shown, so the toggle and lock methods
		// below can act on any of them later.
		dacboxrs = new DACBoxView(main, IR);
		prebox = new PreBoxView(main, IR);
		stereobox = new StereoBoxView(main,IR);
		cdbox = new CDBoxView(main,IR);
		tunerbox = new TunerBoxView(main,IR);
		dockbox = new DockBoxView(main,IR);
		receiverbox = new ReceiverBoxView(main,IR);
		mediabox = new MediaBoxView(main, IR);
		maiads = new maiaDSView(main, IR);
		cdboxrs = new CDBoxRSView(main, IR);
		
		tv = new TVView(main, IR);
		receiver = new ReceiverView(main,IR);
		dvd = new DVDView(main,IR);
		amplifier = new AmplifierView(main,IR);
		cdplayer = new CDPlayerView(main,IR);
		tuner = new TunerView(main,IR);
		
		// With a saved remote list, pages are added in that list's order and their lock flags are
		// applied. Otherwise the fallback below reads one command per remote in a fixed order and
		// sets no lock state.
		ArrayList<ListItem> itemBuffer = main.MySettings.getRemotes();
		if(itemBuffer != null && itemBuffer.size()>0)
		{
			for (ListItem remote : itemBuffer) 
			{
				String remoteName = remote.getTitle();
				// A remote is shown only if its title matches exactly and it is selected. Each
				// match appends before settings and moves remoteIndex forward by one.
				if(remoteName.equals("MaiA DS") && remote.isSelcted())
				{
					maiads.setlocked(remote.isLocked());
					views.add(maiads);
					remoteIndex++;
				}
				if(remoteName.equals("CD Box RS") && remote.isSelcted())
				{
					cdboxrs.setlocked(remote.isLocked());
					views.add(cdboxrs);
					remoteIndex++;
				}
				
				if(remoteName.equals("DAC Box RS") && remote.isSelcted())
				{
					dacboxrs.setlocked(remote.isLocked());
					views.add(dacboxrs);
					remoteIndex++;
				}
				if(remoteName.equals("Pre Box RS, DS, S") && remote.isSelcted())
				{
					prebox.setlocked(remote.isLocked());
					views.add(prebox);
					remoteIndex++;	
				}
				if(remoteName.equals("Stereo Box DS, S") && remote.isSelcted())
				{
					stereobox.setlocked(remote.isLocked());
					views.add(stereobox);
					remoteIndex++;
				}
				if(remoteName.equals("CD Box DS, S") && remote.isSelcted())
				{
					cdbox.setlocked(remote.isLocked());
					views.add(cdbox);
					remoteIndex++;
				}
				if(remoteName.equals("Tuner Box S") && remote.isSelcted())
				{
					tunerbox.setlocked(remote.isLocked());
					views.add(tunerbox);
					remoteIndex++;
				}
				if(remoteName.equals("Dock Box S") && remote.isSelcted())
				{
					dockbox.setlocked(remote.isLocked());
					views.add(dockbox);
					remoteIndex++;
				}
				if(remoteName.equals("Receiver Box S") && remote.isSelcted())
				{
					receiverbox.setlocked(remote.isLocked());
					views.add(receiverbox);
					remoteIndex++;
				}
				if(remoteName.equals("Media Box S") && remote.isSelcted())
				{
					mediabox.setlocked(remote.isLocked());
					views.add(mediabox);
					remoteIndex++;
				}
				if(remoteName.equals("TV") && remote.isSelcted())
				{
					tv.setlocked(remote.isLocked());
					views.add(tv);
					remoteIndex++;
				}
				if(remoteName.equals("Receiver") && remote.isSelcted())
				{
					receiver.setlocked(remote.isLocked());
					views.add(receiver);
					remoteIndex++;
				}
				if(remoteName.equals("DVD Player") && remote.isSelcted())
				{
					dvd.setlocked(remote.isLocked());
					views.add(dvd);
					remoteIndex++;
				}
				if(remoteName.equals("Amplifier") && remote.isSelcted())
				{
					amplifier.setlocked(remote.isLocked());
					views.add(amplifier);
					remoteIndex++;
				}
				if(remoteName.equals("CD Player") && remote.isSelcted())
				{
					cdplayer.setlocked(remote.isLocked());
					views.add(cdplayer);
					remoteIndex++;
				}
				if(remoteName.equals("Tuner") && remote.isSelcted())
				{
					tuner.setlocked(remote.isLocked());
					views.add(tuner);
					remoteIndex++;
				}
			}
		}
		else
		{
			String IRsettings = main.MySettings.getCommand("maiads");
			// contains("on") matches any stored value that includes that substring, and a missing
			// (null) value leaves the page out.
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(maiads);
				remoteIndex++;
			}
			IRsettings = main.MySettings.getCommand("cdboxrs");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(cdboxrs);
				remoteIndex++;
			}
			
			IRsettings = main.MySettings.getCommand("dacboxrs");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(dacboxrs);
				remoteIndex++;
			}
			IRsettings = main.MySettings.getCommand("prebox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(prebox);
				remoteIndex++;	
			}
			IRsettings = main.MySettings.getCommand("stereobox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(stereobox);
				remoteIndex++;
			}
			IRsettings = main.MySettings.getCommand("cdbox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(cdbox);
				remoteIndex++;
			}
			IRsettings = main.MySettings.getCommand("tunerbox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(tunerbox);
				remoteIndex++;
			}
			IRsettings = main.MySettings.getCommand("dockbox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(dockbox);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("receiverbox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(receiverbox);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("mediabox");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(mediabox);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("tv");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(tv);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("receiver");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(receiver);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("dvdplayer");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(dvd);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("amplifier");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(amplifier);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("cdplayer");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(cdplayer);
				remoteIndex++;
			}	
			IRsettings = main.MySettings.getCommand("tuner");
			if(IRsettings != null && IRsettings.contains("on"))
			{
				views.add(tuner);
				remoteIndex++;
			}	
		}
		// Appended after all remotes, so settings sits at index remoteIndex.
		views.add(settings);
	}
	
	public void setSettingsDevices(BoxControl main, ControlPointView upnp_control,ServerView upnp_server,MainMenuView main_menu)
	{
		settings.setDevicesView(main, upnp_control, upnp_server, main_menu, main.MySettings);
	}
	
	public void showDevices()
	{
		settings.showDevices();
	}
	
	/**
	 * Index 0 is added or removed without checking the current state. Callers must pass the
	 * opposite of streaming, or a second menu would be inserted, or the first remote page would be
	 * removed in its place. The choice is also saved so the next constructor run restores it.
	 */
	public void setStreaming(boolean state)
	{
		streaming = state;
		if(streaming)
		{
			views.add(0,mainMenu);
			main.viewFlow.viewAdded();
			remoteIndex++;	
			main.MySettings.setCommand("streaming", "Streaming: Enabled");
		}
		else
		{
			views.remove(0);
			main.viewFlow.viewremoved();
			remoteIndex--;
			main.MySettings.setCommand("streaming", "Streaming: Disabled");
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The lock setters change a page's lock state without adding it to or removing it from views,
	 * so they work whether or not the page is shown.
	 */
	public void lockPreBox(boolean locked)
	{
		prebox.setlocked(locked);
	}
	
	public void lockStereoBox(boolean locked)
	{
		stereobox.setlocked(locked);
	}
	
	public void lockCDBox(boolean locked)
	{
		cdbox.setlocked(locked);
	}
	
	public void lockTunerBox(boolean locked)
	{
		tunerbox.setlocked(locked);
	}
	
	public void lockDockBox(boolean locked)
	{
		dockbox.setlocked(locked);
	}
	
	public void lockMediaBox(boolean locked)
	{
		mediabox.setlocked(locked);
	}
	
	public void lockReceiverBox(boolean locked)
	{
		receiverbox.setlocked(locked);
	}
	
	public void lockTV(boolean locked)
	{
		tv.setlocked(locked);
	}
	
	public void lockReceiver(boolean locked)
	{
		receiver.setlocked(locked);
	}
	
	public void lockDVDPlayer(boolean locked)
	{
		dvd.setlocked(locked);
	}
	
	public void lockAmplifier(boolean locked)
	{
		amplifier.setlocked(locked);
	}
	
	public void lockCDPlayer(boolean locked)
	{
		cdplayer.setlocked(locked);
	}
	
	public void lockTuner(boolean locked)
	{
		tuner.setlocked(locked);
	}
	
	/**
	 * The element is removed before it is reinserted, so to counts positions in the shortened
	 * list. Example: from 3, to 1 on [M, A, B, C, S] gives [M, C, A, B, S]. A to outside 0..size-1
	 * after removal throws IndexOutOfBoundsException. remoteIndex is not changed because the count
	 * stays the same.
	 */
	public void setOrder(int from, int to)
	{
		if(from < views.size())
		{
			View remote = views.get(from);
			views.remove(from);
			views.add(to, remote);
			notifyDataSetChanged();
		}
	}
	
	public void DACBox()
	{
		notifyDataSetChanged();
	}
	
	/**
	 * Each toggle method below follows the same pattern. If the page is absent, it is inserted at
	 * remoteIndex, just before settings, and the index grows. If present, it is removed wherever
	 * it is and the index shrinks. main.viewFlow is told before the adapter notifies its
	 * observers.
	 */
	public void PreBox()
	{
		if(!views.contains(prebox))
		{
			// Example: with [menu, TV, settings] and remoteIndex 2, the page lands at 2, giving
			// [menu, TV, Pre, settings], and remoteIndex becomes 3.
			views.add(remoteIndex, prebox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			// Removes by object match, so a page that setOrder has moved is still found.
			views.remove(prebox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void ReceiverBox()
	{
		if(!views.contains(receiverbox))
		{
			views.add(remoteIndex, receiverbox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(receiverbox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
		
	}
	
	public void StereoBox()
	{
		if(!views.contains(stereobox))
		{
			views.add(remoteIndex, stereobox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
			
		else
		{
			views.remove(stereobox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void CDBox()
	{
		if(!views.contains(cdbox))
		{
			views.add(remoteIndex, cdbox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(cdbox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void TunerBox()
	{
		if(!views.contains(tunerbox))
		{
			views.add(remoteIndex, tunerbox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(tunerbox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void DockBox()
	{
		if(!views.contains(dockbox))
		{
			views.add(remoteIndex, dockbox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(dockbox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void MediaBox()
	{
		if(!views.contains(mediabox))
		{
			views.add(remoteIndex, mediabox);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(mediabox);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void TV()
	{
		if(!views.contains(tv))
		{
			views.add(remoteIndex, tv);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(tv);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void Receiver()
	{
		if(!views.contains(receiver))
		{
			views.add(remoteIndex, receiver);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(receiver);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void DVD()
	{
		if(!views.contains(dvd))
		{
			views.add(remoteIndex, dvd);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(dvd);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void Amplifier()
	{
		if(!views.contains(amplifier))
		{
			views.add(remoteIndex, amplifier);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(amplifier);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void CDPlayer()
	{
		if(!views.contains(cdplayer))
		{
			views.add(remoteIndex, cdplayer);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(cdplayer);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	public void Tuner()
	{
		if(!views.contains(tuner))
		{
			views.add(remoteIndex, tuner);
			main.viewFlow.viewAdded();
			remoteIndex++;
		}
		else
		{
			views.remove(tuner);
			main.viewFlow.viewremoved();
			remoteIndex--;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * settings is always the last page, so size-1 selects it before the devices panel is opened.
	 */
	public void showSettingsDevices()
	{
		main.viewFlow.setSelection(views.size()-1);
		settings.showDevices();
	}
	/**
	 * Uses the same last-page selection as showSettingsDevices, then opens the Tidal panel.
	 */
	public void showSettingsTidal()
	{
		main.viewFlow.setSelection(views.size()-1);
		settings.showTidal();
	}
	
	/**
	 * Screen 0 goes to the main menu while streaming shows it, and the last screen goes to
	 * settings. Back presses on remote pages are not consumed.
	 */
	public boolean onBackPressed()
	{
		if(streaming && main.viewFlow.mCurrentScreen == 0)
		{
			return mainMenu.onBackPressed();
		}
		else if(main.viewFlow.mCurrentScreen == getCount()-1)
		{
			return settings.onBackPressed();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Settings and the main menu get their own cleanup first and are then dropped. With mainMenu
	 * null, devicesFound returns true and onVolumeButton skips the menu.
	 */
	public void onDestroy()
	{
		if(AppSettings.LOGGING)
		{
			Log.d("BoxControl", "ViewFlowAdapter STOP");
		}
		if(settings != null) 
		{
			settings.onDestroy();
		}
		if(mainMenu != null) 
		{
			mainMenu.onDestroy();
		}
		mainMenu = null;
		cdbox = null;
		settings = null;
	}
	
	public void onVolumeButton(int vol,int position)
	{
		// Only the page at position 0 forwards volume, and only to the main menu.
		if(position == 0 && mainMenu != null)
		{
			mainMenu.setVolume(vol);
		}
		
		if(position == 1 && cdbox != null)
		{
			
		}
	}
	
	/**
	 * Without streaming, no device lookup applies, so this reports true. Otherwise it defers to
	 * the settings page's device search.
	 */
	public boolean devicesFound()
	{
		if(mainMenu != null && streaming)
		{
			return settings.deviceFOund();
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Passes the position straight to the activity, which owns the flow view.
	 */
	public void jumpTo(int pos)
	{
		main.jumpTo(pos);
	}
	
	@Override
	public int getCount() 
	{
		return views.size();
	}

	/**
	 * Returns the position number itself, not the page, so getView is the only way to reach a
	 * page.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * convertView is ignored. Each position maps to one long-lived View instance held in views, so
	 * the flow view shows the same objects that the toggle and lock methods change.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return views.get(position);
	}
}
