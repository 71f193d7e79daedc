/*
 * Runs BoxControl after setup, built through BoxControlTest's box helper, and tests the main menu.
 * Tiles must open their views, or show a no-wifi toast when there is no network. The power button
 * must send the stored IR code to IrBox, and a long press must show a dialog. The Spotify tile
 * must fall back to a store page, and the hint must stay switched off. The volume keys and the
 * menu's volume button must reach the view shown or the connected box. boxVolume and awaitRenderer
 * read volumes from the devices' side, so the checks do not rest on the seek bars alone.
 */
package at.bravirel.remote.views;

import static at.bravirel.remote.BoxControlTest.await;
import static at.bravirel.remote.BoxControlTest.box;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.dialogs.IrDialog;
import at.bravirel.remote.tools.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.IrBox;
import standin.StreamBox;

/** J4 main menu, and where the volume keys go, in BoxControl after setup with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void destroyStarted() {
		new BoxControlTest().destroyStarted();
	}

	/** The stand-in stream box's volume, asked over its own protocol. */
	static int boxVolume() {
		// Opens a socket to StreamBox.PORT on loopback and sends GetVolume. It scans the replies
		// for the volume line and keeps only its digits, so a line holding "volume" int="17" gives
		// 17. It returns -1 if the stream ends first.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), StreamBox.PORT)) {
			s.getOutputStream().write("<command name=\"GetVolume\" id=\"1\"></command>".getBytes());
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			for (String line; (line = in.readLine()) != null;)
				if (line.contains("\"volume\" int="))
					return Integer.parseInt(line.replaceAll("\\D", ""));
			return -1;
		} catch (IOException e) {
			// The IOException is rethrown unchecked so the helper can run inside await's lambdas.
			throw new UncheckedIOException(e);
		}
	}

	/** Waits until the renderer, read back by the app, has that volume. */
	static void awaitRenderer(MainMenuView menu, int volume) throws InterruptedException {
		SeekBar seek = (SeekBar) menu.upnp_control.findViewById(R.id.volume_seek);
		await(() -> {
			// Each poll asks the renderer for its volume again, so the seek bar catches up with
			// the renderer's real value.
			menu.upnp_control.getVolume();
			return seek.getProgress() == volume;
		});
	}

	static void key(BoxControl a, int code) {
		// Down and up are both dispatched, as one full key press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void tilesPowerKeySpotifyAndHint() throws Exception {
		IrBox.start();
		ActivityController<BoxControl> c = box(true, false);
		Settings s = new Settings(app);
		// These settings are written after box() but before setup(), so the activity reads them
		// when it is created.
		s.setCommand("ir", "127.0.0.1");
		s.setCommand("remotebox", "enabled");
		s.setCommand("main_menu_onoff", "e63a000102");
		BoxControl a = c.setup().get();
		MainMenuView menu = a.viewFlowAdapter.mainMenu;

		// The library tile shows the UPnP server view, and showMenuView returns to the menu before
		// the next tile.
		menu.findViewById(R.id.library_layout).performClick();
		assertEquals(View.VISIBLE, menu.upnp_server.getVisibility());
		menu.showMenuView();
		menu.findViewById(R.id.streambox_layout).performClick();
		assertEquals(View.VISIBLE, menu.serverNetAPI.getVisibility());
		menu.showMenuView();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, each tile must only show the no_wifi toast, and the menu must
		// stay shown. Toasts are reset on every round so the latest one comes from that click.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int tile : new int[] {R.id.library_layout, R.id.streambox_layout, R.id.tidal_layout}) {
			ShadowToast.reset();
			menu.findViewById(tile).performClick();
			assertEquals(a.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);

		View power = menu.findViewById(R.id.onoff_button_main);
		// The number of commands before the click marks where the new command will appear in
		// IrBox's list.
		int sent = IrBox.commands().size();
		power.performClick();
		await(() -> IrBox.commands().size() > sent);
		assertEquals("e63a000102", IrBox.commands().get(sent));
		// The first long press opens no dialog; after lockStreamRemote(false) the same press must
		// show an IrDialog.
		power.performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		s.lockStreamRemote(false);
		power.performLongClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof IrDialog && ShadowDialog.getLatestDialog().isShowing());

		View spotify = menu.findViewById(R.id.stxspotify);
		// Robolectric does not check activities yet, so the first click simply starts Spotify's
		// main activity.
		spotify.performClick();
		assertEquals(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"),
				shadowOf(app).getNextStartedActivity().getComponent());
		// Once activities are checked, only the market page resolves, so the tile must fall back
		// to opening the store page.
		shadowOf(app).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Main";
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, store);
		spotify.performClick();
		assertEquals(page.getData(), shadowOf(app).getNextStartedActivity().getData());

		assertEquals(View.VISIBLE, menu.hintLayout.getVisibility());
		menu.findViewById(R.id.disable_hint).performClick();
		assertEquals(View.GONE, menu.hintLayout.getVisibility());
		// A second BoxControl built afterwards also hides the hint, so disabling it outlives the
		// activity.
		assertEquals(View.GONE, box(true, false).setup().get().viewFlowAdapter.mainMenu.hintLayout.getVisibility());
	}

	@Test
	public void volumeKeysGoToTheViewShownOrTheConnectedBox() throws Exception {
		BoxControl a = box(true, true).setup().get();
		MainMenuView menu = a.viewFlowAdapter.mainMenu;
		SeekBar renderer = (SeekBar) menu.upnp_control.findViewById(R.id.volume_seek);
		SeekBar boxSeek = (SeekBar) menu.controlNetAPI.findViewById(R.id.volume_seek);
		// Waits until the renderer reports a volume above 0 and the stream box is connected; r
		// keeps the renderer's start value.
		await(() -> renderer.getProgress() > 0 && menu.serverNetAPI.netAPI.connected);
		int r = renderer.getProgress();
		// The handler sets this on the box's first answer; the hide posted before connecting may
		// run later in this host, so it is set again once that has run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Showing NetAPI and tapping the stream box tile brings up the box's own seek bar, which
		// must match the volume read over the socket.
		menu.showNetAPI();
		menu.findViewById(R.id.streambox_layout).performClick();
		int b = boxVolume();
		await(() -> boxSeek.getProgress() == b);

		// After volume up on page 1 and volume down on page 0, the test expects the box one step
		// below b.
		a.jumpTo(1);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		a.jumpTo(0);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		await(() -> boxVolume() == b - 1);
		menu.showMenuView();
		// The menu's volume button, while the box is connected, brings the box back to b.
		menu.volup.performClick();
		await(() -> boxVolume() == b);

		// the library tile lets go of the stream box
		menu.findViewById(R.id.library_layout).performClick();
		// Once the library tile has let go of the box, the volume key raises the renderer to r + 1
		// and netAPIConnected turns false.
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		awaitRenderer(menu, r + 1);
		await(() -> !menu.netAPIConnected);
		menu.showMenuView();
		// The menu's volume button now goes to the renderer too, giving r + 2.
		menu.volup.performClick();
		awaitRenderer(menu, r + 2);
	}
}
