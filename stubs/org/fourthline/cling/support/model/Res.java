// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

import org.jupnp.support.model.ProtocolInfo;

/** Wraps a jupnp DIDL-Lite resource (res): where an item can be fetched and in what form. */
public class Res {

	private final org.jupnp.support.model.Res res;

	public Res(org.jupnp.support.model.Res res) {
		this.res = res;
	}

	/** The URL. */
	public String getValue() {
		return res.getValue();
	}

	public String getDuration() {
		return res.getDuration();
	}

	public Long getSampleFrequency() {
		return res.getSampleFrequency();
	}

	public Long getBitsPerSample() {
		return res.getBitsPerSample();
	}

	public ProtocolInfo getProtocolInfo() {
		return res.getProtocolInfo();
	}
}
