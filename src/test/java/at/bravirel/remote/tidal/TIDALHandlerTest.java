/*
 * Tests TIDALHandler against a local StreamingApiServer and Renderer. It covers login with the
 * user and password read from Settings, and parsing of paged and bare-array JSON into TrackItem
 * rows. It also covers stream URL lookup with one fresh login on an expired session, adding and
 * removing favourites, and a full browse-and-play path through BoxControl. Shown overrides
 * setContent so a test reads the rows the handler delivers without any list view. await runs the
 * main looper in real time for up to 30 seconds, because browseMedia hands its rows over later.
 */
package at.bravirel.remote.tidal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.tools.Settings;
import at.bravirel.remote.views.ControlPointView;
import at.bravirel.remote.views.TidalView;
import at.bravirel.remote.views.TrackListViewTidal;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Renderer;
import standin.StreamingApiServer;

/** The streaming service through the API server stand-in (user listener, highest quality HIGH). */
@RunWith(RobolectricTestRunner.class)
public class TIDALHandlerTest {

	@After
	public void destroyStarted() {
		// Every test ends with BoxControlTest's teardown, so activities started here do not reach
		// the next test.
		new BoxControlTest().destroyStarted();
	}

	/** A TidalView that keeps the rows the handler hands it. */
	static class Shown extends TidalView {
		/**
		 * These hold the last setContent call; favourites sets rows to null to tell a fresh
		 * delivery from an old one.
		 */
		ArrayList<TrackItem> rows;
		boolean last;

		/**
		 * The view is built with no attribute set. Its xset is replaced before any handler reads
		 * it, so the user and password are in place for the first login.
		 */
		Shown(String password) {
			super(RuntimeEnvironment.getApplication(), null);
			xset = new Settings(getContext());
			xset.setCommand("tidaluser", "listener");
			xset.setCommand("tidalpaws", password);
		}

		@Override
		public void setContent(ArrayList<TrackItem> rows, boolean last) {
			this.rows = rows;
			this.last = last;
		}
	}

	/** J9: the tile logs in, menus open and page, and a track plays on the renderer with the server's URL. */
	@Test
	public void tileBrowsesPagesAndPlaysTrackOnRenderer() throws Exception {
		// These settings make BoxControl start as if setup had finished, with the renderer chosen
		// and working credentials stored.
		Settings set = new Settings(RuntimeEnvironment.getApplication());
		set.setCommand("settings", "set");
		set.setCommand("streaming", "Streaming: Enabled");
		set.setCommand("player", "Media Player: Stand-in Renderer");
		set.setCommand("tidaluser", "listener");
		set.setCommand("tidalpaws", "stand-in");
		StartApp.host();
		BoxControl main = BoxControlTest.build().setup().get();
		// The tile is opened only once the library view has an AVTransport; before that, a track
		// would have no renderer to play on.
		await(() -> ((ControlPointView) main.viewFlow.findViewById(R.id.library_view)).AVTransport != null);
		main.viewFlow.findViewById(R.id.tidal_layout).performClick();
		TidalView tv = (TidalView) main.viewFlow.findViewById(R.id.tidal_view);
		// Each open waits for its row to appear in the newest list, because every tap loads the
		// next list in the background.
		for (String row : asList("NEW", "New", "TRACKS ..."))
			open(tv, row);
		// 56 rows exceed one page of 50, so the count reaches 56 only after a further page has
		// been appended to the same list.
		await(() -> top(tv).getCount() == 56); // pages of 50
		open(tv, "Salt Roads");
		// Playing the track must set the renderer's URI to the server's stream URL at HIGH.
		await(() -> "http://127.0.0.1/stream/520101/HIGH.wav".equals(Renderer.currentUri()));
	}

	@Test
	public void parseitReadsPagedObjectsAndBareArrays() throws Exception {
		Shown v = new Shown("");
		TIDALHandler h = new TIDALHandler(v);
		// a genre's first page gets TRACKS and PLAYLISTS ahead; a favourite's item is unwrapped
		h.parseit(new JSONObject("{totalNumberOfItems:5,items:[{item:{id:7,title:'T',trackNumber:1,duration:9,url:'/track/7',"
				+ "artist:{id:3,name:'A'},album:{title:'L',cover:'c-d'}}},{uuid:'u',title:'P',url:'/playlist/u'},"
				+ "{id:3,name:'A',url:'/artist/3'},{id:5,title:'L',numberOfTracks:2,type:'ALBUM',cover:'c-d',artist:{id:3,name:'A'},url:'/album/5'}]}"),
				0, "5002", "/genres/jazz/albums?limit=50");
		// The request path /genres/jazz/albums?limit=50 yields /genres/jazz/tracks and
		// /genres/jazz/playlists first. The track, playlist, artist and album items then each map
		// to the path listing their tracks or albums.
		assertEquals(asList("/genres/jazz/tracks", "/genres/jazz/playlists", "/tracks/7", "/playlists/u/tracks", "/artists/3/albums",
				"/albums/5/tracks"), urls(v.rows));
		assertFalse(v.last); // 4 of 5 items
		// Index 2 is the first parsed item, because the two genre rows come first; index 5 is the
		// album.
		TrackItem track = v.rows.get(2), album = v.rows.get(5);
		assertFalse(track.folder);
		assertTrue(track.MetaData.endsWith("<res duration=\"9\">"));
		assertEquals("3", album.getKBPS());
		// The cover value c-d becomes the path c/d in the 160x160 image URL.
		assertEquals("http://resources.wimpmusic.com/images/c/d/160x160.jpg", album.getPicURL());
		// a bare array: paths under the request's, ids from the parent and offset
		h.parseit(new JSONObject("{primary_gets:'/genres?limit=50',items:[{name:'Pop',path:'pop',hasAlbums:false,hasPlaylists:true},"
				+ "{name:'Jazz',path:'jazz',hasAlbums:true}]}"), 0, "5", "");
		// Pop has playlists but no albums, so its row leads to playlists; jazz has albums, so its
		// row leads to albums. Both paths sit under /genres, taken from primary_gets without its
		// query.
		assertEquals(asList("/genres/pop/playlists", "/genres/jazz/albums"), urls(v.rows));
		// Parent 5 at offset 0 gives the second row the id 5001.
		assertEquals("5001", v.rows.get(1).getId());
		// This object has no totalNumberOfItems, and the rows count as the last page; genre
		// entries are folders.
		assertTrue(v.last && v.rows.get(1).folder);
	}

