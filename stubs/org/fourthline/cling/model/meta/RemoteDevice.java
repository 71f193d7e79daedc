// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.meta;

/** A device found on the network. */
public class RemoteDevice extends Device<Object, RemoteDevice, Service> {

	public RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
		super(device);
	}
}
