// Starts the stand-ins of the devices and servers the app talks to, all on this machine's loopback
// interface: from the README's command (main) and from the app's start command and tests (start).
package standin;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;

public class StandIns {
	private static UpnpService upnp;

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(upnp::shutdown));
		System.out.println("Stand-ins running on 127.0.0.1: media server \"" + MediaServer.NAME + "\", renderer \""
				+ Renderer.NAME + "\", stream box (TCP " + StreamBox.PORT + "), IR box (UDP " + IrBox.PORT
				+ "), streaming-service API (HTTPS 443, HTTP 80). Ctrl-C stops them.");
		Thread.currentThread().join();
	}

	/** Starts every stand-in; later calls (from the same class loader) find them running. */
	public static synchronized void start() throws Exception {
		if (upnp != null)
			return;
		upnp = new UpnpServiceImpl(new LoopbackUpnpConfiguration());
		upnp.startup();
		upnp.getRegistry().addDevice(MediaServer.create());
		upnp.getRegistry().addDevice(Renderer.create());
		StreamBox.start();
		IrBox.start();
		StreamingApiServer.start();
	}
}
