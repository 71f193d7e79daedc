// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling;

import org.fourthline.cling.transport.Router;

/** Wraps jupnp's running UPnP stack. */
public class UpnpService {

	private final org.jupnp.UpnpService upnpService;

	public UpnpService(org.jupnp.UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	/**
	 * Gives a new wrapper on each call, where Cling returns the stack's one Router.
	 */
	public Router getRouter() {
		return new Router(upnpService.getRouter());
	}

	public void shutdown() {
		upnpService.shutdown();
	}
}
