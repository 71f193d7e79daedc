// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model.container;

import org.fourthline.cling.support.model.DIDLObject;

/** Wraps a jupnp DIDL-Lite container (a folder, an album...). */
public class Container extends DIDLObject {

	public Container(org.jupnp.support.model.container.Container container) {
		super(container);
	}
}
