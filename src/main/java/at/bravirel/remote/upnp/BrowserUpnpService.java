/*
 * Starts the Cling Android UPnP service and supplies it a configuration built from the
 * WifiManager, using only the library's default settings.
 */
package at.bravirel.remote.upnp;

import android.net.wifi.WifiManager;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager) {
        };
    }
}
