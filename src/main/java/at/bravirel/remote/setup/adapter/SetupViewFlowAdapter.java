/*
 * Supplies the setup ViewFlow's pages from a list of prebuilt views and tracks the current page
 * through a switch listener. Building the adapter binds BrowserUpnpService. Once connected, the
 * registry listener is fed the known devices, and each added or removed device is routed on the UI
 * thread by type: renderers go to the media-player page and servers to the media-library page. The
 * remotes page is inserted or removed by setRemote. The UPnP stack is shut down in onDestroy only
 * when closeUpNPStack is true.
 */
package at.bravirel.remote.setup.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.views.Devices_View;
import at.bravirel.remote.setup.views.Media_Library_View;
import at.bravirel.remote.setup.views.Media_Player_View;
import at.bravirel.remote.setup.views.Remotes_View;
import at.bravirel.remote.setup.views.Welcome_View;
import at.bravirel.remote.upnp.BrowserUpnpService;

import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.taptwo.android.widget.ViewFlow;

public class SetupViewFlowAdapter extends BaseAdapter{


	// view list of adapter	
	public ArrayList<View> views;

	// ARRAYS OF VIEWS
	private Welcome_View setup_one;
	private Devices_View setup_two;
	private Media_Library_View setup_three;
	private Media_Player_View setup_four;
	private Remotes_View remotes;

	/**
	 * Written by the switch listener and read by getposition for back navigation.
	 */
	private int position;

	private SetupActivity main;
	private ViewFlow viewFlow;
	/**
	 * The UPnP stack is left running on destroy while this is false.
	 */
	public boolean closeUpNPStack = false;

	private MyBrowseRegistryListener registryListener;

	public SetupViewFlowAdapter(SetupActivity main,ViewFlow viewFlow){

		views  = new ArrayList<View>();
		this.main = main;
		this.viewFlow = viewFlow;
		viewFlow.setOnViewSwitchListener((page, pagePosition) -> position = pagePosition);

		setup_one = new Welcome_View(main,viewFlow);
		setup_two = new Devices_View(main,viewFlow);
		setup_three = new Media_Library_View(main,viewFlow);
		setup_four = new Media_Player_View(main,viewFlow);
		remotes = new Remotes_View(main, viewFlow);

		// In a new adapter this field is always null, so every constructor call creates the
		// listener and binds the service.
		if(registryListener == null){

			registryListener = new MyBrowseRegistryListener();

			// Binding is asynchronous, so devices arrive only after onServiceConnected runs.
			main.bindService(
					new Intent(main, BrowserUpnpService.class),
					serviceConnection,
					Context.BIND_AUTO_CREATE
					);

		}

		// The remotes view is built but not added here; setRemote adds it.
		views.add(setup_one);
		views.add(setup_two);
		views.add(setup_three);
		views.add(setup_four);
	}

	/**
	 * Any text containing "Disabled", such as "Remote Disabled", removes the remotes page. Other
	 * text inserts it at index 4, which works because the list then holds exactly the four fixed
	 * views.
	 */
	public void setRemote(String text){

		//remove remote view if Disabled

		if(text.contains("Disabled") && views.contains(remotes)){

			views.remove(remotes);
			viewFlow.viewremoved();			
		}else if(!text.contains("Disabled") && !views.contains(remotes)){

			views.add(4,remotes);
			viewFlow.viewAdded();	
		}
		// Called even when the page set did not change.
		notifyDataSetChanged();
	}

	public void onResume(){

		// Only the welcome page receives onResume.
		setup_one.onResume();
	}

	public void onDestroy(){

		if(upnpService != null && closeUpNPStack){

			// The listener is removed first so no device callbacks reach the views during
			// shutdown.
			upnpService.getRegistry().removeListener(registryListener);

			upnpService.get().getRouter().shutdown();
			upnpService.get().shutdown();

			upnpService = null;

			// unbindService throws IllegalArgumentException when the connection is not registered,
			// and that exception is ignored here.
			try{
				main.unbindService(serviceConnection);
			}catch(IllegalArgumentException e){

			}
		}
	}


	private AndroidUpnpService upnpService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			// Remote devices are cleared and whatever remains is replayed to the listener before
			// it subscribes. A fresh search is then started.
			upnpService = (AndroidUpnpService) service;
			// Refresh the list with all known devices

			upnpService.getRegistry().removeAllRemoteDevices();


			for (Device<?, ?, ?> device : upnpService.getRegistry().getDevices()) {

				registryListener.deviceAdded(device);
			}

			// Getting ready for future device advertisements
			upnpService.getRegistry().addListener(registryListener);

			// Search asynchronously for all devices on the local network
			upnpService.getControlPoint().search();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Later calls to searchNetwork and onDestroy do nothing once this is null.
			upnpService = null;

		}
	};

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, boxed as an Integer, rather than a view.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getposition(){

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returns the prebuilt view and ignores convertView, so each page keeps its state.
		return views.get(position);
	}

	public void searchNetwork() {

		// Does nothing until the service has connected.
		if (upnpService != null) {

			upnpService.getRegistry().removeAllRemoteDevices();
			upnpService.getControlPoint().search();
		}
	}

	public class MyBrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device){
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device,Exception ex) {

		}

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			deviceRemoved(device);
		}

		public void deviceAdded(final Device device) {

			main.runOnUiThread(new Runnable() {
				public void run() {

					// Holds the device type name, which is compared to "MediaRenderer" and
					// "MediaServer"; other types are ignored.
					final String deviceType = device.getType().getType();

					// addDevice runs once for each service that has at least one action, so a
					// renderer with two such services is passed to the player page twice.
					for (Service service : device.getServices()) {

						Action[] actions = service.getActions();
						if (actions.length > 0) {

							if (deviceType.equals("MediaRenderer")) {

								setup_four.addDevice(device);
							}
							else if (deviceType.equals("MediaServer")) {

								setup_three.addDevice(device);
							}
						}
					}
				}
			});
		}

		/**
		 * Mirrors deviceAdded: removeDevice runs once for each service with actions, on the UI
		 * thread.
		 */
		public void deviceRemoved(final Device device) {

			main.runOnUiThread(new Runnable() {
				public void run() {

					final String deviceType = device.getType().getType();

					for (Service service : device.getServices()) {

						Action[] actions = service.getActions();
						if (actions.length > 0) {
							if (deviceType.equals("MediaRenderer")) {

								setup_four.removeDevice(device);
							}
							else if (deviceType.equals("MediaServer")) {

								setup_three.removeDevice(device);
							}
						}
					}
				}
			});
		}

	}

}
