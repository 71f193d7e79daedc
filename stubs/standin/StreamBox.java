/*
 * Stand-in for the network stream box, a device: it listens on 127.0.0.1 TCP port 15555, where
 * NetAPIHandler connects on the host of the renderer's presentation URL. Commands arrive as XML
 * strings back to back; replies and unasked events go out as lines, one field a line. It holds a
 * tree of lists, what plays, volume, mute and one message, answers every command from that state
 * and serves the album art it names over HTTP on 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StreamBox {
	public static final int PORT = 15555;
	private static final Pattern NAME = Pattern.compile("<command name=\"(\\w+)\"");
	private static final Pattern ITEM = Pattern.compile("<item name=\"(\\w+)\" (?:int|string)=\"([^\"]*)\"/>");
	private static final Pattern ART = Pattern.compile("/art/(\\d+)\\.png");
	/** Album, artist, sample rate, bits per sample, then each track's title and length in seconds. */
	private static final String[][] ALBUMS = {
		{"The Four Seasons", "Antonio Vivaldi", "44100", "16", "Spring: I. Allegro", "204", "Spring: II. Largo", "161",
			"Spring: III. Danza pastorale", "248", "Summer: I. Allegro non molto", "333", "Summer: II. Adagio", "131",
			"Summer: III. Presto", "165", "Autumn: I. Allegro", "308", "Autumn: II. Adagio molto", "150",
			"Autumn: III. Allegro", "192", "Winter: I. Allegro non molto", "209", "Winter: II. Largo", "122",
			"Winter: III. Allegro", "190"},
		{"Symphony No. 5", "Ludwig van Beethoven", "48000", "24", "I. Allegro con brio", "447", "II. Andante con moto", "588",
			"III. Scherzo. Allegro", "317", "IV. Allegro", "681"},
		{"Eine kleine Nachtmusik", "Wolfgang Amadeus Mozart", "44100", "16", "I. Allegro", "343", "II. Romanze", "358",
			"III. Menuetto", "131", "IV. Rondo", "312"},
		{"Gymnopedies", "Erik Satie", "44100", "16", "Gymnopedie No. 1", "206", "Gymnopedie No. 2", "158",
			"Gymnopedie No. 3", "139", "Gnossienne No. 1", "228", "Gnossienne No. 2", "114", "Gnossienne No. 3", "180"},
		{"Nocturnes", "Frederic Chopin", "96000", "24", "Nocturne Op. 9 No. 1", "332", "Nocturne Op. 9 No. 2", "271",
			"Nocturne Op. 9 No. 3", "408"},
		{"Goldberg Variations", "Johann Sebastian Bach", "96000", "24", "Aria", "230", "Variatio 1", "112",
			"Variatio 2", "98", "Variatio 3", "121", "Variatio 4", "62", "Variatio 5", "84", "Variatio 6", "70",
			"Variatio 7", "95", "Variatio 8", "103", "Variatio 9", "88", "Variatio 10", "79", "Variatio 11", "101",
			"Variatio 12", "118", "Variatio 13", "262", "Variatio 14", "107", "Variatio 15", "225", "Variatio 16", "173",
			"Variatio 17", "92", "Variatio 18", "80", "Variatio 19", "67", "Variatio 20", "110", "Variatio 21", "141",
			"Variatio 22", "76", "Variatio 23", "109", "Variatio 24", "129", "Variatio 25", "412", "Variatio 26", "104",
			"Variatio 27", "85", "Variatio 28", "116", "Variatio 29", "94", "Variatio 30", "99", "Aria da capo", "245"}};
	/** Station, what it plays, bit rate. */
	private static final String[][] STATIONS = {
		{"Radio Baroque", "Baroque and early music", "128000"}, {"Jazz Lounge", "Jazz", "192000"},
		{"Piano Hour", "Solo piano", "320000"}};

	private static StreamBox box;

	private final ServerSocket server;
	private final HttpServer art;
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(StreamBox::daemon);
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** Events that go to every client once the reply to the current command is out. */
	private final List<String> events = new ArrayList<>();
	/** Each command answered, in turn, as the client's port and the command's name. */
	private final List<String> commands = new ArrayList<>();
	/** Every list of the tree; a list's handle is its place here plus one. */
	private final List<Row> lists = new ArrayList<>();
	private final Row root;
	private Row active, playList, track;
	private int playIndex, playTime, scan, volume = 30, messageId;
	private String view = "browse", state = "stop", message, answer;
	private boolean muted, messageEdit;

	/** A row of a list: a folder has rows of its own, a playable row has none. */
	private static class Row {
		String text, artist, album, source;
		int seconds, samplerate, bitrate, cover, handle, selection;
		List<Row> rows;
		Row parent;
	}

	public static synchronized void start() throws IOException {
		if (box == null)
			box = new StreamBox();
	}

	public static synchronized void stop() {
		if (box != null)
			box.close();
		box = null;
	}

	/** Raises the box's message, with an edit field if edit is set, as its front panel would. */
	public static void raiseMessage(String text, boolean edit) {
		box.raise(text, edit);
	}

	/** How the last message was closed: "ok" or "cancel", then the edited text if one came. */
	public static String answer() {
		synchronized (box) {
			return box.answer;
		}
	}

	/** The commands the box has answered so far, in turn, each as the client's port and its name. */
	public static List<String> commands() {
		synchronized (box) {
			return new ArrayList<>(box.commands);
		}
	}

	private StreamBox() throws IOException {
		root = folder(null, "Home");
		Row radio = folder(root, "Internet Radio");
		for (String[] s : STATIONS)
			radio.rows.add(track(s[0], s[1], null, "iradio", 0, 44100, Integer.parseInt(s[2]), 0));
		Row music = folder(folder(folder(root, "UPnP"), "Media Server"), "Music");
		Row albums = folder(music, "Albums"), all = folder(music, "All Tracks");
		for (int a = 0; a < ALBUMS.length; a++) {
			String[] d = ALBUMS[a];
			Row album = folder(albums, d[0]);
			album.album = d[0];
			album.artist = d[1];
			album.cover = a + 1;
			int rate = Integer.parseInt(d[2]), bits = Integer.parseInt(d[3]);
			for (int i = 4; i < d.length; i += 2) {
				Row t = track(d[i], d[1], d[0], "upnp", Integer.parseInt(d[i + 1]), rate, rate * bits * 2, a + 1);
				album.rows.add(t);
				all.rows.add(t);
			}
		}
		active = root;

		art = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		art.createContext("/art/", x -> {
			byte[] png = cover(x.getRequestURI().getPath());
			x.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
			if (png != null)
				x.getResponseBody().write(png);
			x.close();
		});
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept).start();
		clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	private Row folder(Row parent, String text) {
		Row r = new Row();
		r.text = text;
		r.rows = new ArrayList<>();
		lists.add(r);
		r.handle = lists.size();
		if (parent != null) {
			parent.rows.add(r);
			r.parent = parent;
		}
		return r;
	}

	private static Row track(String text, String artist, String album, String source, int seconds, int samplerate,
			int bitrate, int cover) {
		Row r = new Row();
		r.text = text;
		r.artist = artist;
		r.album = album;
		r.source = source;
		r.seconds = seconds;
		r.samplerate = samplerate;
		r.bitrate = bitrate;
		r.cover = cover;
		return r;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "StreamBox");
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		// Started from this daemon thread, so the HTTP server's own thread is a daemon too.
		art.start();
		try {
			while (true) {
				Socket s = server.accept();
				clients.add(s);
				daemon(() -> serve(s)).start();
			}
		} catch (IOException e) {
			// closed by stop
		}
	}

	/** Splits the client's stream after each </command> and answers each command in turn. */
	private void serve(Socket s) {
		try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
			StringBuilder buf = new StringBuilder();
			char[] c = new char[4096];
			for (int n; (n = in.read(c)) > 0;) {
				buf.append(c, 0, n);
				for (int end; (end = buf.indexOf("</command>")) >= 0;) {
					command(s, buf.substring(0, end + 10));
					buf.delete(0, end + 10);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		drop(s);
	}

	private synchronized void command(Socket s, String xml) {
		Matcher m = NAME.matcher(xml);
		String name = m.find() ? m.group(1) : "";
		Map<String, String> p = new HashMap<>();
		for (Matcher i = ITEM.matcher(xml); i.find();)
			p.put(i.group(1), unescape(i.group(2)));
		String reply;
		try {
			reply = run(name, p);
		} catch (IllegalArgumentException e) {
			reply = "<reply name=\"" + name + "\" id=\"1\"><error>" + e.getMessage() + "</error></reply>\n";
		}
		commands.add(s.getPort() + " " + name);
		send(s, reply);
		flush();
	}

	/** Acts on one command and returns its reply; events it causes wait in events. */
	private String run(String name, Map<String, String> p) {
		switch (name) {
		case "RequestAPIVersion":
		case "Ping":
			break;
		case "GetViewState":
			return reply(name, item("state", message != null ? "message" : view));
		case "RequestChangeViewState":
			view = p.get("state");
			break;
		case "GetActiveList":
			return reply(name, activeList());
		case "GetRows":
			return reply(name, rows(list(p), number(p, "from"), number(p, "to")));
		case "SearchRows":
			return reply(name, search(list(p), number(p, "start_row"), number(p, "end_row"), p.get("text"),
					"1".equals(p.get("case_sensitive"))));
		case "BrowseRow": {
			Row list = list(p), r = row(list, number(p, "row"));
			if (r.rows == null)
				throw new IllegalArgumentException("not a list");
			list.selection = number(p, "row");
			browse(r);
			break;
		}
		case "BrowseParent": {
			Row list = list(p);
			browse(list.parent != null ? list.parent : list);
			break;
		}
		case "GoHome":
			browse(root);
			break;
		case "SelectRow": {
			Row list = list(p);
			row(list, number(p, "row"));
			list.selection = number(p, "row");
			break;
		}
		case "PlayRow":
			play(list(p), number(p, "row"));
			break;
		case "GetNowPlaying":
			return reply(name, nowPlaying());
		case "Play":
			if (track == null)
				throw new IllegalArgumentException("nothing to play");
			if (state.equals("pause"))
				state("play");
			else if (state.equals("stop"))
				play(playList, playIndex);
			break;
		case "Pause":
			if (state.equals("play"))
				state("pause");
			break;
		case "Stop":
			stopPlaying();
			break;
		case "Next":
			step(1);
			break;
		case "Previous":
			step(-1);
			break;
		case "ScanInc":
		case "ScanDec":
			scan = name.equals("ScanInc") ? 10 : -10;
			break;
		case "StopScan":
			scan = 0;
			break;
		case "GetVolume":
			return reply(name, item("volume", volume));
		case "SetVolume": {
			int v = Math.max(0, Math.min(100, number(p, "volume")));
			if (v != volume)
				events.add(event("GetVolume", item("volume", v)));
			volume = v;
			break;
		}
		case "GetMute":
			return reply(name, item("mute", muted ? 1 : 0));
		case "SetMute":
			muted = number(p, "mute") == 1;
			break;
		case "GetActiveMessage":
			if (message == null)
				throw new IllegalArgumentException("no message");
			return reply(name, messageItems());
		case "AcknowledgeMessage": {
			String id = p.get("id");
			if (message == null || !(("" + messageId).equals(id) || messageEdit && "Edit".equals(id)))
				throw new IllegalArgumentException("no such message");
			answer = p.get("close_action") + (p.containsKey("value") ? " " + p.get("value") : "");
			message = null;
			break;
		}
		default:
			throw new IllegalArgumentException("unknown command");
		}
		return "<reply name=\"" + name + "\" id=\"1\" />\n";
	}

	private Row list(Map<String, String> p) {
		int h = number(p, "list_handle");
		if (h < 1 || h > lists.size())
			throw new IllegalArgumentException("no such list");
		return lists.get(h - 1);
	}

	private static Row row(Row list, int n) {
		if (n < 1 || n > list.rows.size())
			throw new IllegalArgumentException("no such row");
		return list.rows.get(n - 1);
	}

	private static int number(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad number");
		}
	}

	private void browse(Row list) {
		active = list;
		events.add(event("GetActiveList", activeList()));
	}

	/** Fields in the order the client needs: count before list_handle. */
	private String activeList() {
		int depth = 0;
		for (Row r = active; r.parent != null; r = r.parent)
			depth++;
		return item("title", active.text) + item("depth", depth) + item("selection_hint", active.selection)
				+ item("count", active.rows.size()) + item("list_handle", active.handle);
	}

	/** Rows from..to (1-based, inclusive); each row's text comes last, as it closes the row. */
	private String rows(Row list, int from, int to) {
		StringBuilder b = new StringBuilder();
		for (int i = Math.max(from, 1); i <= Math.min(to, list.rows.size()); i++) {
			Row r = list.rows.get(i - 1);
			b.append(item("index", i));
			if (r.rows != null && r.album != null)
				b.append(item("album", r.album));
			if (r.cover > 0)
				b.append(item("albumart_url", coverUrl(r)));
			if (r.artist != null)
				b.append(item("artist", r.artist));
			if (r.rows == null)
				b.append(item("play", 1));
			b.append(item("text", r.text));
		}
		return b.toString();
	}

	/** The first row from..to whose text holds text; on a hit the search ends at that row. */
	private static String search(Row list, int from, int to, String text, boolean caseSensitive) {
		int last = Math.min(to, list.rows.size()), found = 0;
		String t = caseSensitive ? text : text.toLowerCase();
		for (int i = Math.max(from, 1); i <= last && found == 0; i++) {
			String s = list.rows.get(i - 1).text;
			if ((caseSensitive ? s : s.toLowerCase()).contains(t))
				found = i;
		}
		return item("found_row", found) + item("last_searched_row", found > 0 ? found : last);
	}

	/** A new track starts from a stop, so the old one is reported stopped first. */
	private void play(Row list, int n) {
		Row r = row(list, n);
		if (r.rows != null)
			throw new IllegalArgumentException("not playable");
		if (!state.equals("stop"))
			state("stop");
		playList = list;
		playIndex = n;
		track = r;
		playTime = 0;
		scan = 0;
		state("play");
	}

	/** Next stops after the list's last playable row; Previous on its first starts it again. */
	private void step(int d) {
		if (track == null)
			throw new IllegalArgumentException("nothing to play");
		int n = playIndex + d;
		if (n >= 1 && n <= playList.rows.size() && playList.rows.get(n - 1).rows == null)
			play(playList, n);
		else if (d < 0)
			play(playList, playIndex);
		else
			stopPlaying();
	}

	private void stopPlaying() {
		playTime = 0;
		scan = 0;
		state("stop");
	}

	private void state(String s) {
		state = s;
		events.add(event("GetNowPlaying", nowPlaying()));
	}

	private String nowPlaying() {
		if (track == null)
			return item("state", state);
		String s = item("source", track.source) + item("title", track.text) + item("artist", track.artist);
		if (track.album != null)
			s += item("album", track.album);
		if (track.cover > 0)
			s += item("albumart_url", coverUrl(track));
		if (track.seconds > 0)
			s += item("track_time", track.seconds);
		return s + item("samplerate", track.samplerate) + item("bitrate", track.bitrate) + item("state", state);
	}

	/** While playing, the play time runs (ten times as fast while scanning) and is sent each second. */
	private synchronized void tick() {
		if (!state.equals("play"))
			return;
		playTime = Math.max(0, playTime + (scan != 0 ? scan : 1));
		if (track.seconds > 0 && playTime >= track.seconds)
			step(1);
		else
			events.add(event("GetNowPlayingTime", item("play_time", playTime)));
		flush();
	}

	private synchronized void raise(String text, boolean edit) {
		message = text;
		messageEdit = edit;
		messageId++;
		events.add(event("GetViewState", item("state", "message")));
		flush();
	}

	/** The id, the text, then one array: the edit field if any and the buttons; </array> ends it. */
	private String messageItems() {
		StringBuilder b = new StringBuilder(item("id", "" + messageId)).append(item("text", message))
				.append("<item name=\"controls\">\n<array>\n");
		if (messageEdit)
			b.append("<map>\n").append(item("type", "string")).append(item("index", 1)).append("</map>\n");
		b.append("<map>\n").append(item("type", "button")).append(item("value", "ok")).append(item("text", "OK"));
		b.append("</map>\n<map>\n").append(item("type", "button")).append(item("value", "cancel"))
				.append(item("text", "Cancel")).append("</map>\n");
		return b.append("</array>\n</item>\n").toString();
	}

	private String coverUrl(Row r) {
		return "http://127.0.0.1:" + art.getAddress().getPort() + "/art/" + r.cover + ".png";
	}

	/** A plain square in a colour of its own for each album. */
	private static byte[] cover(String path) throws IOException {
		Matcher m = ART.matcher(path);
		if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > ALBUMS.length)
			return null;
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Integer.parseInt(m.group(1)) / (float) ALBUMS.length, 0.5f, 0.8f);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String item(String name, Object value) {
		return "<item name=\"" + name + "\" " + (value instanceof Integer ? "int" : "string") + "=\""
				+ escape(value.toString()) + "\" />\n";
	}

	private static String reply(String name, String items) {
		return "<reply name=\"" + name + "\" id=\"1\">\n" + items + "</reply>\n";
	}

	private static String event(String name, String items) {
		return "<event name=\"" + name + "\">\n" + items + "</event>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	private void flush() {
		for (String e : events)
			for (Socket c : clients)
				send(c, e);
		events.clear();
	}

	private void send(Socket s, String text) {
		try {
			s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			drop(s);
		}
	}

	private void drop(Socket s) {
		clients.remove(s);
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void close() {
		clock.shutdownNow();
		art.stop(0);
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : clients)
			drop(s);
	}
}
