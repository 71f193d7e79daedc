// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** AVTransport SetAVTransportURI of instance 0, run by jupnp's SetAVTransportURI. */
public abstract class SetAVTransportURI extends ActionCallback {

	private final org.jupnp.controlpoint.ActionCallback callback;

	public SetAVTransportURI(Service<?, ?> service, String uri, String metadata) {
		super(null);
		callback = new org.jupnp.support.avtransport.callback.SetAVTransportURI(service.jupnp, uri, metadata) {
			@Override
			public void success(org.jupnp.model.action.ActionInvocation invocation) {
				SetAVTransportURI.this.success(new ActionInvocation(invocation));
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation invocation, org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
				failed(invocation, operation, defaultMsg);
			}
		};
	}

	@Override
	protected org.jupnp.controlpoint.ActionCallback jupnp() {
		return callback;
	}
}
