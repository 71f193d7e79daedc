// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.message.header.STAllHeader;
import org.fourthline.cling.registry.Registry;

/** Wraps jupnp's control point: searches, and runs actions and subscriptions asynchronously. */
public class ControlPoint {

	private final org.jupnp.controlpoint.ControlPoint controlPoint;

	public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/**
	 * Returns nothing, where Cling's execute returns a Future for the running action.
	 */
	public void execute(ActionCallback callback) {
		controlPoint.execute(callback.jupnp());
	}

	public void execute(SubscriptionCallback callback) {
		controlPoint.execute(callback.jupnp);
	}

	public void search() {
		controlPoint.search();
	}

	public void search(STAllHeader header) {
		controlPoint.search(header.jupnp);
	}

	public Registry getRegistry() {
		return new Registry(controlPoint.getRegistry());
	}
}
