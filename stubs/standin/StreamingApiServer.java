// Stand-in of the streaming service's API server that tidal/TIDALHandler calls, which this project
// can't have: HTTPS on 127.0.0.1:443 for the API's host name, and plain HTTP on 127.0.0.1:80 for the
// cover URLs the app builds on the picture host and for the stream URLs this server hands out. The
// run's JVM resolves both host names to 127.0.0.1 and uses the key and certificate the build makes
// (pom.xml, standin.dir). Every reply is computed from the catalogue in streaming-catalogue.json, the
// sessions and each user's favourites; sign-in is a plain check of the one account in that file.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;
import org.eclipse.jetty.util.ajax.JSON;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class StreamingApiServer {
	private static final List<String> QUALITIES = List.of("LOW", "HIGH", "LOSSLESS", "LOSSLESS_HD");
	/** Sample rate and bytes per sample of the WAV served for each quality. */
	private static final int[][] FORMATS = {{22050, 2}, {32000, 2}, {44100, 2}, {96000, 3}};
	private static final Pattern IMAGE = Pattern.compile("/images/([\\w/]+)/(\\d{1,4})x(\\d{1,4})\\.jpg");
	private static final Pattern STREAM = Pattern.compile("/stream/(\\d+)/(\\w+)\\.wav");
	private static Server server;

	private final Map<String, Object> account;
	/** Each item as the API shows it, by kind (artists, albums, tracks, playlists) and id. */
	private final Map<String, Map<String, Map<String, Object>>> items = new HashMap<>();
	/** The rows of each fixed list, by the path that asks for it (e.g. /albums/5201/tracks). */
	private final Map<String, List<Object>> lists = new HashMap<>();
	private final Set<String> pictures = new HashSet<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/**
	 * Favourites are kept only in this instance's memory, and start after stop builds a new
	 * instance from the catalogue. Any favourites the app added or removed are then gone and the
	 * catalogue's list is back, unlike the real service, which keeps a user's favourites.
	 */
	private final Map<String, Map<String, Set<String>>> favorites = new HashMap<>();

	/** Starts the server, once; later calls find it running. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		Server started = new Server();
		SslContextFactory.Server tls = new SslContextFactory.Server();
		tls.setSslContext(SSLContext.getDefault());
		started.addConnector(connector(new ServerConnector(started, tls), 443));
		started.addConnector(connector(new ServerConnector(started), 80));
		StreamingApiServer api = new StreamingApiServer();
		started.setHandler(new AbstractHandler() {
			@Override
			public void handle(String path, Request base, HttpServletRequest request, HttpServletResponse response)
					throws IOException {
				base.setHandled(true);
				api.answer(path, request, response);
			}
		});
		started.start();
		server = started;
	}

	public static synchronized void stop() throws Exception {
		if (server != null)
			server.stop();
		server = null;
	}

	private static ServerConnector connector(ServerConnector connector, int port) {
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		return connector;
	}

	@SuppressWarnings("unchecked")
	private StreamingApiServer() throws IOException {
		Map<String, Object> data;
		try (Reader in = new InputStreamReader(getClass().getResourceAsStream("streaming-catalogue.json"),
				StandardCharsets.UTF_8)) {
			data = (Map<String, Object>) JSON.parse(in);
		}
		account = (Map<String, Object>) data.get("account");
		for (Object artist : (Object[]) data.get("artists"))
			add("artists", fields((Map<String, Object>) artist, "id", "name"));
		for (Object entry : (Object[]) data.get("albums")) {
			Map<String, Object> record = (Map<String, Object>) entry;
			Map<String, Object> album = fields(record, "id", "title", "cover", "releaseDate"),
					artist = fields(item("artists", record.get("artist")), "id", "name");
			Object[] titles = (Object[]) record.get("tracks");
			album.put("type", "ALBUM");
			album.put("numberOfTracks", titles.length);
			album.put("artist", artist);
			add("albums", album);
			list("/artists/" + artist.get("id") + "/albums").add(album);
			for (int number = 1; number <= titles.length; number++) {
				Object[] title = (Object[]) titles[number - 1];
				Map<String, Object> track = new LinkedHashMap<>();
				track.put("id", (Long) album.get("id") * 100 + number);
				track.put("title", title[0]);
				track.put("trackNumber", number);
				track.put("duration", title[1]);
				track.put("artist", artist);
				track.put("album", fields(album, "id", "title", "cover"));
				list("/albums/" + album.get("id") + "/tracks").add(add("tracks", track));
			}
		}
		for (Object entry : (Object[]) data.get("playlists")) {
			Map<String, Object> record = (Map<String, Object>) entry, playlist = add("playlists", fields(record, "uuid", "title", "image"));
			list("/playlists/" + record.get("uuid") + "/tracks").addAll(rows("tracks", record.get("tracks")));
			if (record.containsKey("creator"))
				list("/users/" + record.get("creator") + "/playlists").add(playlist);
		}
		for (Map.Entry<String, Object> group : ((Map<String, Object>) data.get("lists")).entrySet())
			for (Object entry : (Object[]) group.getValue())
				addList("/" + group.getKey(), (Map<String, Object>) entry);
		Map<String, Object> liked = (Map<String, Object>) account.get("favorites");
		for (String kind : liked.keySet())
			for (Object id : (Object[]) liked.get(kind))
				favorites(String.valueOf(account.get("userId")), kind).add(String.valueOf(id));
	}

	/** A list of a group (featured, genres, ...): its albums and playlists, the tracks and artists of its albums. */
	@SuppressWarnings("unchecked")
	private void addList(String group, Map<String, Object> record) {
		String path = group + "/" + record.get("path");
		List<Object> albums = list(path + "/albums"), tracks = list(path + "/tracks"), artists = list(path + "/artists");
		albums.addAll(rows("albums", record.get("albums")));
		list(path + "/playlists").addAll(rows("playlists", record.get("playlists")));
		for (Object album : albums) {
			tracks.addAll(lists.get("/albums/" + ((Map<String, Object>) album).get("id") + "/tracks"));
			Object artist = item("artists", ((Map<String, Object>) ((Map<String, Object>) album).get("artist")).get("id"));
			if (!artists.contains(artist))
				artists.add(artist);
		}
		Map<String, Object> shown = fields(record, "name", "path", "image");
		for (String kind : List.of("Albums", "Artists", "Playlists", "Tracks"))
			shown.put("has" + kind, !lists.get(path + "/" + kind.toLowerCase(Locale.ROOT)).isEmpty());
		if (shown.containsKey("image"))
			pictures.add((String) shown.get("image"));
		list(group).add(shown);
	}

	private List<Object> list(String path) {
		return lists.computeIfAbsent(path, p -> new ArrayList<>());
	}

	private Map<String, Object> item(String kind, Object id) {
		return items.get(kind).get(String.valueOf(id));
	}

	private List<Object> rows(String kind, Object ids) {
		List<Object> rows = new ArrayList<>();
		if (ids != null)
			for (Object id : (Object[]) ids)
				rows.add(item(kind, id));
		return rows;
	}

	/** Keeps an item, its pictures and its url, which tells the app what a row of it opens. */
	private Map<String, Object> add(String kind, Map<String, Object> item) {
		Object id = item.containsKey("uuid") ? item.get("uuid") : item.get("id");
		item.put("url", "/" + kind.substring(0, kind.length() - 1) + "/" + id);
		for (String picture : List.of("cover", "image"))
			if (item.containsKey(picture))
				pictures.add((String) item.get(picture));
		items.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(String.valueOf(id), item);
		return item;
	}

	private static Map<String, Object> fields(Map<String, Object> record, String... names) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (String name : names)
			if (record.containsKey(name))
				fields.put(name, record.get(name));
		return fields;
	}

	private Set<String> favorites(String user, String kind) {
		return favorites.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
	}

	private void answer(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Matcher image = IMAGE.matcher(path), stream = STREAM.matcher(path);
		if (image.matches())
			image(image.group(1).replace('/', '-'), Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)), response);
		else if (stream.matches())
			stream(item("tracks", stream.group(1)), QUALITIES.indexOf(stream.group(2)), response);
		else {
			MultiMap<String> query = new MultiMap<>();
			if (request.getQueryString() != null)
				UrlEncoded.decodeUtf8To(request.getQueryString(), query);
			String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			Object reply;
			try {
				if (!path.startsWith("/v1/"))
					throw new Refusal(404);
				reply = api(request.getMethod(), path.substring(3), query, body);
			} catch (Refusal refusal) {
				response.setStatus(refusal.status);
				reply = Map.of("status", refusal.status, "userMessage", refusal.getMessage());
			}
			response.setContentType("application/json;charset=utf-8");
			if (reply != null)
				response.getWriter().write(JSON.toString(reply));
		}
	}

	private Object api(String method, String path, MultiMap<String> query, String body) {
		String[] part = path.split("/");
		if (path.equals("/login/username"))
			return login(body);
		if (part.length > 2 && part[1].equals("users")) {
			String user = part[2];
			if (!user.equals(sessions.get(String.valueOf(query.getString("sessionId")))))
				throw new Refusal(401);
			if (part.length == 4 && part[3].equals("subscription"))
				return Map.of("highestSoundQuality", account.get("highestSoundQuality"));
			if (part.length > 4 && part[3].equals("favorites"))
				return favorites(method, user, part, body, query);
			return page(lists.getOrDefault(path, List.of()), query);
		}
		if (part.length == 4 && part[1].equals("tracks") && part[3].equals("streamUrl"))
			return streamUrl(part[2], query);
		if (part.length == 3 && part[1].equals("search") && items.containsKey(part[2]))
			return page(search(part[2], query.getString("query")), query);
		if (!lists.containsKey(path))
			throw new Refusal(404);
		Map<String, Object> page = page(lists.get(path), query);
		// featured, genres and moods are answered as a bare array
		return part.length == 2 ? page.get("items") : page;
	}

	/** The form fields username and password, URL-encoded as a form's body is. */
	private Map<String, Object> login(String body) {
		MultiMap<String> form = new MultiMap<>();
		UrlEncoded.decodeUtf8To(body, form);
		if (!account.get("username").equals(form.getString("username")) || !account.get("password").equals(form.getString("password")))
			throw new Refusal(401);
		String session = UUID.randomUUID().toString();
		sessions.put(session, String.valueOf(account.get("userId")));
		return Map.of("userId", account.get("userId"), "sessionId", session, "countryCode", account.get("countryCode"));
	}

	/** The quality asked, or the account's highest when it asks for more or for none; an unknown one is refused. */
	private Map<String, Object> streamUrl(String track, MultiMap<String> query) {
		if (!sessions.containsKey(String.valueOf(query.getString("sessionId"))))
			throw new Refusal(401);
		if (item("tracks", track) == null)
			throw new Refusal(404);
		if (query.getString("soundQuality") != null && !QUALITIES.contains(query.getString("soundQuality")))
			throw new Refusal(400);
		int asked = QUALITIES.indexOf(query.getString("soundQuality")),
				highest = QUALITIES.indexOf(account.get("highestSoundQuality"));
		String quality = QUALITIES.get(asked < 0 || asked > highest ? highest : asked);
		return Map.of("trackId", Long.parseLong(track), "soundQuality", quality,
				"url", "http://127.0.0.1/stream/" + track + "/" + quality + ".wav");
	}

	/** Items of a kind whose title or name holds the query (sent in quotes), ignoring case. */
	private List<Object> search(String kind, String query) {
		String text = String.valueOf(query).replaceAll("^\"|\"$", "").toLowerCase(Locale.ROOT);
		List<Object> found = new ArrayList<>();
		for (Map<String, Object> item : items.get(kind).values())
			if (String.valueOf(item.containsKey("name") ? item.get("name") : item.get("title")).toLowerCase(Locale.ROOT)
					.contains(text))
				found.add(item);
		return found;
	}

	/** Lists (GET), adds (POST, the id in the body) or removes (DELETE, the id in the path) a favourite. */
	private synchronized Object favorites(String method, String user, String[] part, String body, MultiMap<String> query) {
		String kind = part[4];
		if (!items.containsKey(kind))
			throw new Refusal(404);
		Set<String> ids = favorites(user, kind);
		switch (method) {
		case "POST":
			String id = body.substring(body.indexOf('=') + 1);
			if (item(kind, id) == null)
				throw new Refusal(404);
			ids.add(id);
			return null;
		case "DELETE":
			if (part.length != 6 || !ids.remove(part[5]))
				throw new Refusal(404);
			return null;
		default:
			List<Object> rows = new ArrayList<>();
			for (String liked : ids)
				rows.add(Map.of("item", item(kind, liked)));
			return page(rows, query);
		}
	}

	private static Map<String, Object> page(List<Object> rows, MultiMap<String> query) {
		int offset = Math.min(number(query, "offset", 0), rows.size()), limit = number(query, "limit", 10);
		return Map.of("limit", limit, "offset", offset, "totalNumberOfItems", rows.size(),
				"items", rows.subList(offset, Math.min(rows.size(), offset + limit)));
	}

	private static int number(MultiMap<String> query, String name, int otherwise) {
		String value = query.getString(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	/** A picture of the catalogue at the size asked, in a colour of its own. */
	private void image(String picture, int width, int height, HttpServletResponse response) throws IOException {
		if (!pictures.contains(picture) || width == 0 || height == 0 || width > 2000 || height > 2000) {
			response.sendError(404);
			return;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		// The real service sends the artwork itself. Here every picture is one flat colour taken
		// from the low 24 bits of its name's hash, so a given picture gets the same colour at
		// every size and on every run.
		graphics.setColor(new Color(picture.hashCode() & 0xffffff));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		response.setContentType("image/jpeg");
		ImageIO.write(image, "jpg", response.getOutputStream());
	}

	/** A mono WAV of silence as long as the track, its sample rate and depth set by the quality. */
	private void stream(Map<String, Object> track, int quality, HttpServletResponse response) throws IOException {
		if (track == null || quality < 0) {
			response.sendError(404);
			return;
		}
		int rate = FORMATS[quality][0], bytes = FORMATS[quality][1], size = ((Long) track.get("duration")).intValue() * rate * bytes;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * bytes).putShort((short) bytes).putShort((short) (bytes * 8))
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
		response.setContentType("audio/wav");
		response.setContentLength(44 + size);
		OutputStream out = response.getOutputStream();
		out.write(header.array());
		// The real service streams the track's recorded audio. Here the data is zeros, written one
		// second of samples at a time. Because size is a whole number of seconds times this
		// buffer's length, the loop writes exactly the size declared in the header. For example, a
		// 3-second track at LOSSLESS has a 44100 × 2 = 88200-byte buffer written 3 times, 264600
		// bytes after the 44-byte header.
		byte[] second = new byte[rate * bytes];
		for (int written = 0; written < size; written += second.length)
			out.write(second);
	}

	/** An error status the API answers with. */
	private static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status) {
			super(status == 401 ? "Not signed in, or wrong username or password" : status == 400 ? "Invalid parameter" : "Not found");
			this.status = status;
		}
	}
}
