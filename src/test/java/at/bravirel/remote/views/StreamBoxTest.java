/*
 * Checks the stream box side: MainMenuView's server list, ControlPointViewNetAPI and
 * NetAPIHandler. Some tests talk to standin.StreamBox over a real connection and inspect its
 * commands() log and answer(). Others pass reply lines straight to the handler's per-reply methods
 * through feed and then idle the main looper so the views show the result. start fills menu, api
 * and control, which the helpers read and disconnect tears down.
 */
package at.bravirel.remote.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.dialogs.InformationDialog;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.netapi.NetAPIHandler;
import at.bravirel.remote.tools.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StreamBox;

/** J8: the stream box views and NetAPIHandler, with the stand-in box (standin.StreamBox) or its reply lines. */
@RunWith(RobolectricTestRunner.class)
public class StreamBoxTest {
	/**
	 * Null until start runs; disconnect checks api for that reason.
	 */
	MainMenuView menu;
	NetAPIHandler api;
	ControlPointViewNetAPI control;

	/** BoxControl after setup; with player set, setup picked the stand-in renderer. */
	void start(boolean player) throws Exception {
		StartApp.host();
		Settings set = new Settings(RuntimeEnvironment.getApplication());
		set.setCommand("settings", "set");
		set.setCommand("streaming", "Streaming: Enabled");
		set.setCommand("volume", "ds");
		if (player)
			set.setCommand("player", "Stand-in Renderer");
		// api and control are taken from this menu, so all three belong to the same activity.
		menu = BoxControlTest.build().setup().get().viewFlowAdapter.mainMenu;
		api = menu.serverNetAPI.netAPI;
		control = menu.controlNetAPI;
		// Waits for the menu before anything is fed or tapped.
		await(menu::isShown);
	}

	@After
	public void disconnect() {
		// The handler is destroyed before the activities so its connection ends first.
		if (api != null)
			api.destroy();
		new BoxControlTest().destroyStarted();
	}

	/**
	 * Like QueueViewTest.idleUntil but 200 rounds, about 20 s, and done is checked once more after
	 * the last idle.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * One self-closing element, e.g. item("count", "int", "3") gives <item name="count" int="3"
	 * />, the shape of a reply line.
	 */
	static String item(String name, String type, String value) {
		return "<item name=\"" + name + "\" " + type + "=\"" + value + "\" />";
	}

	/**
	 * Lines go in one at a time, as they arrive from the box, and one idle afterwards runs the UI
	 * work they posted.
	 */
	static void feed(Consumer<String> handler, String... lines) {
		for (String line : lines)
			handler.accept(line);
		ShadowLooper.idleMainLooper();
	}

	List<TrackItem> rows() {
		// The adapter's rows, whether or not they are laid out.
		return menu.serverNetAPI.track_adapter.getAllItems();
	}

	String names() {
		return rows().stream().map(TrackItem::getTrackName).collect(Collectors.joining(","));
	}

	String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the row named name until done; a tap lost to a list that was still changing is given
	 * again, but only after the box had time to answer the last one (a second BrowseRow would open
	 * a row of the new list).
	 */
	void open(String name, BooleanSupplier done) throws Exception {
		ListView list = (ListView) menu.serverNetAPI.findViewById(R.id.content_list);
		// An array so the lambda can update the time of the last tap; taps are at least 3 s apart.
		long[] tapped = {0};
		await(() -> {
			for (int i = 0; list.isShown() && i < rows().size() && System.currentTimeMillis() - tapped[0] > 3000; i++)
				if (rows().get(i).getTrackName().equals(name)) {
					tapped[0] = System.currentTimeMillis();
					// Scrolls the row into view, and the 100 ms idle lays it out before its child
					// is looked up by position less first visible.
					list.setSelection(i);
					ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
					list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
					// Only one row is tapped per check.
					break;
				}
			return done.getAsBoolean();
		});
	}

