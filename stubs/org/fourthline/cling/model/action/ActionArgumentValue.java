// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.action;

/** Wraps the value of one argument of a jupnp action invocation. */
public class ActionArgumentValue {

	private final org.jupnp.model.action.ActionArgumentValue<?> value;

	public ActionArgumentValue(org.jupnp.model.action.ActionArgumentValue<?> value) {
		this.value = value;
	}

	/**
	 * This class has no toString of its own, so printing it gives Object's form, not the value as
	 * Cling's does.
	 */
	public Object getValue() {
		return value.getValue();
	}
}
