// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/**
 * AVTransport SetNextAVTransportURI of instance 0: the URI the renderer plays when the current one
 * ends. jupnp has no callback of its own for it, so this runs the plain invocation.
 */
public abstract class SetNextAVTransportURI extends ActionCallback {

	public SetNextAVTransportURI(Service<?, ?> service, String uri, String metadata) {
		super(invocation(service, uri, metadata));
	}

	private static ActionInvocation invocation(Service<?, ?> service, String uri, String metadata) {
		ActionInvocation invocation = new ActionInvocation(service.getAction("SetNextAVTransportURI"));
		invocation.setInput("InstanceID", "0");
		invocation.setInput("NextURI", uri);
		invocation.setInput("NextURIMetaData", metadata);
		return invocation;
	}
}
