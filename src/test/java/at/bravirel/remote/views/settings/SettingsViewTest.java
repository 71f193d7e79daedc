package at.bravirel.remote.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.upnp.BrowserUpnpService;
import at.bravirel.remote.views.MainMenuView;

import java.net.URI;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.fourthline.cling.model.meta.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.DeviceDetails;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J11: the settings page of BoxControl after setup, with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
	BoxControl main;
	SettingsView settings;

	@After
	public void destroyStarted() {
		new BoxControlTest().destroyStarted();
	}

	/** BoxControl after setup with the given rows of the remotes list chosen, on its settings page. */
	void start(String streaming, int... chosen) throws Exception {
		StartApp.host();
		Settings set = new Settings(RuntimeEnvironment.getApplication());
		set.setCommand("settings", "set");
		set.setCommand("streaming", "Streaming: " + streaming);
		ArrayList<ListItem> remotes = set.getRemotes();
		for (int row : chosen)
			remotes.get(row).setSelected(true);
		set.setRemotes(remotes);
		main = BoxControlTest.build().setup().get();
		settings = main.viewFlowAdapter.settings;
		await(() -> main.findViewById(R.id.remote_layout).isShown());
		main.setLast();
	}

	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	void click(View page, int id) throws Exception {
		page.findViewById(id).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	String pages() {
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < main.viewFlowAdapter.getCount(); i++)
			pages.append(main.viewFlowAdapter.getView(i, null, null).getClass().getSimpleName()).append(' ');
		return pages.toString();
	}

	@Test
	public void devicesArePickedFromTheStandInsAndHelpOpens() throws Exception {
		start("Enabled");
		click(settings, R.id.streamingLabel);
		ListView renderers = settings.findViewById(R.id.renderer_list), libraries = settings.findViewById(R.id.server_list);
		await(() -> renderers.getCount() > 0 && libraries.getCount() > 0);
		renderers.performItemClick(renderers.getChildAt(0), 0, 0);
		libraries.performItemClick(libraries.getChildAt(0), 0, 0);
		assertEquals("Stand-in Renderer", main.MySettings.getCommand("player"));
		assertEquals("Stand-in Media Server", main.MySettings.getCommand("library"));
		await(() -> main.viewFlowAdapter.mainMenu.netAPIConnected);
		click(settings.devices, R.id.back_arrow);
		click(settings, R.id.helpLabel);
		WebView web = settings.findViewById(R.id.webview);
		assertTrue(web.isShown() && shadowOf(web).getLastLoadedUrl().startsWith("http://help."));
		click(settings, R.id.webbackbutton);
		assertTrue(!web.isShown() && settings.findViewById(R.id.settingsMenu).isShown());
	}

	@Test
	public void choosingARemoteAddsAndRemovesItsPage() throws Exception {
		start("Enabled", 0);
		click(settings, R.id.remoteLabel);
		View stereo = ((ListView) settings.findViewById(R.id.remoteslist)).getChildAt(2);
		assertEquals("Stereo Box DS, S", ((TextView) stereo.findViewById(R.id.title)).getText());
		click(stereo, R.id.checkbox);
		assertEquals("MainMenuView PreBoxView StereoBoxView SettingsView ", pages());
		assertEquals(4, main.<ViewGroup>findViewById(R.id.quick_remote).getChildCount());
		click(stereo, R.id.checkbox);
		assertEquals("MainMenuView PreBoxView SettingsView ", pages());
		assertEquals(3, main.<ViewGroup>findViewById(R.id.quick_remote).getChildCount());
	}

	@Test
	public void draggingOrdersThePagesAsTheList() throws Exception {
		start("Disabled", 0, 2);
		click(settings, R.id.remoteLabel);
		click(settings.remotes, R.id.edit_label);
		drag(2, 1);
		assertEquals("PreBoxView StereoBoxView SettingsView ", pages());
		drag(1, 0);
		assertEquals("StereoBoxView PreBoxView SettingsView ", pages());
		assertEquals("Stereo Box DS, S", main.MySettings.getRemotes().get(0).getTitle());
	}

	/** Drags a row of the remotes list by its grabber onto another row, as a finger would. */
	void drag(int from, int to) throws Exception {
		ListView list = settings.findViewById(R.id.remoteslist);
		View row = list.getChildAt(from), grabber = row.findViewById(R.id.icon);
		float x = grabber.getLeft() + grabber.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		float y2 = list.getChildAt(to).getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int action : actions)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, action == MotionEvent.ACTION_DOWN ? y : y2, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void volumeModeIsStoredAndAppliedToBothControlViews() throws Exception {
		start("Enabled");
		click(settings, R.id.volumeLabel);
		click(settings.volumeLayout, R.id.dstitle);
		click(settings.volumeLayout, R.id.slidertitle);
		assertEquals("ds true 0 0 0 0", volume());
		click(settings.volumeLayout, R.id.notitle);
		assertEquals("no true 8 8 8 8", volume());
		click(settings.volumeLayout, R.id.remoteboxtitle);
		assertEquals("remote true 0 8 0 8", volume());
	}

	/** The stored mode and slider, then the volume row and slider of the player's and the stream box's controls. */
	String volume() {
		MainMenuView menu = main.viewFlowAdapter.mainMenu;
		String shown = "";
		for (View control : new View[] { menu.upnp_control, menu.controlNetAPI })
			shown += " " + control.findViewById(R.id.volume_layout).getVisibility() + " " + control.findViewById(R.id.volumeseek).getVisibility();
		return main.MySettings.getCommand("volume") + " " + main.MySettings.getCommand("volume_slider") + shown;
	}

	@Test
	public void quickResetKeepsTheBasicsAndRestoreClearsAllForTheWizard() throws Exception {
		start("Enabled", 0);
		click(settings, R.id.generalLabel);
		click(settings.general, R.id.restoreLabel);
		settings.general.findViewById(R.id.restoreheader).performLongClick();
		assertEquals("{settings=set, streaming=Streaming: Enabled}", new TreeMap<>(main.getSharedPreferences("Favourites", 0).getAll()).toString());
		click(settings.general, R.id.restore_button);
		((at.bravirel.remote.dialogs.InformationDialog) ShadowDialog.getLatestDialog()).ok.performClick();
		assertTrue(main.getSharedPreferences("Favourites", 0).getAll().isEmpty());
		assertEquals(SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void remotesPageSavesARemovalAndItsExportReadsBack() throws Exception {
		start("Enabled", 0, 2);
		click(settings, R.id.remoteLabel);
		click(settings.remotes, R.id.streambox_lock);
		click(settings.remotes, R.id.library_label);
		main.MySettings.readFromSDFileWriteSettings();
		assertFalse(new Settings(main).isStreamRemoteLocked());
		click(settings.remotes, R.id.edit_label);
		settings.remotes.remoteslist.remove(2);
		assertEquals("CD Box DS, S", new Settings(main).getRemotes().get(2).getTitle());
		assertEquals(3, main.<ViewGroup>findViewById(R.id.quick_remote).getChildCount());
	}

	@Test
	public void renderersFoundTogetherConnectAsTheirRowsRead() throws Exception {
		new Settings(RuntimeEnvironment.getApplication()).setCommand("player", "First");
		start("Enabled");
		click(settings, R.id.streamingLabel);
		ListView renderers = settings.findViewById(R.id.renderer_list);
		await(() -> renderers.getCount() > 0);
		Device<?, ?, ?> standIn = ReflectionHelpers.<ArrayList<Device<?, ?, ?>>>getField(settings.devices, "DeviceArrayList").get(0);
		SettingsDevicesView.BrowseRegistryListener listener = ReflectionHelpers.getField(settings.devices, "registryListener");
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// The saved renderer "First" is connected while it is listed; its presentation URL comes late.
		Thread first = new Thread(() -> listener.deviceAdded(renamed(standIn, "First", asked, answer)));
		Thread second = new Thread(() -> listener.deviceAdded(renamed(standIn, "Second", asked, answer)));
		first.start();
		asked.await();
		second.start();
		second.join(1000);
		answer.countDown();
		first.join();
		second.join();
		await(() -> renderers.getCount() == 3);
		for (int row = 1; row < 3; row++) {
			renderers.performItemClick(null, row, row);
			assertEquals(((ListItem) renderers.getAdapter().getItem(row)).getTitle(), main.MySettings.getCommand("player"));
		}
	}

	/** The renderer under another name, which tells its presentation URL only once answer opens. */
	static Device<?, ?, ?> renamed(Device<?, ?, ?> device, String name, CountDownLatch asked, CountDownLatch answer) {
		DeviceDetails d = device.getDetails();
		DeviceDetails details = new DeviceDetails(name, d.getManufacturerDetails(), d.getModelDetails(), d.getPresentationURI()) {
			@Override
			public URI getPresentationURI() {
				asked.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return super.getPresentationURI();
			}
		};
		return new Device<Object, Object, Object>(device.jupnp) {
			@Override
			public DeviceDetails getDetails() {
				return details;
			}
		};
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void volumeInfoOpensToTheHeightOfItsWrappedText() throws Exception {
		// Native graphics, which measure the text, run in a sandbox of their own, so the stand-ins
		// (started in the first one) and the UPnP service are left out.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BrowserUpnpService.class));
		new Settings(app).setCommand("settings", "set");
		main = BoxControlTest.build().setup().get();
		settings = main.viewFlowAdapter.settings;
		await(() -> main.findViewById(R.id.remote_layout).isShown());
		main.setLast();
		click(settings, R.id.volumeLabel);
		click(settings.volumeLayout, R.id.remote_info);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		TextView text = settings.volumeLayout.findViewById(R.id.remotetext);
		assertTrue(text.getLineCount() > 1);
		assertEquals(text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom(),
				settings.volumeLayout.findViewById(R.id.remote_info_content_layout).getHeight());
	}
}
