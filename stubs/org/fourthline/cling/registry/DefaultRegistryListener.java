// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

/**
 * A registry listener whose methods do nothing until overridden; jupnp's listener calls them, on
 * jupnp threads.
 */
public class DefaultRegistryListener {

	/**
	 * Only these six events are passed on. Cling's DefaultRegistryListener also has
	 * remoteDeviceUpdated, beforeShutdown and afterShutdown to override, and none of them exists
	 * here.
	 */
	final org.jupnp.registry.RegistryListener jupnp = new org.jupnp.registry.DefaultRegistryListener() {
		@Override
		public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
			DefaultRegistryListener.this.remoteDeviceDiscoveryStarted(new Registry(registry), new RemoteDevice(device));
		}

		@Override
		public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device, Exception ex) {
			DefaultRegistryListener.this.remoteDeviceDiscoveryFailed(new Registry(registry), new RemoteDevice(device), ex);
		}

		@Override
		public void remoteDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
			DefaultRegistryListener.this.remoteDeviceAdded(new Registry(registry), new RemoteDevice(device));
		}

		@Override
		public void remoteDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
			DefaultRegistryListener.this.remoteDeviceRemoved(new Registry(registry), new RemoteDevice(device));
		}

		@Override
		public void localDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
			DefaultRegistryListener.this.localDeviceAdded(new Registry(registry), new LocalDevice(device));
		}

		@Override
		public void localDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
			DefaultRegistryListener.this.localDeviceRemoved(new Registry(registry), new LocalDevice(device));
		}
	};

	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	/**
	 * Empty here. Cling's DefaultRegistryListener passes remote and local additions and removals
	 * on to deviceAdded and deviceRemoved, which this class lacks.
	 */
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}
}
