/*
 * Runs the library view (ServerView and its stack of TrackListViews), ControlPointView and
 * ServerHandler's DIDL parsing against the media server and renderer named in settings. start
 * writes settings before setup; library() then waits for the renderer and a first list and opens
 * the library tile. list() picks the top list of list_layout, rows() names its items, and
 * awaitRows waits until loading is done, the list is shown and the names match, reporting what it
 * saw if not. Tests that lower the static ServerHandler.maxLoad restore it in finally, since the
 * value is shared by every test.
 */
package at.bravirel.remote.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static at.bravirel.remote.BoxControlTest.await;
import static at.bravirel.remote.BoxControlTest.box;
import static at.bravirel.remote.views.MainMenuViewTest.awaitRenderer;
import static at.bravirel.remote.views.QueueViewTest.idleUntil;
import static at.bravirel.remote.views.QueueViewTest.names;
import static at.bravirel.remote.views.QueueViewTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.upnp.ServerHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.PositionInfo;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.IrBox;

/** J5 and J6: the library and the renderer views in BoxControl, with the stand-in media server and renderer. */
@RunWith(RobolectricTestRunner.class)
public class UpnpViewsTest {
	@After
	public void destroyStarted() {
		new BoxControlTest().destroyStarted();
	}

	/** BoxControl after a setup that picked the stand-in library and renderer, in that volume mode. */
	static MainMenuView start(String volume) throws Exception {
		// The controller is made before the settings are written, and they must all be written
		// before setup.
		ActivityController<BoxControl> box = box(true, true);
		Settings set = new Settings(RuntimeEnvironment.getApplication());
		// Key and value pairs, read two at a time.
		String[] stored = { "library", "Stand-in Media Server", "volume", volume, "ir", "127.0.0.1", "remotebox", "enabled" };
		for (int i = 0; i < stored.length; i += 2)
			set.setCommand(stored[i], stored[i + 1]);
		return box.setup().get().viewFlowAdapter.mainMenu;
	}

	/** The library tile, once the library and the renderer are found. */
	static MainMenuView library() throws Exception {
		MainMenuView m = start("ds");
		// AVTransport is set once the renderer is found; the wait also needs a first list.
		await(() -> m.upnp_control.AVTransport != null && !rows(m.upnp_server).isEmpty());
		m.findViewById(R.id.library_layout).performClick();
		assertEquals(View.VISIBLE, m.upnp_server.findViewById(R.id.server_view).getVisibility());
		return m;
	}

	@Test
	public void libraryBrowsesSearchesQueuesAndShuffles() throws Exception {
		MainMenuView m = library();
		ServerView sv = m.upnp_server;
		// The wait is retried until the list shows exactly these names.
		awaitRows(sv, "Albums, Singles"); // the root's Music folder is entered by itself
		idleUntil(() -> tap(sv, "Albums"));
		awaitRows(sv, "Harbour Lights, Night Trains, Paper Kites");
		idleUntil(() -> tap(sv, "Harbour Lights"));
		ImageView cover = sv.findViewById(R.id.albumCover);
		// Captured before the album opens, so a later change of drawable shows its art arrived.
		Drawable placeholder = cover.getDrawable();
		awaitRows(sv, "Fog Signal, Harbour Lights, Lantern Walk, Low Tide"); // in title order, as the view asks
		// The song count of the album's four rows.
		assertEquals("4 Songs", text(sv, R.id.songCount_label));
		await(() -> cover.getDrawable() != placeholder);
		// Back pops one level; Home goes straight to the Music list, labelled Media Library.
		sv.findViewById(R.id.back_arrow).performClick();
		awaitRows(sv, "Harbour Lights, Night Trains, Paper Kites");
		sv.findViewById(R.id.home_button).performClick();
		awaitRows(sv, "Albums, Singles");
		assertEquals("Media Library", text(sv, R.id.directory_label));

		sv.findViewById(R.id.search_button).performClick();
		EditText search = sv.findViewById(R.id.searchEdit);
		search.setText("signal");
		// Sends the keyboard's search action as typing would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitRows(sv, "Blue Signal, Fog Signal");
		// Row 1, Fog Signal, is played next, then row 0, Blue Signal, played last, into an empty
		// queue.
		longPress(sv, 1);
		sv.findViewById(R.id.playNextButton).performClick();
		longPress(sv, 0);
		sv.findViewById(R.id.playLastButton).performClick();
		assertEquals("Fog Signal, Blue Signal", names(m.queue.itemBuffer));

		sv.findViewById(R.id.shuffle).performClick();
		ControlPointView c = m.upnp_control;
		// Shuffle plays one of the two queued songs: elapsed 1 to 9 s of a 7 or 8 s track.
		await(() -> c.getVisibility() == View.VISIBLE && text(c, R.id.tracktime).matches("0:00:0[1-9] - 0:00:0[78]"));
		assertTrue(List.of("Blue Signal", "Fog Signal").contains(text(c, R.id.track_title_label)));
	}

