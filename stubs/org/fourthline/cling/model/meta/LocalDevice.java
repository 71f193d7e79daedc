// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.meta;

/** A device this stack hosts. */
public class LocalDevice extends Device<Object, LocalDevice, Service> {

	public LocalDevice(org.jupnp.model.meta.LocalDevice device) {
		super(device);
	}
}