	/**
	 * Once the box's list is shown, taps the tile, then Home when the tile's own request of the list
	 * is answered, and waits until Home's lists are asked for and shown.
	 */
	void tileThenHome() throws Exception {
		// The connection must be up and its first list loaded before the tile is tapped.
		await(() -> menu.netAPIConnected && !rows().isEmpty());
		// Kept by reference: a reloaded list is recognised by new item objects even when the names
		// are the same.
		TrackItem shown = rows().get(0);
		menu.findViewById(R.id.streambox_layout).performClick();
		// the tile asks for the box's list again: its rows, if they came after Home's list, would be added to it
		await(() -> !rows().isEmpty() && rows().get(0) != shown);
		// Only commands sent after this count are examined.
		int before = StreamBox.commands().size();
		menu.serverNetAPI.homeButton.performClick();
		// Home sends GoHome three times, and the app asks for the rows of each answer's list: a row
		// tapped before the last of those requests is out gets the old rows after the new list's
		// (other clients of the box, from screens started before, ask for those rows too)
		await(() -> {
			List<String> all = StreamBox.commands(), sent = all.subList(before, all.size());
			// The text before GoHome in the app's first GoHome is kept, so only GetRows lines with
			// the same text count, not those of other clients.
			String app = sent.stream().filter(c -> c.endsWith(" GoHome")).findFirst().orElse("").replace("GoHome", "GetRows");
			// Exactly three such requests, one per GoHome, and the list shows Home's two rows.
			return sent.stream().filter(app::equals).count() == 3 && names().equals("Internet Radio,UPnP");
		});
	}

	@Test
	public void streamBoxTileShowsTheBoxListsAndPlaysARow() throws Exception {
		start(true);
		// restored from setup, the connection loads the box's list before the tile is tapped
		tileThenHome();
		// Each open waits for its result: the next list, or the control showing the played title.
		open("Internet Radio", () -> names().equals("Radio Baroque,Jazz Lounge,Piano Hour"));
		open("Jazz Lounge", () -> control.isShown() && text(control, R.id.track_title_label).equals("Jazz Lounge"));
		control.stop.performClick();
	}

	@Test
	public void rowsFromGetRowsLines() throws Exception {
		// No player is chosen; every reply below is fed by hand.
		start(false);
		// The title keeps "&amp;" as it arrives, and list handle 7 is stored for the rows that
		// follow.
		feed(api::handleGetActiveList, "<reply name=\"GetActiveList\" id=\"1\">", item("title", "string", "A &amp; B"),
				item("depth", "int", "2"), item("selection_hint", "int", "3"), item("count", "int", "3"),
				item("list_handle", "int", "7"));
		// Each index item starts a row and later items belong to it: 1 is text only, 2 carries
		// album, art and artist, 3 carries play.
		feed(api::hanldeGetRows, item("index", "int", "1"), item("text", "string", "Folder"), item("index", "int", "2"),
				item("album", "string", "Live"), item("albumart_url", "string", "http://127.0.0.1:9/a.png"),
				item("artist", "string", "Band"), item("text", "string", "Live"), item("index", "int", "3"),
				item("play", "int", "1"), item("artist", "string", "Band"), item("text", "string", "Rock &amp; Roll"));
		assertEquals("A &amp; B", text(menu.serverNetAPI, R.id.directory_label));
		assertTrue(menu.serverNetAPI.findViewById(R.id.search_button).getVisibility() == View.VISIBLE);
		// Row names are shown as given, "&amp;" included.
		assertEquals("Folder,Live,Rock &amp; Roll", names());
		TrackItem folder = rows().get(0), album = rows().get(1), song = rows().get(2);
		// A text-only row is a folder with no picture and not selected.
		assertTrue(folder.folder && !folder.album && folder.getPicURL() == null && !folder.selected);
		// The album row takes the list handle from the GetActiveList reply.
		assertEquals("7", album.list_handle);
		assertTrue(album.folder && album.album && "Band".equals(album.getArtist()));
		assertEquals("http://127.0.0.1:9/a.png", album.getPicURL());
		// A row with play becomes a playable, selected track whose id is its index.
		assertTrue(!song.folder && song.selected && "3".equals(song.getId()));
		// A list with count 0 clears the rows, shows the empty label and hides search.
		feed(api::handleGetActiveList, item("count", "int", "0"), item("depth", "int", "1"));
		assertEquals(0, rows().size());
		assertTrue(menu.serverNetAPI.findViewById(R.id.empty_label).getVisibility() == View.VISIBLE);
		assertTrue(menu.serverNetAPI.findViewById(R.id.search_button).getVisibility() == View.GONE);
	}

