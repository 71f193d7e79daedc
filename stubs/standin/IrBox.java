// Stand-in for the network IR box (a device): it listens on UDP port 21000 of 127.0.0.1 and keeps
// each command datagram it gets, as hex. To teach a code it sends the code's bytes to the app's UDP
// port 21000, which the app binds while its learn dialog waits; as both share that port here, the
// box lets go of it while it teaches and listens again once the app has let go.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class IrBox {
	public static final int PORT = 21000;
	static final InetAddress HOST = InetAddress.getLoopbackAddress();
	static final List<String> commands = new CopyOnWriteArrayList<String>();
	static DatagramSocket socket;
	static Thread listener;

	public static synchronized void start() throws IOException {
		if (socket != null)
			return;
		DatagramSocket s = new DatagramSocket(PORT, HOST);
		socket = s;
		listener = new Thread(() -> {
			byte[] buffer = new byte[2048];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buffer, buffer.length);
					s.receive(p);
					commands.add(HexFormat.of().formatHex(buffer, 0, p.getLength()));
				}
			} catch (IOException closed) {
				// the box let go of its port
			}
		}, "IrBox");
		listener.setDaemon(true);
		listener.start();
	}

	/** Lets go of the port: the kernel frees it only once the listener has left its receive. */
	public static synchronized void stop() {
		if (socket != null) {
			socket.close();
			try {
				listener.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		socket = null;
	}

	/** The command datagrams received so far, as hex, oldest first. */
	public static List<String> commands() {
		return commands;
	}

	/**
	 * Lets go of the port now; the returned thread sends the code (hex) to the app's port once the app
	 * listens there, then takes the port back once the app has let go of it. It waits at most ten
	 * seconds for each, and takes the port back in any case.
	 */
	public static synchronized Thread teach(String hex) {
		stop();
		Thread teacher = new Thread(() -> {
			try (DatagramSocket s = new DatagramSocket()) {
				if (held(true)) {
					byte[] code = HexFormat.of().parseHex(hex);
					s.send(new DatagramPacket(code, code.length, HOST, PORT));
					held(false);
				}
				start();
			} catch (IOException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		}, "IrBox teach");
		teacher.setDaemon(true);
		teacher.start();
		return teacher;
	}

	/**
	 * Waits up to ten seconds until the port is held by a socket of this machine, or free, as the
	 * kernel's tables of UDP sockets tell (no probe that could take the port from the app); true once so.
	 */
	static boolean held(boolean held) throws IOException, InterruptedException {
		String port = String.format(":%04X", PORT);
		for (int i = 0; i < 1000; i++) {
			boolean bound = false;
			for (String table : new String[] { "/proc/net/udp", "/proc/net/udp6" })
				if (Files.exists(Path.of(table)))
					try (Stream<String> sockets = Files.lines(Path.of(table))) {
						bound |= sockets.skip(1).anyMatch(socket -> socket.trim().split("\\s+")[1].endsWith(port));
					}
			if (bound == held)
				return true;
			Thread.sleep(10);
		}
		return false;
	}
}
