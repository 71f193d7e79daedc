// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/** Wraps a jupnp DIDL-Lite object; its class (upnp:class) is jupnp's own. */
public abstract class DIDLObject {

	private final org.jupnp.support.model.DIDLObject object;

	protected DIDLObject(org.jupnp.support.model.DIDLObject object) {
		this.object = object;
	}

	public org.jupnp.support.model.DIDLObject.Class getClazz() {
		return object.getClazz();
	}

	public String getId() {
		return object.getId();
	}

	public String getParentID() {
		return object.getParentID();
	}

	public String getTitle() {
		return object.getTitle();
	}

	public String getCreator() {
		return object.getCreator();
	}

	public List<Property> getProperties() {
		// Builds a new list of new wrappers on each call, so changes to it don't reach the object,
		// where Cling's getProperties returns the object's own list.
		List<Property> properties = new ArrayList<Property>();
		for (org.jupnp.support.model.DIDLObject.Property<?> property : object.getProperties())
			properties.add(new Property(property));
		return properties;
	}

	/** Wraps one property element of the object, such as upnp:artist. */
	public static class Property {

		private final org.jupnp.support.model.DIDLObject.Property<?> property;

		Property(org.jupnp.support.model.DIDLObject.Property<?> property) {
			this.property = property;
		}

		/** The element's local name, such as "artist". */
		public String getDescriptorName() {
			return property.getDescriptorName();
		}

		public Object getValue() {
			return property.getValue();
		}
	}
}
