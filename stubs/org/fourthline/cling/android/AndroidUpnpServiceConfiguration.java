// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.android;

import android.net.wifi.WifiManager;

import standin.LoopbackUpnpConfiguration;

/**
 * The stack's configuration: a plain stand-in for the phone's Wi-Fi network that uses the loopback
 * interface only (see LoopbackUpnpConfiguration), so nothing leaves this machine. The Wi-Fi manager
 * is not needed for that.
 */
public class AndroidUpnpServiceConfiguration extends LoopbackUpnpConfiguration {

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
	}
}
