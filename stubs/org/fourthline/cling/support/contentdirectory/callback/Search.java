// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

/** ContentDirectory Search, run by jupnp's Search, which also parses the DIDL result. */
public abstract class Search extends ActionCallback {

	private final org.jupnp.controlpoint.ActionCallback callback;

	public Search(Service<?, ?> service, String containerId, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion... orderBy) {
		super(null);
		callback = new org.jupnp.support.contentdirectory.callback.Search(service.jupnp, containerId, searchCriteria, filter, firstResult, maxResults, SortCriterion.jupnp(orderBy)) {
			@Override
			public void received(org.jupnp.model.action.ActionInvocation<?> invocation, org.jupnp.support.model.DIDLContent didl) {
				Search.this.received(new ActionInvocation(invocation), new DIDLContent(didl));
			}

			@Override
			public void updateStatus(org.jupnp.support.contentdirectory.callback.Search.Status status) {
				Search.this.updateStatus(Search.Status.valueOf(status.name()));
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

	/** jupnp's states of a search, by name. */
	public enum Status {
		/**
		 * Holds only the names: Cling's Status also carries a default message, read through
		 * getDefaultMessage, which this enum lacks.
		 */
		NO_CONTENT, LOADING, OK
	}
}
