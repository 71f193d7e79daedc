// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.support.model;

/** Wraps jupnp's answer to GetPositionInfo; times as H:MM:SS. */
public class PositionInfo {

	private final org.jupnp.support.model.PositionInfo info;

	public PositionInfo(org.jupnp.support.model.PositionInfo info) {
		this.info = info;
	}

	public String getTrackDuration() {
		return info.getTrackDuration();
	}

	public String getRelTime() {
		return info.getRelTime();
	}

	public long getTrackElapsedSeconds() {
		return info.getTrackElapsedSeconds();
	}

	public long getTrackDurationSeconds() {
		return info.getTrackDurationSeconds();
	}

	public String getTrackURI() {
		return info.getTrackURI();
	}
}
