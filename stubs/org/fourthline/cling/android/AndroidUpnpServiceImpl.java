// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;
import org.jupnp.UpnpServiceImpl;

/**
 * The Android service that runs a jupnp UPnP stack while it exists: started in onCreate with the
 * configuration createConfiguration returns, shut down in onDestroy. Its binder is an
 * AndroidUpnpService.
 */
public class AndroidUpnpServiceImpl extends Service {

	private org.jupnp.UpnpService upnpService;

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl(createConfiguration((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)));
		upnpService.startup();
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Gives a new binder on each bind, where Cling's service hands every client the same
		// binder field.
		return new UpnpBinder();
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	private class UpnpBinder extends Binder implements AndroidUpnpService {

		public UpnpService get() {
			// Gives a new wrapper on each call, where Cling's binder returns the running service
			// itself.
			return new UpnpService(upnpService);
		}

		public Registry getRegistry() {
			return new Registry(upnpService.getRegistry());
		}

		public ControlPoint getControlPoint() {
			return new ControlPoint(upnpService.getControlPoint());
		}
	}
}
