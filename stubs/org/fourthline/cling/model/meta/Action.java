// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.meta;

/** Wraps an action of a service jupnp knows. */
public class Action {

	public final org.jupnp.model.meta.Action<?> jupnp;

	public Action(org.jupnp.model.meta.Action<?> action) {
		jupnp = action;
	}
}
