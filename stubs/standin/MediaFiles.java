// Stand-in media server, its files: a small HTTP server on 127.0.0.1 that serves each track as a
// generated WAV tone (duration, sample rate and bit depth as its library entry gives them) and each
// album's cover as a generated PNG.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jupnp.model.ModelUtil;
import org.jupnp.support.model.Res;

class MediaFiles {
	private static final Pattern PATH = Pattern.compile("/(audio|cover)/(\\d+)\\.(wav|png)");
	private final HttpServer server;
	private final List<Res> tracks = new ArrayList<>();
	private final List<String> albums = new ArrayList<>();

	MediaFiles() throws IOException {
		server = HttpServer.create(new InetSocketAddress(LoopbackUpnpConfiguration.LOOPBACK, 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Registers a track's resource and returns the URL its audio is served at. */
	URI audio(Res res) {
		tracks.add(res);
		return url("audio", tracks.size() - 1, "wav");
	}

	/** Returns the URL of an album's cover. */
	URI cover(String album) {
		if (!albums.contains(album))
			albums.add(album);
		return url("cover", albums.indexOf(album), "png");
	}

	private URI url(String kind, int index, String extension) {
		return URI.create("http://" + LoopbackUpnpConfiguration.LOOPBACK.getHostAddress() + ":"
				+ server.getAddress().getPort() + "/" + kind + "/" + index + "." + extension);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
		int index = path.matches() ? Integer.parseInt(path.group(2)) : -1;
		byte[] body = null;
		if (index >= 0 && path.group(1).equals("audio") && index < tracks.size())
			body = wav(tracks.get(index), index);
		else if (index >= 0 && path.group(1).equals("cover") && index < albums.size())
			body = png(albums.get(index));
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", path.group(1).equals("audio") ? "audio/wav" : "image/png");
			boolean head = exchange.getRequestMethod().equals("HEAD");
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			if (!head)
				exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** A mono PCM WAV of a sine tone, its pitch set by the track's number. */
	private static byte[] wav(Res res, int number) {
		int rate = res.getSampleFrequency().intValue(), bytes = res.getBitsPerSample().intValue() / 8;
		int samples = (int) (ModelUtil.fromTimeString(res.getDuration()) * rate), size = samples * bytes;
		ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * bytes).putShort((short) bytes).putShort((short) (bytes * 8))
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
		double pitch = 220 * Math.pow(2, number % 24 / 12.0), peak = (1L << (bytes * 8 - 1)) / 4;
		for (int i = 0; i < samples; i++) {
			long sample = Math.round(Math.sin(2 * Math.PI * pitch * i / rate) * peak);
			for (int k = 0; k < bytes; k++)
				wav.put((byte) (sample >> (8 * k)));
		}
		return wav.array();
	}

	/** A 160x160 cover in a colour taken from the album's title. */
	private static byte[] png(String album) throws IOException {
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		Color color = new Color(album.hashCode() & 0xffffff);
		graphics.setColor(color);
		graphics.fillRect(0, 0, 160, 160);
		graphics.setColor(color.darker());
		graphics.fillOval(30, 30, 100, 100);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
