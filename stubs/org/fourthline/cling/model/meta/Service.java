// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.meta;

import org.jupnp.model.types.ServiceType;

/**
 * Wraps a service of a device jupnp knows; its type is jupnp's own. The type parameters are only
 * there for the callers' declarations (Service<?, ?>).
 */
public class Service<D, S> {

	public final org.jupnp.model.meta.Service<?, ?> jupnp;

	public Service(org.jupnp.model.meta.Service<?, ?> service) {
		jupnp = service;
	}

	/** Null when the service has no action of that name. */
	public Action getAction(String name) {
		org.jupnp.model.meta.Action<?> action = jupnp.getAction(name);
		return action == null ? null : new Action(action);
	}

	public Action[] getActions() {
		org.jupnp.model.meta.Action<?>[] actions = jupnp.getActions();
		if (actions == null)
			return null;
		Action[] wrapped = new Action[actions.length];
		for (int i = 0; i < actions.length; i++)
			wrapped[i] = new Action(actions[i]);
		return wrapped;
	}

	public ServiceType getServiceType() {
		return jupnp.getServiceType();
	}
}
