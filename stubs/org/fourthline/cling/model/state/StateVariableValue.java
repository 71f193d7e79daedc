// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.state;

/** Wraps the value of one of a service's state variables, as evented. */
public class StateVariableValue {

	private final org.jupnp.model.state.StateVariableValue<?> value;

	public StateVariableValue(org.jupnp.model.state.StateVariableValue<?> value) {
		this.value = value;
	}

	public Object getValue() {
		return value.getValue();
	}

	/** The value as the UPnP string of its datatype. */
	@Override
	public String toString() {
		return value.toString();
	}
}
