// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

/** Wraps a jupnp DIDL-Lite item (a track...). */
public class Item extends DIDLObject {

	public final org.jupnp.support.model.item.Item jupnp;

	public Item(org.jupnp.support.model.item.Item item) {
		super(item);
		jupnp = item;
	}

	public List<Res> getResources() {
		List<Res> resources = new ArrayList<Res>();
		// Builds a new list on each call, where Cling returns the item's own list.
		for (org.jupnp.support.model.Res res : jupnp.getResources())
			resources.add(new Res(res));
		return resources;
	}
}