	@Test
	public void loginRefusesWrongPasswordAndStreamUrlRetriesOnce() throws Exception {
		StreamingApiServer.start();
		Shown v = new Shown("wrong");
		TIDALHandler h = new TIDALHandler(v);
		// With the wrong password no URL comes back, no session is kept, and the country reads
		// "bad login".
		assertEquals("-", h.getplayiturl("/tricks/1"));
		assertNull(h.tidal_sessionId);
		assertEquals("bad login", h.getcountry());
		v.xset.setCommand("tidalpaws", "stand-in");
		// After the password is corrected this path still gives "-", yet the login now sets the
		// maximum quality and the country.
		assertEquals("-", h.getplayiturl("/tricks/1"));
		assertEquals("HIGH", h.tidal_maxq);
		assertEquals("AT", h.getcountry());
		// a session the server no longer knows: one fresh login, then the URL (at LOW, kept from the failed login)
		h.tidal_sessionId = "expired";
		// The expired session is met with one new login, after which the URL comes back at LOW.
		assertEquals("http://127.0.0.1/stream/520101/LOW.wav", h.getplayiturl("/tracks/520101"));
		assertEquals("-", h.getplayiturl("/tracks/1"));
	}

	@Test
	public void favouritesAreAddedAndRemoved() throws Exception {
		StreamingApiServer.start();
		Shown v = new Shown("stand-in");
		TIDALHandler h = new TIDALHandler(v);
		// The URL call is made only for its login, which getuser needs to build the favourites
		// path.
		h.getplayiturl("/tricks/1");
		String albums = "/users/" + h.getuser() + "/favorites/albums";
		// The favourite is added by a form POST, and the server answers with HTTP status 200.
		assertEquals(200, h.sendPost2(albums, "albumId=5202"));
		assertTrue(favourites(v, h, albums).contains("5202"));
		h.browseMedia("5202", albums + "/5202", -1, "", "+dc"); // offset -1: DELETE
		assertFalse(favourites(v, h, albums).contains("5202"));
	}

	static List<String> favourites(Shown v, TIDALHandler h, String path) throws Exception {
		// Clearing rows makes the await below wait for this call's delivery, not an earlier one.
		v.rows = null;
		h.browseMedia("74", path, 0, "", "+dc");
		await(() -> v.rows != null);
		List<String> ids = new ArrayList<String>();
		for (TrackItem row : v.rows)
			ids.add(row.getId());
		return ids;
	}

	static List<String> urls(List<TrackItem> rows) {
		List<String> urls = new ArrayList<String>();
		for (TrackItem row : rows)
			urls.add(row.getURL());
		return urls;
	}

	/**
	 * The last child of list_layout is the most recently opened list, so that is the one searched
	 * and counted.
	 */
	static TrackListViewTidal top(TidalView tv) {
		ViewGroup lists = (ViewGroup) tv.findViewById(R.id.list_layout);
		return (TrackListViewTidal) lists.getChildAt(lists.getChildCount() - 1);
	}

	/** Taps the row of that name once the top list shows it. */
	static void open(TidalView tv, String name) throws Exception {
		// A one-element array lets the lambda record the index; if several rows match, the last
		// one wins.
		int[] at = {-1};
		await(() -> {
			for (int i = 0; i < top(tv).getCount(); i++)
				if (top(tv).getItem(i).getTrackName().equals(name))
					at[0] = i;
			return at[0] >= 0;
		});
		// The row index serves as both position and id, and there is no parent view.
		tv.OnItemClick(null, at[0], at[0]);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of 100 ms give at most 30 seconds, with the main looper run after each sleep.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void firstPlayBeforeAQualityIsChosenGetsTheHighest() throws Exception {
		StreamingApiServer.start();
		// A new handler that has no quality set yet must ask for HIGH on its first play.
		assertEquals("http://127.0.0.1/stream/520101/HIGH.wav", new TIDALHandler(new Shown("stand-in")).getplayiturl("/tracks/520101"));
	}

	@Test
	public void loginSendsThePasswordAsTyped() throws Exception {
		StreamingApiServer.start();
		// reads as the account's password, stand-in, only when its %2D is decoded
		TIDALHandler h = new TIDALHandler(new Shown("stand%2Din"));
		// The password is sent undecoded, so the login fails and no session is stored.
		assertEquals("-", h.getplayiturl("/tricks/1"));
		assertNull(h.tidal_sessionId);
	}
}
