// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.model.message.header;

/** The search target "ssdp:all": every device answers. */
public class STAllHeader {

	public final org.jupnp.model.message.header.STAllHeader jupnp = new org.jupnp.model.message.header.STAllHeader();
}