	@Test
	public void nowPlayingAndPlayTime() throws Exception {
		start(false);
		feed(api::hanldeGetNowPlaying, "<event name=\"GetNowPlaying\">", item("source", "string", "spotify"),
				item("title", "string", "Song"), item("artist", "string", "Band"), item("album", "string", "Live"),
				item("track_time", "int", "3725"), item("samplerate", "int", "44100"), item("bitrate", "int", "320000"),
				item("state", "string", "play"), "</event>");
		// 61 is shown and the later -1 leaves it shown: 61 s reads 00:01:01.
		feed(api::hanldeGetNowPlayingTime, item("play_time", "int", "61"), item("play_time", "int", "-1"));
		// 3725 s is 1 h 2 min 5 s; bitrate 320000 shows as 320 kbit/s and samplerate 44100 as 44
		// kHz.
		assertEquals("Song|Band|Live|320 kbit/s|44 kHz|00:01:01 - 01:02:05",
				String.join("|", text(control, R.id.track_title_label), text(control, R.id.interpret_title_label),
						text(control, R.id.album_title_label), text(control, R.id.kbps_label), text(control, R.id.KHz_label),
						text(control, R.id.tracktime)));
		SeekBar seek = (SeekBar) control.findViewById(R.id.seek);
		// The seek bar counts seconds: max is track_time, progress play_time.
		assertEquals(3725, seek.getMax());
		assertEquals(61, seek.getProgress());
		assertTrue(control.playing && control.findViewById(R.id.spotify_logo).getVisibility() == View.VISIBLE);
		// A line with only state changes playing; the other fields are left as they were.
		feed(api::hanldeGetNowPlaying, item("state", "string", "pause"));
		assertFalse(control.playing);
	}

	@Test
	public void volumeAndMuteReports() throws Exception {
		start(false);
		SeekBar volume = (SeekBar) control.findViewById(R.id.volume_seek);
		feed(api::handleGetVolume, item("volume", "int", "42"));
		assertEquals(42, volume.getProgress());
		// Steps the shown volume from 42 to 43.
		control.volumeUp();
		// the first report after a change of the user's own is dropped
		feed(api::handleGetVolume, item("volume", "int", "42"));
		// The 42 that follows the user's step is dropped, so 43 stays; the next report, 40, is
		// applied.
		assertEquals(43, volume.getProgress());
		feed(api::handleGetVolume, item("volume", "int", "40"));
		assertEquals(40, volume.getProgress());
		// Mute 1 swaps mute for unmute in the control and shows unmute in the server view too.
		feed(api::handleGetMute, item("mute", "int", "1"));
		assertTrue(control.mute.getVisibility() == View.GONE && control.unmute.getVisibility() == View.VISIBLE);
		assertTrue(menu.serverNetAPI.unmute.getVisibility() == View.VISIBLE);
		feed(api::handleGetMute, item("mute", "int", "0"));
		// Mute 0 brings back the mute key in the control and in the menu.
		assertTrue(control.mute.getVisibility() == View.VISIBLE && menu.mute.getVisibility() == View.VISIBLE);
	}

	/** Raises the box's message and waits for its dialog. */
	InformationDialog message(String text, boolean edit) throws Exception {
		// The box raises the message over the connection, so the dialog comes later on the main
		// looper.
		StreamBox.raiseMessage(text, edit);
		await(() -> ShadowDialog.getLatestDialog() instanceof InformationDialog && ShadowDialog.getLatestDialog().isShowing());
		InformationDialog dialog = (InformationDialog) ShadowDialog.getLatestDialog();
		assertEquals(text, text(dialog.getWindow().getDecorView(), R.id.text1));
		// The edit field is shown only when the message asks for text.
		assertEquals(edit, dialog.edittext.getVisibility() == View.VISIBLE);
		return dialog;
	}

	@Test
	public void messageDialogAnswersTheBox() throws Exception {
		start(false);
		// Connects to the box on the loopback address; start alone does not connect.
		api.connect("127.0.0.1");
		await(() -> menu.netAPIConnected);
		InformationDialog dialog = message("Name of the station?", true);
		dialog.edittext.setText("Rock & Roll");
		dialog.ok.performClick();
		// Ok answers "ok" followed by the typed text, with "&" as typed.
		await(() -> "ok Rock & Roll".equals(StreamBox.answer()));
		// The dialog's settings button answers "cancel".
		message("Delete it?", false).settings.performClick();
		await(() -> "cancel".equals(StreamBox.answer()));
		message("Delete it?", false).ok.performClick();
		await(() -> "ok".equals(StreamBox.answer()));
	}

