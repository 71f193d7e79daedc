// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.meta;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.types.DeviceType;

/**
 * Wraps a device jupnp knows. Its details and type are jupnp's own; two wrappers of one device are
 * equal. The type parameters are only there for the callers' declarations (Device<?, ?, Service>).
 */
public class Device<I, D, S> {

	public final org.jupnp.model.meta.Device<?, ?, ?> jupnp;

	public Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
		jupnp = device;
	}

	public DeviceDetails getDetails() {
		return jupnp.getDetails();
	}

	public DeviceType getType() {
		return jupnp.getType();
	}

	public Service[] getServices() {
		org.jupnp.model.meta.Service<?, ?>[] services = jupnp.getServices();
		// Builds new Service wrappers on each call, and Service has no equals here, so wrappers
		// from two calls never compare equal, where Cling returns the device's own service
		// objects.
		Service[] wrapped = new Service[services.length];
		for (int i = 0; i < services.length; i++)
			wrapped[i] = new Service<Object, Object>(services[i]);
		return wrapped;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Device && jupnp.equals(((Device<?, ?, ?>) other).jupnp);
	}

	@Override
	public int hashCode() {
		return jupnp.hashCode();
	}
}
