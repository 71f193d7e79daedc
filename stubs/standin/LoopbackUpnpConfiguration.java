// Stand-in support: a jupnp configuration that keeps UPnP on the loopback interface (127.0.0.1 and lo,
// multicast with TTL 1, no broadcast) and gives each UpnpService its own Jetty server, so that the
// stand-ins and a control point can run in one JVM. The app's UPnP stack uses it too, through the
// replacement of org.fourthline.cling.android.AndroidUpnpServiceConfiguration.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.Constants;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class LoopbackUpnpConfiguration extends DefaultUpnpServiceConfiguration {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	public LoopbackUpnpConfiguration() {
		// Ephemeral ports; false lets it run under Robolectric too, where android.os.Build exists.
		super(0, 0, false);
	}

	@Override
	protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
		// jupnp's default address factory skips loopback interfaces, so under it a stack here
		// would bind nothing; this one offers lo alone.
		return new LoopbackAddresses();
	}

	@Override
	public StreamServer createStreamServer(NetworkAddressFactory addresses) {
		return new ServletStreamServerImpl(
				new ServletStreamServerConfigurationImpl(new OwnJetty(), addresses.getStreamListenPort()));
	}

	/**
	 * Only the TTL differs from jupnp's default DatagramIOConfigurationImpl, which uses 4 with the
	 * same 640-byte datagrams.
	 */
	@Override
	public DatagramIO createDatagramIO(NetworkAddressFactory addresses) {
		// Bound to 127.0.0.1, its multicasts leave through lo; TTL 1 keeps them on this host's link.
		return new DatagramIOImpl(new DatagramIOConfigurationImpl(1, 640));
	}

	/** The lo interface and 127.0.0.1 only; there is no broadcast address. */
	static class LoopbackAddresses implements NetworkAddressFactory {

		public InetAddress getMulticastGroup() {
			try {
				return InetAddress.getByName(Constants.IPV4_UPNP_MULTICAST_GROUP);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public int getMulticastPort() {
			return Constants.UPNP_MULTICAST_PORT;
		}

		public int getMulticastResponsePort() {
			return 0;
		}

		public int getStreamListenPort() {
			return 0;
		}

		public Iterator<NetworkInterface> getNetworkInterfaces() {
			try {
				return List.of(NetworkInterface.getByInetAddress(LOOPBACK)).iterator();
			} catch (SocketException e) {
				throw new IllegalStateException(e);
			}
		}

		public Iterator<InetAddress> getBindAddresses() {
			return List.of(LOOPBACK).iterator();
		}

		public boolean hasUsableNetwork() {
			return true;
		}

		public Short getAddressNetworkPrefixLength(InetAddress address) {
			return 8;
		}

		public byte[] getHardwareAddress(InetAddress address) {
			return null;
		}

		public InetAddress getBroadcastAddress(InetAddress address) {
			return null;
		}

		public InetAddress getLocalAddress(NetworkInterface networkInterface, boolean ipv6, InetAddress remote) {
			return LOOPBACK;
		}

		public void logInterfaceInformation() {
		}
	}

	/** A Jetty server of its own: jupnp's Jetty container is one per JVM and serves only the first service. */
	static class OwnJetty implements ServletContainerAdapter {
		private final Server server = new Server();

		public void setExecutorService(ExecutorService executorService) {
			// Jetty keeps its own thread pool.
		}

		public int addConnector(String host, int port) throws IOException {
			ServerConnector connector = new ServerConnector(server);
			connector.setHost(host);
			connector.setPort(port);
			connector.open();
			server.addConnector(connector);
			return connector.getLocalPort();
		}

		public void registerServlet(String contextPath, Servlet servlet) {
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			if (contextPath != null && !contextPath.isEmpty())
				context.setContextPath(contextPath);
			ServletHolder holder = new ServletHolder(servlet);
			holder.setAsyncSupported(true);
			context.addServlet(holder, "/*");
			server.setHandler(context);
		}

		public void startIfNotRunning() {
			try {
				if (!server.isStarted())
					server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void stopIfRunning() {
			try {
				server.stop();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
