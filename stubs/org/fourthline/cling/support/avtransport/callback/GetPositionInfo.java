// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

/** AVTransport GetPositionInfo of instance 0, run by jupnp's GetPositionInfo. */
public abstract class GetPositionInfo extends ActionCallback {

	private final Service<?, ?> service;

	public GetPositionInfo(Service<?, ?> service) {
		super(null);
		this.service = service;
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);

	@Override
	protected org.jupnp.controlpoint.ActionCallback jupnp() {
		// Builds a new jupnp callback, with a new invocation, for each execute, where Cling's
		// callback keeps the one invocation it was built with.
		return new org.jupnp.support.avtransport.callback.GetPositionInfo(service.jupnp) {
			@Override
			public void received(org.jupnp.model.action.ActionInvocation<?> invocation, org.jupnp.support.model.PositionInfo positionInfo) {
				GetPositionInfo.this.received(new ActionInvocation(invocation), new PositionInfo(positionInfo));
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation invocation, org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
				failed(invocation, operation, defaultMsg);
			}
		};
	}
}
