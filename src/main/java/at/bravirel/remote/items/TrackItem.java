/*
 * Holds one browsable entry, which may be a track or a folder, along with its text metadata, list
 * handle and play-state flags. Nearly every setter is a plain assignment. The exceptions are
 * setTrackDuration, which trims the value, and setPlaying and the no-argument setPaused, which
 * each also clear the other flag.
 */
package at.bravirel.remote.items;

public class TrackItem {

	/**
	 * The text fields start as empty strings, so their getters return "" until set, while id,
	 * parentId, URL and PicURL start null.
	 */
	private String id, parentId, TrackName = "" , TrackDuration = "", Artist ="", Album="", URL, PicURL,KBPS="", KHZ="" ;
	public String list_handle, MetaData = "NO METADATA";
	/**
	 * A new item counts as a folder until setFolder(false) is called.
	 */
	public boolean folder = true, album = false, playing = false,paused = false, selected = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTrackName() {
		return TrackName;
	}

	public void setTrackName(String trackName) {
		TrackName = trackName;
	}

	public String getTrackDuration() {
		return TrackDuration;
	}

	public void setTrackDuration(String trackDuration) {

		// Everything from the last '.' on is cut, so "0:03:25.000" is stored as "0:03:25"; a value
		// with no dot is kept whole, and a null argument throws a NullPointerException.
		TrackDuration = trackDuration.contains(".") ? trackDuration.substring(0, trackDuration.lastIndexOf(".")): trackDuration;
	}

	public String getArtist() {
		return Artist;
	}

	public void setArtist(String artist) {
		Artist = artist;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getPicURL() {
		return PicURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getAlbum() {
		return Album;
	}

	public void setAlbum(String album) {
		Album = album;
	}

	public String getKBPS() {
		return KBPS;
	}

	public void setKBPS(String kBPS) {
		KBPS = kBPS;
	}

	public String getKHZ() {
		return KHZ;
	}

	public void setKHZ(String kHZ) {
		KHZ = kHZ;
	}

	public String getList_handle() {
		return list_handle;
	}

	public void setList_handle(String list_handle) {
		this.list_handle = list_handle;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public boolean isAlbum() {
		return album;
	}

	/**
	 * This overload sets the boolean flag, while setAlbum(String) sets the album name.
	 */
	public void setAlbum(boolean album) {
		this.album = album;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		// Paused is cleared even when playing is set to false, so both flags can end up false.
		paused = false;
	}

	/**
	 * Unlike setPaused(boolean), which touches only paused, this form also clears playing.
	 */
	public void setPaused() {
		this.paused = true;
		playing = false;
	}


}
