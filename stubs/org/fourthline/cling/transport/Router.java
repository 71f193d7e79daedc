// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.transport;

import org.jupnp.transport.RouterException;

/** Wraps jupnp's router, the network side of the stack. */
public class Router {

	private final org.jupnp.transport.Router router;

	public Router(org.jupnp.transport.Router router) {
		this.router = router;
	}

	public void shutdown() {
		try {
			router.shutdown();
		} catch (RouterException e) {
			// Fails unchecked here, where Cling's Router.shutdown throws the checked
			// RouterException.
			throw new IllegalStateException(e);
		}
	}
}