	@Test
	public void rendererPlaysTheTappedTrackAndFollowsTheQueue() throws Exception {
		MainMenuView m = library();
		ServerView sv = m.upnp_server;
		ControlPointView c = m.upnp_control;
		awaitRows(sv, "Albums, Singles");
		idleUntil(() -> tap(sv, "Albums"));
		awaitRows(sv, "Harbour Lights, Night Trains, Paper Kites");
		idleUntil(() -> tap(sv, "Harbour Lights"));
		awaitRows(sv, "Fog Signal, Harbour Lights, Lantern Walk, Low Tide"); // in title order, as the view asks
		idleUntil(() -> tap(sv, "Fog Signal"));
		// Fog Signal lasts 7 s; the wait needs 2 to 5 s played.
		await(() -> c.getVisibility() == View.VISIBLE && text(c, R.id.tracktime).matches("0:00:0[2-5] - 0:00:07"));
		assertEquals(List.of("Fog Signal", "The Quiet Tides", "Harbour Lights", "44 kHz"), List.of(text(c, R.id.track_title_label),
				text(c, R.id.interpret_title_label), text(c, R.id.album_title_label), text(c, R.id.KHz_label)));
		SeekBar progress = c.findViewById(R.id.seek);
		// The seek bar's max is the length in seconds.
		assertEquals(7, progress.getMax());
		assertTrue(progress.getProgress() >= 2);

		c.playpause.performClick();
		await(() -> !c.isPLaying);
		// seconds reads minutes and seconds of the elapsed time.
		int paused = seconds(c);
		Thread.sleep(3000);
		c.playpause.performClick();
		await(() -> c.isPLaying && seconds(c) != paused);
		// After 3 s paused, resuming adds at most 2 s, so the renderer did not keep counting.
		assertTrue("the renderer's clock held", seconds(c) <= paused + 2);
		c.next.performClick();
		// Next moves to Harbour Lights, 14 s long, and previous back to Fog Signal.
		await(() -> text(c, R.id.track_title_label).equals("Harbour Lights") && text(c, R.id.tracktime).endsWith("0:00:14"));
		c.prev.performClick();
		await(() -> text(c, R.id.track_title_label).equals("Fog Signal") && text(c, R.id.tracktime).endsWith("0:00:07"));
		// No click: once Fog Signal's 7 s end, playback moves to the next queued track.
		await(() -> text(c, R.id.track_title_label).equals("Harbour Lights") && text(c, R.id.tracktime).endsWith("0:00:14"));

		SeekBar volume = c.findViewById(R.id.volume_seek);
		// Calls the listener as a user drag to 57; the bar then shows 57 from the renderer's
		// event.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 57, true);
		await(() -> volume.getProgress() == 57); // the renderer's event
		// One step up, 57 to 58.
		c.volup.performClick();
		awaitRenderer(m, 58);
		c.mute.performClick();
		await(() -> c.unmute.getVisibility() == View.VISIBLE && c.mute.getVisibility() == View.GONE);
		c.unmute.performClick();
		await(() -> c.mute.getVisibility() == View.VISIBLE && c.unmute.getVisibility() == View.GONE);
		c.stop.performClick();
		// Stop shows the queue and resets elapsed to 0:00:00 with Harbour Lights' 14 s length.
		await(() -> m.queue.getVisibility() == View.VISIBLE && text(c, R.id.tracktime).startsWith("0:00:00 - 0:00:14"));
	}

