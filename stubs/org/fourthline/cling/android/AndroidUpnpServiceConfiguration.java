// Small replacement of the outside UPnP library org.fourthline.cling (only the members the app calls),
// handing on to org.jupnp.
package org.fourthline.cling.android;

import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * The stack's configuration: a plain stand-in for the phone's Wi-Fi network that uses the loopback
 * interface only. The stack binds to 127.0.0.1 (free ports), joins the SSDP multicast group on lo,
 * sends multicast from 127.0.0.1 with TTL 0, so nothing leaves this machine, and has no broadcast
 * address. Each stack serves HTTP from a Jetty server of its own, as separate hosts would, so
 * devices in the same JVM can be reached. The Wi-Fi manager is not needed for that.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		// false: jupnp would refuse to run where it finds android.os.Build, as under Robolectric.
		super(0, 0, false);
	}

	@Override
	protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
		return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
			@Override
			protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
				return iface.isLoopback() && iface.isUp();
			}

			@Override
			protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
				return address instanceof Inet4Address && address.isLoopbackAddress();
			}

			@Override
			public InetAddress getBroadcastAddress(InetAddress inetAddress) {
				return null;
			}
		};
	}

	@Override
	public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
		DatagramIOImpl datagramIO = (DatagramIOImpl) super.createDatagramIO(networkAddressFactory);
		datagramIO.getConfiguration().setTimeToLive(0);
		return datagramIO;
	}

	@Override
	public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
		return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new JettyContainer(), networkAddressFactory.getStreamListenPort()));
	}

	/** jupnp's own Jetty container is one for the whole JVM and serves the first stack only. */
	private static class JettyContainer implements ServletContainerAdapter {

		private final Server server = new Server();

		public void setExecutorService(ExecutorService executorService) {
			// Jetty serves requests on its own threads.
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
			context.setContextPath(contextPath.isEmpty() ? "/" : contextPath);
			context.addServlet(new ServletHolder(servlet), "/*");
			server.setHandler(context);
		}

		public void startIfNotRunning() {
			try {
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
