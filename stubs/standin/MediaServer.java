// Stand-in media server: the UPnP MediaServer device and its ContentDirectory, which answers Browse and
// Search from MediaLibrary, sorted by the SortCriteria and paged by StartingIndex and RequestedCount.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class MediaServer extends AbstractContentDirectoryService {
	static final String NAME = "Stand-in Media Server";
	private static final List<String> PROPERTIES = List.of("dc:title", "dc:creator", "upnp:class", "upnp:artist", "upnp:album");
	private final MediaLibrary library;

	MediaServer(MediaLibrary library) {
		super(PROPERTIES, PROPERTIES);
		this.library = library;
	}

	static LocalDevice create() throws Exception {
		MediaServer directory = new MediaServer(new MediaLibrary(new MediaFiles()));
		LocalService<MediaServer> service = new AnnotationLocalServiceBinder().read(MediaServer.class);
		service.setManager(new DefaultServiceManager<>(service, MediaServer.class) {
			@Override
			protected MediaServer createServiceInstance() {
				return directory;
			}
		});
		return new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(NAME.getBytes()))),
				new UDADeviceType("MediaServer", 1),
				new DeviceDetails(NAME, new ManufacturerDetails("Stand-ins"), new ModelDetails("Stand-in media server")),
				service);
	}

	/**
	 * The filter argument is never read, here or in search, so every property of each object goes
	 * out; under UPnP ContentDirectory a filter such as dc:title,upnp:artist limits the optional
	 * properties returned, and only * asks for all of them.
	 */
	@Override
	public BrowseResult browse(String objectId, BrowseFlag flag, String filter, long first, long max,
			SortCriterion[] order) throws ContentDirectoryException {
		DIDLObject object = library.objects.get(objectId);
		if (object == null)
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectId);
		if (flag == BrowseFlag.METADATA)
			return page(List.of(object), first, max);
		return page(sorted(library.children.getOrDefault(objectId, List.of()), order), first, max);
	}

	@Override
	public BrowseResult search(String containerId, String criteria, String filter, long first, long max,
			SortCriterion[] order) throws ContentDirectoryException {
		// An id that is not a container gives error 701 (no such object) here, where
		// ContentDirectory defines error 710 (no such container) for Search.
		if (!library.children.containsKey(containerId))
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, containerId);
		List<DIDLObject> matches = new ArrayList<>();
		collect(containerId, new Criteria(criteria).parse(), matches);
		return page(sorted(matches, order), first, max);
	}

	/** Adds the descendants of a container that match, depth first in library order. */
	private void collect(String containerId, Predicate<DIDLObject> test, List<DIDLObject> matches) {
		for (DIDLObject child : library.children.getOrDefault(containerId, List.of())) {
			if (test.test(child))
				matches.add(child);
			collect(child.getId(), test, matches);
		}
	}

	/** Containers first (as DIDL-Lite lists them), then by each sort criterion in turn. */
	private static List<DIDLObject> sorted(List<DIDLObject> objects, SortCriterion[] order) {
		Comparator<DIDLObject> comparator = Comparator.comparing(object -> object instanceof Item);
		// Any property name is accepted, and an unknown one sorts as null, where ContentDirectory
		// answers error 709 for sort criteria it does not support.
		for (SortCriterion criterion : order == null ? new SortCriterion[0] : order) {
			Comparator<DIDLObject> by = Comparator.comparing(object -> value(object, criterion.getPropertyName()),
					Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
			comparator = comparator.thenComparing(criterion.isAscending() ? by : by.reversed());
		}
		List<DIDLObject> list = new ArrayList<>(objects);
		list.sort(comparator);
		return list;
	}

	private BrowseResult page(List<DIDLObject> matches, long first, long max) throws ContentDirectoryException {
		int from = (int) Math.min(first, matches.size());
		int to = (int) (max == 0 ? matches.size() : Math.min(matches.size(), first + max));
		DIDLContent didl = new DIDLContent();
		for (DIDLObject object : matches.subList(from, to)) {
			if (object instanceof Container)
				didl.addContainer((Container) object);
			else
				didl.addItem((Item) object);
		}
		try {
			return new BrowseResult(new DIDLParser().generate(didl), to - from, matches.size(),
					getSystemUpdateID().getValue());
		} catch (Exception e) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}

	/** The text of a property such as dc:title or upnp:artist, or null when the object lacks it. */
	static String value(DIDLObject object, String property) {
		switch (property) {
		case "dc:title":
			return object.getTitle();
		case "dc:creator":
			return object.getCreator();
		case "upnp:class":
			return object.getClazz().getValue();
		}
		for (DIDLObject.Property<?> p : object.getProperties())
			if (property.endsWith(":" + p.getDescriptorName()) && p.getValue() != null)
				return p.getValue().toString();
		return null;
	}

	/**
	 * UPnP search criteria: "*", or relations (property, operator, quoted value) joined by "and",
	 * which binds tighter, and "or", grouped by parentheses.
	 */
	private static class Criteria {
		private final String text;
		private final Matcher tokens;
		private String token;

		Criteria(String text) {
			this.text = text;
			tokens = Pattern.compile("\\s*(\\(|\\)|\"(?:\\\\.|[^\"\\\\])*\"|[^\\s()\"]+)").matcher(text);
			next();
		}

		private String next() {
			String current = token;
			token = tokens.find() ? tokens.group(1) : null;
			return current;
		}

		Predicate<DIDLObject> parse() throws ContentDirectoryException {
			if ("*".equals(token))
				return object -> true;
			Predicate<DIDLObject> predicate = or();
			if (token != null)
				throw invalid();
			return predicate;
		}

		private Predicate<DIDLObject> or() throws ContentDirectoryException {
			Predicate<DIDLObject> predicate = and();
			while ("or".equalsIgnoreCase(token)) {
				next();
				predicate = predicate.or(and());
			}
			return predicate;
		}

		private Predicate<DIDLObject> and() throws ContentDirectoryException {
			Predicate<DIDLObject> predicate = relation();
			while ("and".equalsIgnoreCase(token)) {
				next();
				predicate = predicate.and(relation());
			}
			return predicate;
		}

		private Predicate<DIDLObject> relation() throws ContentDirectoryException {
			if ("(".equals(token)) {
				next();
				Predicate<DIDLObject> predicate = or();
				if (!")".equals(next()))
					throw invalid();
				return predicate;
			}
			String property = next(), operator = next(), operand = next();
			if (operand == null)
				throw invalid();
			String wanted = operand.startsWith("\"") ? operand.substring(1, operand.length() - 1).replaceAll("\\\\(.)", "$1") : operand;
			// Only contains, doesNotContain, derivedfrom, =, != and exists are known; the
			// relational operators <, <=, > and >= of the UPnP search grammar fail here with error
			// 708.
			switch (operator) {
			case "contains":
				return object -> lower(value(object, property)).contains(wanted.toLowerCase());
			case "doesNotContain":
				return object -> !lower(value(object, property)).contains(wanted.toLowerCase());
			case "derivedfrom":
				return object -> lower(value(object, property)).startsWith(wanted.toLowerCase());
			case "=":
				return object -> wanted.equalsIgnoreCase(value(object, property));
			case "!=":
				return object -> !wanted.equalsIgnoreCase(value(object, property));
			case "exists":
				return object -> (value(object, property) != null) == Boolean.parseBoolean(wanted);
			default:
				throw invalid();
			}
		}

		private static String lower(String value) {
			return value == null ? "" : value.toLowerCase();
		}

		private ContentDirectoryException invalid() {
			return new ContentDirectoryException(708, "Unsupported or invalid search criteria: " + text);
		}
	}
}
