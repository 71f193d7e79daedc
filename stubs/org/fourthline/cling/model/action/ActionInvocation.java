// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Action;

/** Wraps jupnp's invocation of an action: its input values and, after a run, its output values. */
public class ActionInvocation {

	public final org.jupnp.model.action.ActionInvocation<?> jupnp;

	@SuppressWarnings({"rawtypes", "unchecked"})
	public ActionInvocation(Action action) {
		this(new org.jupnp.model.action.ActionInvocation(action.jupnp));
	}

	public ActionInvocation(org.jupnp.model.action.ActionInvocation<?> invocation) {
		jupnp = invocation;
	}

	/** A string value is converted to the argument's UPnP datatype. */
	public void setInput(String argumentName, Object value) {
		jupnp.setInput(argumentName, value);
	}

	public ActionArgumentValue[] getOutput() {
		org.jupnp.model.action.ActionArgumentValue<?>[] output = jupnp.getOutput();
		ActionArgumentValue[] wrapped = new ActionArgumentValue[output.length];
		for (int i = 0; i < output.length; i++)
			wrapped[i] = new ActionArgumentValue(output[i]);
		return wrapped;
	}
}
