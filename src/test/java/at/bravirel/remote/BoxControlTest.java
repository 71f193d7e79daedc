/*
 * Runs BoxControl under Robolectric after setup, with the hosted devices and the UPnP service from
 * StartApp.host. build registers every controller in a static list that destroyStarted tears down
 * after each test, so no screen's threads carry over into the next test. box writes the settings
 * that setup would leave and returns an unstarted controller, so that a test can step through the
 * lifecycle or call setup. playing goes on from there until the renderer plays a track and the
 * lock screen shows it; shown and rebuilt turn views into short strings for the assertions.
 */
package at.bravirel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import at.bravirel.remote.boxcontrolwidget.BoxControlWidget;
import at.bravirel.remote.ir.IrHandler;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.lockscreen.MusicIntentReceiver;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.MainMenuView;
import at.bravirel.remote.views.ir.PreBoxView;
import at.bravirel.remote.views.ir.ReceiverView;
import at.bravirel.remote.views.settings.SettingsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J3 main screen, J12 notification and widget, J13 lock screen: BoxControl after setup, stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class BoxControlTest {
	/**
	 * Static so that other test classes, such as IrHandlerTest, can clear the same list through
	 * their own BoxControlTest instance.
	 */
	static final List<ActivityController<BoxControl>> started = new ArrayList<ActivityController<BoxControl>>();
	Application app = RuntimeEnvironment.getApplication();

	/** Ends the screens a test started, so that their threads and subscriptions act no more. */
	@After
	public void destroyStarted() {
		for (ActivityController<BoxControl> c : started)
			if (!c.get().isDestroyed())
				c.destroy();
		// Cleared so that the next test starts with no controllers from this one.
		started.clear();
	}

	/** BoxControl to start as Android would; destroyStarted ends it after the test. */
	public static ActivityController<BoxControl> build() {
		ActivityController<BoxControl> c = Robolectric.buildActivity(BoxControl.class);
		// Registered before it is started, so a test that fails partway still has this screen
		// destroyed.
		started.add(c);
		return c;
	}

	/** Lets the app's threads run and post to the main thread until done, at most about 30 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Each round gives the app's real threads 100 ms of wall time and then runs the main
		// looper 100 ms ahead, so that posts and delayed messages from those threads are carried
		// out. 300 rounds at 100 ms make the 30 s limit.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Fails the test if the condition is still false when the rounds run out.
		assertTrue(done.getAsBoolean());
	}

	/** BoxControl after setup with the Pre Box and Receiver pages, and the stand-in renderer if player. */
	public static ActivityController<BoxControl> box(boolean streaming, boolean player) throws Exception {
		// Starts the hosted devices and binds the UPnP service before BoxControl is built, so that
		// its first bind finds the service.
		StartApp.host();
		Settings s = new Settings(RuntimeEnvironment.getApplication());
		// This is the value StarterTest shows switching Starter from setup to BoxControl.
		s.setCommand("settings", "set");
		s.setCommand("streaming", streaming ? "Streaming: Enabled" : "Streaming: Disabled");
		if (player) {
			s.setCommand("player", "Stand-in Renderer");
			s.setCommand("volume", "ds");
		}
		ArrayList<ListItem> remotes = s.getRemotes();
		// Which pages these two indexes pick follows the order of getRemotes; the drawer titles in
		// splashThenPagesIndicatorDrawerAndQuit show the result.
		remotes.get(0).setSelected(true);
		remotes.get(9).setSelected(true);
		// Written back so that BoxControl reads the selection when it is created.
		s.setRemotes(remotes);
		return build();
	}

	/** BoxControl playing a track on the stand-in renderer, set as the queue sets one. */
	static BoxControl playing() throws Exception {
		// setup runs create, start, postCreate, resume and visible in turn.
		BoxControl a = box(true, true).setup().get();
		MainMenuView menu = a.viewFlowAdapter.mainMenu;
		ControlPointView control = menu.upnp_control;
		// The stream box on the renderer's host connects as well and loads its list; playing on the
		// renderer lets go of it (a send of that exchange cut by the close would connect it again).
		await(() -> control.AVTransport != null && menu.netAPIConnected && menu.serverNetAPI.track_adapter.getCount() > 0);
		// The track, artist and album texts given here are the ones the widget, notification and
		// lock screen tests look for.
		control.setAVTransportURI("http://127.0.0.1/spring.wav", null, "Spring", "Vivaldi", "The Four Seasons", "", "", true, "", false);
		// The renderer's first event tells its state from before Play and may come after Play's own
		// report: wait until its events have told the app that it plays, and the lock screen shows it.
		await(() -> {
			// The private field is read through reflection, and the main looper is run within the
			// check so that lock screen updates posted by the event threads are applied before
			// mPlaybackState is read.
			boolean told = ReflectionHelpers.getField(control, "eventPlaying");
			ShadowLooper.idleMainLooper();
			return told && control.isPLaying && !menu.netAPIConnected
					&& (int) ReflectionHelpers.getField(lockScreen(a), "mPlaybackState") == RemoteControlClient.PLAYSTATE_PLAYING;
		});
		return a;
	}

	static RemoteControlClient lockScreen(BoxControl a) {
		// Follows BoxControl's lockHandler, then its mRemoteControlClientCompat, then that
		// wrapper's client field, so renaming any of these fields breaks this lookup.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "lockHandler"), "mRemoteControlClientCompat"), "client");
	}

	/** What each view shows: its text, "+" for another kind of view, "-" when hidden. */
	static List<String> shown(View root, int... ids) {
		List<String> shown = new ArrayList<String>();
		for (int id : ids) {
			View v = root.findViewById(id);
			// Button is a TextView subclass, so a visible Button reports its text; an ImageButton
			// or image reports "+".
			shown.add(v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView ? ((TextView) v).getText().toString() : "+");
		}
		return shown;
	}

	@Test
	public void splashThenPagesIndicatorDrawerAndQuit() throws Exception {
		// Only create has run, so the splash layout shows and the remote layout is still gone.
		ActivityController<BoxControl> c = box(true, false).create();
		BoxControl a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.project_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.remote_layout).getVisibility());
		c.start().postCreate(null).resume().visible();
		// The splash swaps the layouts on its own thread, so the test waits for it while the
		// looper runs.
		await(() -> a.findViewById(R.id.remote_layout).isShown() && !a.findViewById(R.id.project_layout).isShown());
		assertTrue(a.findViewById(R.id.viewflowindic).isShown());
		// Four pages: the streaming page, the two selected remotes and settings, matching the four
		// drawer rows below.
		assertEquals(4, a.viewFlow.getChildCount());
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.quick_remote);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Stream Box", "Pre Box RS, DS, S", "Receiver", "Settings"), titles);
		// Menu item 0 is the quit entry, and clicking it must finish the activity.
		assertEquals(a.getString(R.string.quit), shadowOf(a).getOptionsMenu().findItem(0).getTitle().toString());
		shadowOf(a).clickMenuItem(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void drawerRowOpensItsPage() throws Exception {
		// Streaming on and off are built as two separate screens; with it off there is no
		// streaming page or Stream Box row, hence the remove(0).
		for (boolean streaming : new boolean[] {true, false}) {
			BoxControl a = box(streaming, false).setup().get();
			List<Class<?>> pages = new ArrayList<Class<?>>(Arrays.asList(MainMenuView.class, PreBoxView.class, ReceiverView.class, SettingsView.class));
			if (!streaming)
				pages.remove(0);
			ViewGroup rows = (ViewGroup) a.findViewById(R.id.quick_remote);
			assertEquals(pages.size(), rows.getChildCount());
			for (int i = pages.size() - 1; i >= 0; i--) {
				// The drawer is opened before each click so that the assertion below shows the
				// click itself closes it.
				a.remoteSlidingDrawer.open();
				rows.getChildAt(i).performClick();
				// The drawer animates shut, so the page and drawer are checked only once it stops
				// moving.
				await(() -> !a.remoteSlidingDrawer.isMoving());
				assertEquals(pages.get(i), a.viewFlow.getChildAt(a.viewFlow.mCurrentScreen).getClass());
				assertFalse(a.remoteSlidingDrawer.isOpened());
			}
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		BoxControl a = box(true, false).setup().get();
		a.onBackPressed();
		// The first press only shows this toast and does not finish.
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// 2.5 s is past the two-second window, so the next press counts as a first press again and
		// shows the toast once more.
		Thread.sleep(2500);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// This press comes right after the previous one, inside the window, so the activity
		// finishes.
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNetworkDialogClosesWhenTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<BoxControl> c = box(true, false).setup();
		// With no active network, the screen shows a dialog as soon as it is set up.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		c.pause();
		shadowOf(cm).setActiveNetworkInfo(network);
		// The dialog is checked again on resume, after the network has been restored.
		c.resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void notificationAndWidgetShowTheTrackAndDrivePlayback() throws Exception {
		// The widget exists before playback starts, so it receives the track and state updates.
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(BoxControlWidget.class, R.layout.activity_box_control_widget);
		BoxControl a = playing();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Title, album, pause button shown and play button hidden: the widget's view of a playing
		// track.
		await(() -> shown(shadowOf(widgets).getViewFor(widget), R.id.track_title_label, R.id.album_title_label, R.id.pause, R.id.play)
				.equals(Arrays.asList("Spring", "The Four Seasons", "+", "-")));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's RemoteViews are inflated into a FrameLayout so that the same shown
		// helper can read them.
		assertEquals(Arrays.asList("Spring", "The Four Seasons", "+", "-"), shown(n.contentView.apply(a, new FrameLayout(a)),
				R.id.notification_title, R.id.notification_text, R.id.notification_pause, R.id.notification_play));

		// The widget's pause button must reach the renderer, and the widget must then show play
		// again.
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.pause).performClick();
		await(() -> !a.viewFlowAdapter.mainMenu.upnp_control.isPLaying
				&& shadowOf(widgets).getViewFor(widget).findViewById(R.id.play).getVisibility() == View.VISIBLE);
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.track_title_label).performClick();
		// Tapping the widget's title opens Starter, while the notification's contentIntent opens
		// BoxControl directly.
		assertEquals(Starter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		n.contentIntent.send();
		assertEquals(BoxControl.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockScreenShowsTheTrackAndAHeadsetKeyDrivesPlayback() throws Exception {
		BoxControl a = playing();
		Bitmap cover = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// A 16 by 16 cover is enough to check that artwork reaches the lock screen.
		a.updateNotification("Summer", cover, "Vivaldi", "The Four Seasons", "", "");
		RemoteControlClient client = lockScreen(a);
		// RemoteControlClient keeps metadata in a Bundle keyed by the key number written as a
		// string, hence the "" + key lookups.
		Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
		assertEquals(Arrays.asList("Summer", "Vivaldi", "The Four Seasons"), Arrays.asList(metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_TITLE),
				metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_ARTIST), metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_ALBUM)));
		assertNotNull(ReflectionHelpers.getField(client, "mOriginalArtwork"));
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));

		// The component is named explicitly, so only MusicIntentReceiver gets the event, as a
		// single key-down with repeat count 0.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MusicIntentReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		// Because the lock screen state was PLAYSTATE_PLAYING, the hook key becomes pause, and
		// both the renderer and the lock screen must end up paused.
		await(() -> !a.viewFlowAdapter.mainMenu.upnp_control.isPLaying
				&& (int) ReflectionHelpers.getField(client, "mPlaybackState") == RemoteControlClient.PLAYSTATE_PAUSED);
	}

	@Test
	public void aBondedDeviceWithoutANameIsPassedOver() throws Exception {
		BluetoothDevice box = bondNamelessThenBox();
		box(true, false).create();
		// create alone must skip the nameless device and store the named box's address.
		assertEquals(box.getAddress(), IrHandler.sppaddress);
		// The address is a static field, so it is reset before the next test.
		IrHandler.sppaddress = "";
	}

	/** Bonds a device without a name, then a Bluetooth box ("Remote Box"), which it returns; no box address is stored yet. */
	public static BluetoothDevice bondNamelessThenBox() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A LinkedHashSet keeps the nameless device ahead of the box in the bonded set.
		BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:44:55"), box = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(box).setName("Remote Box");
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(nameless, box)));
		IrHandler.sppaddress = "";
		return box;
	}

	@Test
	public void widgetKeepsTheTrackOverAPlayStateAndThePlayStateOverATrack() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(BoxControlWidget.class, R.layout.activity_box_control_widget);
		app.sendBroadcast(new Intent("ACTION_WIDGET_RECEIVER").putExtra("trackTitle", "Spring").putExtra("album", "The Four Seasons"));
		app.sendBroadcast(new Intent("ACTION_WIDGET_RECEIVER_STATE").putExtra("state", "playing"));
		// After a track update and then a state update, the rebuilt widget must show both.
		assertEquals(Arrays.asList("Spring", "The Four Seasons", "+", "-"), rebuilt(widgets, widget));
		app.sendBroadcast(new Intent("ACTION_WIDGET_RECEIVER").putExtra("trackTitle", "Summer").putExtra("album", "The Four Seasons"));
		// A new track alone must keep the pause button from the last state update.
		assertEquals(Arrays.asList("Summer", "The Four Seasons", "+", "-"), rebuilt(widgets, widget));
	}

	/** Track, album, pause and play of the widget as the home screen builds it anew from its last update (as when the phone is turned). */
	static List<String> rebuilt(AppWidgetManager widgets, int widget) {
		// Runs the pending broadcasts so that the widget's last update is in place before the view
		// is rebuilt.
		ShadowLooper.idleMainLooper();
		shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(widget);
		return shown(shadowOf(widgets).getViewFor(widget), R.id.track_title_label, R.id.album_title_label, R.id.pause, R.id.play);
	}
}
