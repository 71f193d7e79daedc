// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.message;

/** Wraps jupnp's status of a UPnP response. */
public class UpnpResponse {

	public final org.jupnp.model.message.UpnpResponse jupnp;

	private UpnpResponse(org.jupnp.model.message.UpnpResponse response) {
		jupnp = response;
	}

	/** Null for null (jupnp reports some failures without a response). */
	public static UpnpResponse of(org.jupnp.model.message.UpnpResponse response) {
		return response == null ? null : new UpnpResponse(response);
	}
}
