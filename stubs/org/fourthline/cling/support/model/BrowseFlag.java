// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

/** What a Browse asks for (jupnp's flags, by name). */
public enum BrowseFlag {
	/**
	 * Holds only DIRECT_CHILDREN, where Cling also has METADATA.
	 */
	DIRECT_CHILDREN
}