	@Test
	public void searchPagesThroughTheList() throws Exception {
		start(false);
		api.connect("127.0.0.1");
		tileThenHome();
		open("UPnP", () -> names().equals("Media Server"));
		// at depth 2 the view enters "Music" by itself
		open("Media Server", () -> names().equals("Albums,All Tracks"));
		// All Tracks opens with a page of 51 rows.
		open("All Tracks", () -> rows().size() == 51);
		((EditText) menu.serverNetAPI.findViewById(R.id.searchEdit)).setText("Allegro");
		// Search runs in passes; the wait ends at 10 hits with the progress indicator gone.
		menu.serverNetAPI.search();
		await(() -> rows().size() == 10 && menu.serverNetAPI.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
		assertTrue(names().startsWith("Spring: I. Allegro,Summer: I. Allegro non molto,") && names().endsWith(",I. Allegro"));
		// search_list is set while search results are shown.
		assertTrue(menu.serverNetAPI.search_list);
		// the last pass ends one row before the count with no hit
		feed(api::handleSearchRows, item("found_row", "int", "0"), item("last_searched_row", "int", "60"));
		// The message then shown is the no-hit dialog.
		assertEquals("Keine Suchergebnisse gefunden", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text1));
	}

	@Test
	public void stopWhilePlayingShowsStopped() throws Exception {
		start(false);
		feed(api::hanldeGetNowPlaying, item("state", "string", "play"));
		assertTrue(control.playing);
		// stop clears playing just as pause does.
		feed(api::hanldeGetNowPlaying, item("state", "string", "stop"));
		assertFalse(control.playing);
	}

	@Test
	public void goHomeyAsksForAPageOfTheFirstList() throws Exception {
		start(false);
		List<String> sent = new ArrayList<>();
		// send is overridden to record commands, so this handler needs no connection.
		NetAPIHandler handler = new NetAPIHandler(menu, control, menu.serverNetAPI) {
			@Override
			public synchronized void send(String command) {
				sent.add(command);
			}
		};
		// Stores list handle 1 from a reply whose count is 0.
		feed(handler::handleGetActiveList, item("count", "int", "0"), item("list_handle", "int", "1"));
		handler.goHomey();
		// goHomey asks for rows 0 to 50 of that handle, with id 1.
		assertEquals(List.of("<command name=\"GetRows\" id=\"1\"><map><item name=\"list_handle\" int=\"1\"/>"
				+ "<item name=\"from\" int=\"0\"/><item name=\"to\" int=\"50\"/></map></command>"), sent);
	}

	@Test
	public void aConnectionTheBoxClosesIsTornDown() throws Exception {
		start(false);
		api.connect("127.0.0.1");
		await(() -> menu.netAPIConnected);
		// StreamBox.stop closes the connection from the box's side.
		StreamBox.stop(); // switched off: it closes the connection
		try {
			// well before the pings (every 10 s) could find the connection dead
			for (int i = 0; i < 30 && api.connected; i++)
				Thread.sleep(100);
			assertFalse(api.connected);
		} finally {
			// The box is started again even if the assertion fails, so later tests can connect.
			StreamBox.start();
		}
	}

	@Test
	public void aVolumeKeyHeldUntilTheTouchIsCancelledStopsStepping() throws Exception {
		start(false);
		SeekBar volume = (SeekBar) control.findViewById(R.id.volume_seek);
		// Starts from a reported volume of 42.
		feed(api::handleGetVolume, item("volume", "int", "42"));
		for (View key : new View[] { control.voldown, control.volup }) {
			long now = SystemClock.uptimeMillis();
			key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// Cancelled 100 ms after the press, with no ACTION_UP.
			key.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 5, 5, 0));
			// 1.3 s of real time with the looper then idled: any step from the press or a repeat
			// would show up here.
			Thread.sleep(1300);
			ShadowLooper.idleMainLooper();
			// The volume is still 42 for both keys.
			assertEquals(42, volume.getProgress());
		}
	}

	@Test
	public void aStreamBoxRowShowsItsDeleteIcon() {
		// The row is built on an activity whose lifecycle has not run.
		ContentItemViewNetAPI row = new ContentItemViewNetAPI(Robolectric.buildActivity(BoxControl.class).get());
		row.showDelete();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_icon).getVisibility());
	}
}
