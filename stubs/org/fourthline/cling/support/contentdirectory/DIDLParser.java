// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.support.model.DIDLContent;

/** Writes DIDL-Lite XML with jupnp's DIDLParser. */
public class DIDLParser {

	public String generate(DIDLContent content) throws Exception {
		return new org.jupnp.support.contentdirectory.DIDLParser().generate(content.jupnp);
	}
}