	@Test
	public void volumeModeRemoteSendsIrCodesAndNoHidesTheKeys() throws Exception {
		IrBox.start();
		ControlPointView c = start("remote").upnp_control;
		Settings set = new Settings(RuntimeEnvironment.getApplication());
		// Setting keys and the code each key is expected to send, read in pairs.
		String[] codes = { "renderer_volup", "a1".repeat(46), "renderer_voldown", "b2".repeat(46), "renderer_mute", "c3", "renderer_unmute", "d4" };
		for (int i = 0; i < codes.length; i += 2)
			set.setCommand(codes[i], codes[i + 1]);
		View[] keys = { c.volup, c.voldown, c.mute, c.unmute };
		for (int k = 0; k < keys.length; k++) {
			// The log size before the click, so only the newly sent command is checked.
			int sent = IrBox.commands().size();
			keys[k].performClick();
			await(() -> IrBox.commands().size() > sent);
			// Key k sends codes[2k+1]: volup, voldown, mute, unmute in that order.
			assertEquals(codes[2 * k + 1], IrBox.commands().get(sent));
		}
		// A second activity in volume mode "no" hides both volume layouts and the server view's
		// mute layout.
		MainMenuView m = start("no");
		for (View layout : new View[] { m.upnp_control.findViewById(R.id.volume_layout), m.upnp_control.findViewById(R.id.mute_layout),
				m.upnp_server.findViewById(R.id.mute_layout_upnpserver) })
			assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void browsingPagesUntilAnEmptyPage() throws Exception {
		int size = ServerHandler.maxLoad;
		// One item per page, restored in finally.
		ServerHandler.maxLoad = 1;
		try {
			ServerView sv = library().upnp_server;
			awaitRows(sv, "Music, Pictures, Videos");
			// The root's three items took three pages, and start is left at 3.
			assertEquals(3, sv.start);
		} finally {
			ServerHandler.maxLoad = size;
		}
	}

	@Test
	public void didlFieldsAreReadIntoTrackItems() throws Exception {
		List<TrackItem> rows = new ArrayList<>();
		ServerView view = new ServerView(RuntimeEnvironment.getApplication(), null) {
			@Override
			public void setContent(ArrayList<TrackItem> list) {
				// Collects the rows instead of showing them.
				rows.addAll(list);
			}
		};
		String art = "<upnp:albumArtURI>http://h/a.png</upnp:albumArtURI>";
		String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ item("1", "audio/flac", "duration=\"0:03:25.000\" sampleFrequency=\"44100\"")
				+ item("2", "audio/wav", "bitsPerSample=\"24\"")
				+ "<container id=\"0$1\" parentID=\"0\" restricted=\"1\"><dc:title>Record</dc:title><dc:creator>Writer</dc:creator>"
				+ "<upnp:artist>Band</upnp:artist>" + art + "<upnp:class>object.container.album.musicAlbum</upnp:class></container></DIDL-Lite>";
		// Parses from offset 0; rows reach the view through setContent.
		new ServerHandler(view, null).parseDidl(new DIDLContent(new DIDLParser().parse(didl)), 0);
		// The container comes first though it is last in the DIDL.
		TrackItem album = rows.get(0), flac = rows.get(1), wav = rows.get(2);
		assertTrue(album.folder && album.album);
		assertEquals(List.of("0$1", "0", "Record", "Band", "http://h/a.png"),
				List.of(album.getId(), album.getParentId(), album.getTrackName(), album.getArtist(), album.getPicURL()));
		assertTrue(!flac.folder && !flac.album);
		// Duration drops its fraction, sampleFrequency stays raw as the kHz field, and with no
		// bitrate the kbps field holds the format from protocolInfo, here flac.
		assertEquals(List.of("0$1$1", "0$1", "Song 1", "Band", "Record", "http://h/1", "0:03:25", "44100", "flac", "http://h/a.png"),
				List.of(flac.getId(), flac.getParentId(), flac.getTrackName(), flac.getArtist(), flac.getAlbum(), flac.getURL(),
						flac.getTrackDuration(), flac.getKHZ(), flac.getKBPS(), flac.getPicURL()));
		// MetaData holds DIDL-Lite text that includes the track's res.
		assertTrue(flac.MetaData.startsWith("<DIDL-Lite") && flac.MetaData.contains("http://h/1</res>"));
		// bitsPerSample 24 shows as "24 kbit/s" and a missing sampleFrequency leaves kHz empty.
		assertEquals(List.of("24 kbit/s", ""), List.of(wav.getKBPS(), wav.getKHZ()));
	}

	static String item(String n, String format, String res) {
		return "<item id=\"0$1$" + n + "\" parentID=\"0$1\" restricted=\"1\"><dc:title>Song " + n + "</dc:title><dc:creator>Writer</dc:creator>"
				+ "<upnp:artist>Band</upnp:artist><upnp:album>Record</upnp:album><upnp:albumArtURI>http://h/a.png</upnp:albumArtURI>"
				+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:" + format + ":*\" " + res
				+ ">http://h/" + n + "</res></item>";
	}

	@Test
	public void positionInfoIsShownAsTimeAndProgress() throws Exception {
		MainMenuView m = start("ds");
		ControlPointView c = m.upnp_control;
		// the app connects the stream box once the renderer is set up, whose controls' reset came before
		await(() -> c.AVTransport != null && m.netAPIConnected);
		c.isPLaying = true;
		// With isPLaying set, positionCallback is called and the private poll callback is then
		// read and fed positions directly.
		c.positionCallback();
		Field field = ControlPointView.class.getDeclaredField("positionInfoCallback");
		field.setAccessible(true);
		GetPositionInfo poll = (GetPositionInfo) field.get(c);
		SeekBar progress = c.findViewById(R.id.seek);
		poll.received(null, position("0:03:25", "0:01:05"));
		ShadowLooper.idleMainLooper();
		// 0:03:25 is 205 s for max and 0:01:05 is 65 s for progress.
		assertEquals(List.of("0:01:05 - 0:03:25", 65, 205), List.of(text(c, R.id.tracktime), progress.getProgress(), progress.getMax()));
		poll.received(null, position("NOT_IMPLEMENTED", "0:01:10"));
		ShadowLooper.idleMainLooper();
		// An unreadable duration blanks the label, but progress still moves to 70.
		assertEquals(List.of("", 70), List.of(text(c, R.id.tracktime), progress.getProgress()));
	}

	static PositionInfo position(String duration, String elapsed) {
		// The elapsed string fills both time arguments.
		return new PositionInfo(new org.jupnp.support.model.PositionInfo(1, duration, "", "http://h/1", elapsed, elapsed, 0, 0));
	}

	static int seconds(ControlPointView c) {
		// Takes the part before the first space, "H:MM:SS", and ignores hours: "0:01:05 - 0:03:25"
		// gives 65.
		String[] time = text(c, R.id.tracktime).split(" ")[0].split(":");
		return Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list on top: the one shown. */
	static TrackListView list(ServerView sv) {
		ViewGroup lists = sv.findViewById(R.id.list_layout);
		// The last child of list_layout is drawn on top; null when there is none.
		return lists.getChildCount() == 0 ? null : (TrackListView) lists.getChildAt(lists.getChildCount() - 1);
	}

	static String rows(ServerView sv) {
		TrackListView list = list(sv);
		List<TrackItem> items = new ArrayList<>();
		// A missing list counts as no rows, so names gives an empty string.
		for (int i = 0; list != null && i < list.getCount(); i++)
			items.add(list.getItem(i));
		return names(items);
	}

	static void awaitRows(ServerView sv, String names) throws InterruptedException {
		try {
			await(() -> !sv.loading && list(sv).getVisibility() == View.VISIBLE && rows(sv).equals(names));
		} catch (AssertionError e) {
			// Replaces await's bare failure with the rows, loading flag and visibility last seen.
			throw new AssertionError("saw [" + rows(sv) + "] loading " + sv.loading + " shown " + (list(sv) != null && list(sv).getVisibility() == View.VISIBLE));
		}
	}

	static void longPress(ServerView sv, int row) {
		TrackListView list = list(sv);
		// Calls the long-click listener with a freshly made row view rather than a laid-out child.
		list.content.getOnItemLongClickListener().onItemLongClick(list.content, list.track_adapter.getView(row, null, list.content), row, row);
	}

	@Test
	public void beforeAPlayerIsChosenStopAndTheVolumeKeysTellToChooseOne() throws Exception {
		ActivityController<BoxControl> box = box(true, false);
		new Settings(RuntimeEnvironment.getApplication()).setCommand("volume", "ds");
		ControlPointView c = box.setup().get().viewFlowAdapter.mainMenu.upnp_control;
		// With no player chosen, stop shows the toast asking for one.
		c.stop.performClick();
		assertEquals(c.getResources().getString(R.string.please_select_streamer), ShadowToast.getTextOfLatestToast());
		for (View key : new View[] { c.volup, c.voldown, c.mute, c.unmute })
			key.performClick();
		SeekBar volume = c.findViewById(R.id.volume_seek);
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 57, true);
		// Neither the keys nor a seek change pick a player.
		assertTrue("no player was chosen", c.AVTransport == null);
	}

	@Test
	public void backAfterASearchOrAnEmptyResultAndTheQueueFollowTheShownList() throws Exception {
		MainMenuView m = start("ds");
		ServerView sv = m.upnp_server;
		// Shuffle before any list must not break the later flow.
		sv.findViewById(R.id.shuffle).performClick(); // before the first list came
		await(() -> m.upnp_control.AVTransport != null && !rows(sv).isEmpty());
		m.findViewById(R.id.library_layout).performClick();
		awaitRows(sv, "Albums, Singles");
		idleUntil(() -> tap(sv, "Singles"));
		String singles = "Copper Moon, Morning Static, Tide Tables";
		awaitRows(sv, singles);
		EditText search = sv.findViewById(R.id.searchEdit);
		search.setText("signal");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitRows(sv, "Blue Signal, Fog Signal");
		sv.findViewById(R.id.back_arrow).performClick();
		awaitRows(sv, singles);
		assertEquals("Singles", text(sv, R.id.directory_label));

		// a track of the list shown again, and shuffle, queue that list
		idleUntil(() -> tap(sv, "Tide Tables"));
		// Tapping a row queues the whole shown list with the tapped row current.
		assertEquals(singles, names(m.queue.itemBuffer));
		assertEquals("Tide Tables", m.queue.itemBuffer.get(m.queue.listIndex).getTrackName());
		sv.findViewById(R.id.shuffle).performClick();
		// Shuffle queues the same shown list.
		assertEquals(singles, names(m.queue.itemBuffer));

		// a search without hits stacks no list: back shows the folder's own again
		search.setText("zzz");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no hits shows the empty label instead of stacking a list.
		await(() -> !sv.loading && sv.findViewById(R.id.empty_label).getVisibility() == View.VISIBLE);
		sv.findViewById(R.id.back_arrow).performClick();
		awaitRows(sv, singles);
		assertEquals("Singles", text(sv, R.id.directory_label));

		// back in Music, a new order reloads Music
		sv.findViewById(R.id.back_arrow).performClick();
		awaitRows(sv, "Albums, Singles");
		// Reordering while in Music reloads it with the same rows.
		sv.reorderView();
		awaitRows(sv, "Albums, Singles");
	}

	@Test
	public void backFromAnEmptyFolderOfTheOnlyListPopsItsFolder() throws Exception {
		int size = ServerHandler.maxLoad;
		ServerHandler.maxLoad = 1; // the root's first page has no Pictures and Videos: it is not left for Music
		try {
			ServerView sv = library().upnp_server;
			awaitRows(sv, "Music, Pictures, Videos");
			// Pictures opens as an empty folder.
			idleUntil(() -> tap(sv, "Pictures"));
			await(() -> !sv.loading && sv.findViewById(R.id.empty_label).getVisibility() == View.VISIBLE);
			sv.findViewById(R.id.back_arrow).performClick();
			awaitRows(sv, "Music, Pictures, Videos");
			// Back from that empty folder shows the root again.
			assertEquals("Media Library", text(sv, R.id.directory_label));
		} finally {
			ServerHandler.maxLoad = size;
		}
	}
}
