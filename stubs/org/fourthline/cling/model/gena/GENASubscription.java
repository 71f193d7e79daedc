// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.gena;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.state.StateVariableValue;

/** Wraps jupnp's subscription to a service's events. */
public class GENASubscription {

	private final org.jupnp.model.gena.GENASubscription<?> subscription;

	private GENASubscription(org.jupnp.model.gena.GENASubscription<?> subscription) {
		this.subscription = subscription;
	}

	/** Null for null (jupnp reports some failures without a subscription). */
	public static GENASubscription of(org.jupnp.model.gena.GENASubscription<?> subscription) {
		return subscription == null ? null : new GENASubscription(subscription);
	}

	/** The last evented values by state variable name. */
	public Map<String, StateVariableValue> getCurrentValues() {
		Map<String, ? extends org.jupnp.model.state.StateVariableValue<?>> values = subscription.getCurrentValues();
		// Builds a new map on each call, a snapshot: later events don't show in it and changes to
		// it don't reach the subscription, where Cling hands out the subscription's own map.
		Map<String, StateVariableValue> wrapped = new LinkedHashMap<String, StateVariableValue>();
		for (Map.Entry<String, ? extends org.jupnp.model.state.StateVariableValue<?>> value : values.entrySet())
			wrapped.put(value.getKey(), new StateVariableValue(value.getValue()));
		return wrapped;
	}
}
