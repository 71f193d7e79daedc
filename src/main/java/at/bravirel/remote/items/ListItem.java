/*
 * Plain holder for an id, a title and the selected and locked flags that the lists and settings
 * read and write.
 */
package at.bravirel.remote.items;

/**
 * An entry of a list the user picks from (remote pages, devices): selected and locked start false.
 */
public class ListItem {

	private String id, title;
	private boolean selected = false, locked = false;

	public String getId() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelcted() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
