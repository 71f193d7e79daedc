// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/** Wraps jupnp's DIDL-Lite content: the containers and items of a ContentDirectory result. */
public class DIDLContent {

	public final org.jupnp.support.model.DIDLContent jupnp;

	public DIDLContent() {
		this(new org.jupnp.support.model.DIDLContent());
	}

	public DIDLContent(org.jupnp.support.model.DIDLContent content) {
		jupnp = content;
	}

	public List<Container> getContainers() {
		// Builds a new list on each call, so adding to it doesn't change the content, where Cling
		// returns its own list; use addItem.
		List<Container> containers = new ArrayList<Container>();
		for (org.jupnp.support.model.container.Container container : jupnp.getContainers())
			containers.add(new Container(container));
		return containers;
	}

	public List<Item> getItems() {
		List<Item> items = new ArrayList<Item>();
		for (org.jupnp.support.model.item.Item item : jupnp.getItems())
			items.add(new Item(item));
		return items;
	}

	public void addItem(Item item) {
		jupnp.addItem(item.jupnp);
	}
}
