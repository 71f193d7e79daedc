/*
 * Drives the setup wizard page by page through its ViewFlow under Robolectric, then checks four
 * things: what ends up in Settings, where back presses lead, the warning when no option is ticked,
 * and how list rows show their state. The helpers page, shown and click reach the wizard's pages
 * by their child position in the ViewFlow. They read the setup field, so every test must build the
 * activity first, either directly or through optionsPage. idleUntil gives lists that fill in the
 * background real time to show entries.
 */
package at.bravirel.remote.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.views.SetupDeviceListItemView;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.upnp.BrowserUpnpService;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.taptwo.android.widget.ViewFlow;

/** J2: the setup wizard, with the stand-in media server and renderer. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SetupActivity setup;

	@Test
	public void storesTheChoicesAndStartsBoxControl() throws Exception {
		StartApp.host();
		setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// The first click needs the main layout on screen; idleUntil fails the test if it is not
		// shown within ten seconds.
		idleUntil(() -> setup.findViewById(R.id.setup_main_layout).isShown());
		click(0, R.id.start_button);
		click(1, R.id.stream_checkbox);
		click(1, R.id.remote_checkbox);
		click(1, R.id.next_button);
		// pickFirst waits for at least one library row before tapping row 0, so the status text
		// can already report exactly one found.
		pickFirst(2, R.id.media_library_list);
		assertEquals("Media libraries found: 1. Tap one to choose it.",
				((TextView) page(2).findViewById(R.id.status_text)).getText().toString());
		click(2, R.id.next_button);
		pickFirst(3, R.id.media_player_list);
		click(3, R.id.next_button);
		// Row 10 of the remotes list is tapped. The final loop then expects the remote titled TV
		// to be the only selected one.
		shadowOf((ListView) page(4).findViewById(R.id.remoteslist)).performItemClick(10);
		click(4, R.id.weiter_button);

		// The last click of the wizard must start BoxControl; nothing else is checked about the
		// started intent.
		assertEquals(BoxControl.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		Settings stored = new Settings(app);
		// Keys and values pair up by index, and each key is passed as the assertion message, so a
		// failure names the setting that differs.
		String[] keys = {"settings", "streaming", "library", "player", "remotebox", "volume"};
		String[] values = {"set", "Streaming: Enabled", "Stand-in Media Server", "Stand-in Renderer", "enabled", "remote"};
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], values[i], stored.getCommand(keys[i]));
		// Each stored remote must be selected exactly when its title is TV; the title serves as
		// the message.
		for (ListItem remote : stored.getRemotes())
			assertEquals(remote.getTitle(), remote.getTitle().equals("TV"), remote.isSelcted());
	}

	@Test
	public void backGoesOnePageBack() {
		optionsPage();
		click(1, R.id.stream_checkbox);
		click(1, R.id.next_button);
		// With only streaming ticked, next lands on page 2.
		assertEquals(2, shown());
		setup.onBackPressed();
		assertEquals(1, shown());
		// Two more presses from page 1 must end on page 0; the test does not check which of them
		// made the move.
		setup.onBackPressed();
		setup.onBackPressed();
		assertEquals(0, shown());
	}

	@Test
	public void nextWithNothingChosenStaysAndSaysSo() {
		optionsPage();
		// With no option ticked, next keeps page 1 and shows a dialog whose text1 holds the
		// warning.
		click(1, R.id.next_button);
		assertEquals(1, shown());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text1);
		assertEquals("Select at least one Option to proceed", message.getText().toString());
	}

	/** The wizard on its options page; the UPnP service is not there to bind. */
	void optionsPage() {
		// Declaring the UPnP service unbindable makes the activity's bind fail, so these tests run
		// without device discovery.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BrowserUpnpService.class));
		setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		click(0, R.id.start_button);
		assertEquals(1, shown());
	}

	/**
	 * Positions follow the order the first test walks: 0 start, 1 options, 2 libraries, 3 players,
	 * 4 remotes.
	 */
	View page(int position) {
		return ((ViewFlow) setup.findViewById(R.id.viewflow)).getChildAt(position);
	}

	int shown() {
		// Reads the ViewFlow's mCurrentScreen field directly, since the tests compare page
		// positions as plain ints.
		return ((ViewFlow) setup.findViewById(R.id.viewflow)).mCurrentScreen;
	}

	void click(int page, int id) {
		page(page).findViewById(id).performClick();
	}

	void pickFirst(int page, int list) throws InterruptedException {
		ListView devices = (ListView) page(page).findViewById(list);
		// Waits for the adapter to hold a row; tapping position 0 of an empty list would have
		// nothing to select.
		idleUntil(() -> devices.getAdapter().getCount() > 0);
		shadowOf(devices).performItemClick(0);
	}

	/** Runs the main looper in real time until done, for at most ten seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 100 ms give at most ten seconds. Each round sleeps in real time so
		// background threads progress, then runs the main-looper tasks due within the next 100 ms.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// If the condition still fails after the last round, the test fails here rather than going
		// on with an unready view.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void bluetoothBoxIsFoundPastABondedDeviceWithoutAName() {
		// A bonded device without a name is set up ahead of the box; ticking the Bluetooth option
		// must still pick up the box's address.
		BluetoothDevice box = BoxControlTest.bondNamelessThenBox();
		optionsPage();
		click(1, R.id.dsbtremote_checkbox);
		assertEquals(box.getAddress(), IrHandler.sppaddress);
		assertEquals("enabled", setup.MySettings.getCommand("maiadsrc"));
		// sppaddress is static, so it is cleared to keep this address out of later tests.
		IrHandler.sppaddress = "";
	}

	@Test
	public void rowsShowAndToggleTheStateOfTheirItems() {
		optionsPage();
		click(1, R.id.remote_checkbox);
		ListView remotes = (ListView) page(4).findViewById(R.id.remoteslist);
		// Row 0 must draw the locked icon and row 10 the open one, each built fresh through the
		// adapter.
		for (int row : new int[] {0, 10}) {
			ImageView lock = remotes.getAdapter().getView(row, null, remotes).findViewById(R.id.lock);
			assertEquals(row == 0 ? R.drawable.lock_locked : R.drawable.lock_opend, shadowOf(lock.getDrawable()).getCreatedFromResId());
		}
		ListItem library = new ListItem();
		library.setTitle("Stand-in Media Server");
		library.setSelected(true);
		// A row built straight from the activity, outside any list, is given a selected library
		// item before setChecked is read.
		SetupDeviceListItemView row = new SetupDeviceListItemView(setup);
		row.setItem(library);
		assertEquals("---", row.setChecked());
	}
}
