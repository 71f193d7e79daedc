// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * Runs an action invocation through jupnp's ActionCallback and reports its outcome to success or
 * failure, on a jupnp thread.
 */
public abstract class ActionCallback {

	/** Null in the subclasses that run one of jupnp's own callbacks instead (see jupnp()). */
	private final ActionInvocation invocation;

	protected ActionCallback(ActionInvocation invocation) {
		this.invocation = invocation;
	}

	/**
	 * Does nothing unless overridden, where Cling's ActionCallback declares success abstract.
	 */
	public void success(ActionInvocation invocation) {
	}

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

	/** The jupnp callback that ControlPoint.execute runs for this one; a new one for each run here. */
	protected org.jupnp.controlpoint.ActionCallback jupnp() {
		return new org.jupnp.controlpoint.ActionCallback(invocation.jupnp) {
			@Override
			public void success(org.jupnp.model.action.ActionInvocation jupnpInvocation) {
				ActionCallback.this.success(invocation);
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation jupnpInvocation, org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
				failed(jupnpInvocation, operation, defaultMsg);
			}
		};
	}

	/** Hands a failure reported by jupnp on to failure. */
	protected void failed(org.jupnp.model.action.ActionInvocation<?> invocation, org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
		failure(new ActionInvocation(invocation), UpnpResponse.of(operation), defaultMsg);
	}
}
