// Stand-in media server, its library: the folders, albums and tracks of library.xml (beside this file,
// on the class path) as DIDL containers and items, their res and album-art URLs served by MediaFiles.
package standin;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.MusicTrack;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MediaLibrary {
	/** Every object by its id; the root is "0", a child's id is its parent's id, "$" and its position. */
	final Map<String, DIDLObject> objects = new HashMap<>();
	/** The children of every container, in the order of library.xml. */
	final Map<String, List<DIDLObject>> children = new HashMap<>();
	private final MediaFiles files;

	MediaLibrary(MediaFiles files) throws Exception {
		this.files = files;
		Element library = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(MediaLibrary.class.getResourceAsStream("library.xml")).getDocumentElement();
		add(new StorageFolder("0", "-1", library.getAttribute("title"), null, 0, null), library);
	}

	private void add(DIDLObject object, Element element) {
		objects.put(object.getId(), object);
		if (!(object instanceof Container))
			return;
		List<DIDLObject> list = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				DIDLObject child = create((Element) node, object.getId() + "$" + (list.size() + 1), object.getId(), list.size() + 1);
				list.add(child);
				add(child, (Element) node);
			}
		}
		((Container) object).setChildCount(list.size());
		children.put(object.getId(), list);
	}

	private DIDLObject create(Element element, String id, String parentId, int position) {
		String title = element.getAttribute("title"), artist = inherited(element, "artist");
		switch (element.getTagName()) {
		case "folder":
			return new StorageFolder(id, parentId, title, null, 0, null);
		case "album":
			MusicAlbum album = new MusicAlbum(id, parentId, title, artist, 0);
			album.setArtists(new PersonWithRole[] { new PersonWithRole(artist) });
			album.setAlbumArtURIs(new URI[] { files.cover(title) });
			return album;
		default:
			Element parent = (Element) element.getParentNode();
			String albumTitle = parent.getTagName().equals("album") ? parent.getAttribute("title") : element.getAttribute("album");
			Res res = new Res(new ProtocolInfo("http-get:*:audio/wav:*"), null, element.getAttribute("duration"), null, null);
			res.setSampleFrequency(Long.valueOf(inherited(element, "sampleFrequency")));
			res.setBitsPerSample(Long.valueOf(inherited(element, "bitsPerSample")));
			res.setNrAudioChannels(1L);
			res.setValue(files.audio(res).toString());
			MusicTrack track = new MusicTrack(id, parentId, title, artist, albumTitle, artist, res);
			track.setOriginalTrackNumber(position);
			track.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(files.cover(albumTitle)));
			return track;
		}
	}

	/** The attribute of the element or of the nearest enclosing element that has it. */
	private static String inherited(Element element, String name) {
		for (Node node = element; node instanceof Element; node = node.getParentNode())
			if (((Element) node).hasAttribute(name))
				return ((Element) node).getAttribute(name);
		return null;
	}
}
