/*
 * Checks that BrowserUpnpService, bound the way the app binds it, finds a UPnP MediaRenderer
 * published by a second UPnP stack in the same process and runs its GetVolume action. Robolectric
 * is set up to hand back the service's own binder on bindService. On connect, a registry listener
 * is registered and a search is started. Then the second stack publishes one device built from the
 * annotated Volume class, and the test waits on a queue for the action's answer. The finally block
 * shuts down both stacks whatever the outcome.
 */
package at.bravirel.remote.upnp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.message.header.STAllHeader;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BrowserUpnpServiceTest {

	/** The test device's service: GetVolume answers the volume it holds. */
	@UpnpService(serviceId = @UpnpServiceId("RenderingControl"), serviceType = @UpnpServiceType("RenderingControl"))
	public static class Volume {
		/**
		 * Gives the InstanceID input its ui4 type through the A_ARG_TYPE_InstanceID state
		 * variable.
		 */
		@UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false)
		private UnsignedIntegerFourBytes instanceId;
		/**
		 * 42 is the value the test expects back over the network.
		 */
		@UpnpStateVariable(sendEvents = false)
		private int volume = 42;

		/**
		 * CurrentVolume is tied to the Volume state variable; the InstanceID passed in does not
		 * affect the answer.
		 */
		@UpnpAction(out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
		public int getVolume(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes instanceId) {
			return volume;
		}
	}

	@Test
	public void boundServiceFindsLoopbackDeviceAndRunsItsAction() throws Exception {
		// The service is only created, not started; its onBind(null) binder is registered so
		// bindService hands it to the connection below.
		ServiceController<BrowserUpnpService> browser = Robolectric.buildService(BrowserUpnpService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class), browser.get().onBind(null));
		// A random friendly name lets the listener ignore any other device that shows up on the
		// network.
		String name = "Renderer " + UUID.randomUUID();
		// The callback posts either the output value or the failure message here, and the test
		// blocks on it.
		BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		// bound as SettingsDevicesView binds it
		app.bindService(new Intent(app, BrowserUpnpService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				AndroidUpnpService upnp = (AndroidUpnpService) service;
				upnp.getRegistry().addListener(new DefaultRegistryListener() {
					@Override
					public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
						// Devices other than this test's renderer are skipped.
						if (!device.getDetails().getFriendlyName().equals(name))
							return;
						// The device carries a single service, so index 0 is the RenderingControl
						// service holding GetVolume.
						ActionInvocation invocation = new ActionInvocation(device.getServices()[0].getAction("GetVolume"));
						// InstanceID is given as the string "0" and converted to the argument's
						// ui4 type.
						invocation.setInput("InstanceID", "0");
						upnp.getControlPoint().execute(new ActionCallback(invocation) {
							@Override
							public void success(ActionInvocation invocation) {
								answers.add(invocation.getOutput()[0].getValue().toString());
							}

							@Override
							public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
								// A failure is queued as its message, so the assertion shows why
								// instead of timing out.
								answers.add(defaultMsg);
							}
						});
					}
				});
				// Searching for all devices makes ones already on the network answer, not only
				// those announcing later.
				upnp.getControlPoint().search(new STAllHeader());
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Idling the main looper delivers onServiceConnected, which registers the listener and
		// starts the search.
		shadowOf(Looper.getMainLooper()).idle();

		org.jupnp.UpnpService host = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(null));
		host.startup();
		try {
			LocalService<Volume> service = new AnnotationLocalServiceBinder().read(Volume.class);
			service.setManager(new DefaultServiceManager<Volume>(service, Volume.class));
			// A random UDN plus the type MediaRenderer and the friendly name form the device the
			// listener looks for.
			host.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
					new UDADeviceType("MediaRenderer"), new DeviceDetails(name), service));
			// poll returns null after 30 seconds, and the assertion then fails.
			assertEquals("42", answers.poll(30, TimeUnit.SECONDS));
		} finally {
			// Both stacks are stopped even when the assertion throws.
			host.shutdown();
			browser.destroy();
		}
	}
}
