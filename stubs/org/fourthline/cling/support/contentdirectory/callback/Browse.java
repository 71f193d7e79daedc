// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

/** ContentDirectory Browse, run by jupnp's Browse, which also parses the DIDL result. */
public abstract class Browse extends ActionCallback {

	private final org.jupnp.controlpoint.ActionCallback callback;

	public Browse(Service<?, ?> service, String objectId, BrowseFlag flag, String filter, long firstResult, Long maxResults, SortCriterion... orderBy) {
		super(null);
		callback = new org.jupnp.support.contentdirectory.callback.Browse(service.jupnp, objectId, org.jupnp.support.model.BrowseFlag.valueOf(flag.name()), filter, firstResult, maxResults, SortCriterion.jupnp(orderBy)) {
			@Override
			public void received(org.jupnp.model.action.ActionInvocation<?> invocation, org.jupnp.support.model.DIDLContent didl) {
				Browse.this.received(new ActionInvocation(invocation), new DIDLContent(didl));
			}

			@Override
			public void updateStatus(org.jupnp.support.contentdirectory.callback.Browse.Status status) {
				Browse.this.updateStatus(Browse.Status.valueOf(status.name()));
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation invocation, org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
				failed(invocation, operation, defaultMsg);
			}
		};
	}

	public abstract void received(ActionInvocation invocation, DIDLContent didl);

	public abstract void updateStatus(Status status);

	@Override
	protected org.jupnp.controlpoint.ActionCallback jupnp() {
		return callback;
	}

	/** jupnp's states of a browse, by name. */
	public enum Status {
		/**
		 * Holds only the names: Cling's Status also carries a default message, read through
		 * getDefaultMessage, which this enum lacks.
		 */
		NO_CONTENT, LOADING, OK
	}
}
