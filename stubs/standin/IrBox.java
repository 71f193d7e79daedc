// Stand-in for the network IR box (a device): it listens on UDP port 21000 of 127.0.0.1 and keeps
// each command datagram it gets, as hex. To teach a code it sends the code's bytes to the app's UDP
// port 21000, which the app binds while its learn dialog waits; as both share that port here, the
// box lets go of it while it teaches and listens again once the app has let go.
package standin;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IrBox {
	public static final int PORT = 21000;
	static final InetAddress HOST = InetAddress.getLoopbackAddress();
	static final List<String> commands = new CopyOnWriteArrayList<String>();
	static DatagramSocket socket;

	public static synchronized void start() throws IOException {
		if (socket != null)
			return;
		DatagramSocket s = new DatagramSocket(PORT, HOST);
		socket = s;
		Thread listener = new Thread(() -> {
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

	public static synchronized void stop() {
		if (socket != null)
			socket.close();
		socket = null;
	}

	/** The command datagrams received so far, as hex, oldest first. */
	public static List<String> commands() {
		return commands;
	}

	/**
	 * Lets go of the port now; the returned thread sends the code (hex) to the app's port as soon as
	 * the app listens there, then takes the port back once the app has let go of it.
	 */
	public static synchronized Thread teach(String hex) {
		stop();
		Thread teacher = new Thread(() -> {
			try (DatagramSocket s = new DatagramSocket()) {
				s.connect(HOST, PORT);
				s.setSoTimeout(100);
				byte[] code = HexFormat.of().parseHex(hex);
				while (true) {
					s.send(new DatagramPacket(code, code.length));
					try {
						// nobody on the port answers with ICMP port unreachable
						s.receive(new DatagramPacket(new byte[1], 1));
					} catch (PortUnreachableException nobody) {
						Thread.sleep(20);
						continue;
					} catch (SocketTimeoutException delivered) {
					}
					break;
				}
				while (true) {
					try {
						start();
						return;
					} catch (BindException appListens) {
						Thread.sleep(20);
					}
				}
			} catch (IOException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		}, "IrBox teach");
		teacher.setDaemon(true);
		teacher.start();
		return teacher;
	}
}
