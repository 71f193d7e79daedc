// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;

import org.fourthline.cling.model.meta.Device;

/** Wraps jupnp's registry of the devices the stack knows. */
public class Registry {

	private final org.jupnp.registry.Registry registry;

	public Registry(org.jupnp.registry.Registry registry) {
		this.registry = registry;
	}

	public void removeAllRemoteDevices() {
		registry.removeAllRemoteDevices();
	}

	public Collection<Device> getDevices() {
		Collection<Device> devices = new ArrayList<Device>();
		// Every element is a plain Device, never a RemoteDevice or LocalDevice as in Cling.
		for (org.jupnp.model.meta.Device<?, ?, ?> device : registry.getDevices())
			devices.add(new Device<Object, Object, Object>(device));
		return devices;
	}

	public void addListener(DefaultRegistryListener listener) {
		registry.addListener(listener.jupnp);
	}

	public void removeListener(DefaultRegistryListener listener) {
		registry.removeListener(listener.jupnp);
	}
}
