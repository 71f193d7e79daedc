/*
 * Drives QueueView in two ways: a full run starts BoxControl, browses the library, and plays and
 * edits the queue through the real views, while the other tests build a bare QueueView through
 * queue(...). In that bare queue, a ControlPointView subclass records each title passed to
 * setAVTransportURI into sent, so next, previous and push results are read from that list.
 * Settings live on the Robolectric application and outlast an activity, so the queue saved for a
 * library can be read back with getqueue after a restart. idleUntil, names and tap are static so
 * UpnpViewsTest can reuse them.
 */
package at.bravirel.remote.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.items.TrackItem;
import at.bravirel.remote.tools.Settings;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J7: the play queue, and the rules it rests on (next and previous, a drop, kept per library). */
@RunWith(RobolectricTestRunner.class)
public class QueueViewTest {
	/**
	 * Writes here are what BoxControl reads when it is set up, so they must come before
	 * build().setup().
	 */
	final Settings settings = new Settings(RuntimeEnvironment.getApplication());
	/**
	 * Titles in the order they were sent; its toString gives the "[a, c, b]" form the assertions
	 * compare with.
	 */
	final List<String> sent = new ArrayList<>();

	@After
	public void destroyStarted() {
		// Teardown is handed to BoxControlTest so activities started here do not carry into the
		// next test.
		new BoxControlTest().destroyStarted();
	}

	/**
	 * Runs done up to 300 times, each failed check followed by 100 ms of real sleep for worker
	 * threads and 100 ms of main looper time for posted UI work, about 30 s in all; because i <
	 * 300 is tested first, done is not checked again after the last idle.
	 */
	static void idleUntil(BooleanSupplier done) throws Exception {
		boolean met = false;
		for (int i = 0; i < 300 && !(met = done.getAsBoolean()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(met);
	}

	/**
	 * Joins in list order with ", ", so an empty list gives an empty string and the result
	 * compares directly with expected strings.
	 */
	static String names(List<TrackItem> items) {
		List<String> names = new ArrayList<>();
		for (TrackItem item : items)
			names.add(item.getTrackName());
		return String.join(", ", names);
	}

	/** Taps the row of a shown list that holds the track or folder of that title. */
	static boolean tap(View view, String title) {
		// A hidden view is skipped with all its children, so rows of a list behind another view
		// are never tapped.
		if (!view.isShown())
			return false;
		// Every adapter position is compared, not only laid-out rows, and each item is cast to
		// TrackItem.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
				if (title.equals(((TrackItem) list.getItemAtPosition(i)).getTrackName())) {
					// The child index is the position less the first visible position: position 5
					// with row 3 first on screen is child 2.
					list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
					return true;
				}
		}
		// Otherwise the search recurses depth first and stops at the first hit, so when two shown
		// lists hold the title, the earlier child wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (tap(((ViewGroup) view).getChildAt(i), title))
				return true;
		return false;
	}

	/**
	 * Down time and event time are both now, and x and y are in the receiving view's own
	 * coordinates.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void listsPlaysAndEditsTheQueueKeptForTheLibrary() throws Exception {
		StartApp.host();
		// All four settings must be in place before setup so BoxControl starts with library and
		// player already chosen.
		settings.setCommand("settings", "set");
		settings.setCommand("streaming", "Streaming: Enabled");
		settings.setCommand("library", "Stand-in Media Server");
		settings.setCommand("player", "Stand-in Renderer");
		ActivityController<BoxControl> box = BoxControlTest.build().setup();
		BoxControl main = box.get();
		View root = main.getWindow().getDecorView();
		// The click and the tap are retried together until the library layout exists, its click is
		// handled and an "Albums" row could be tapped.
		idleUntil(() -> main.findViewById(R.id.library_layout) != null && main.findViewById(R.id.library_layout).performClick()
				&& tap(root, "Albums"));
		// Each list loads asynchronously, so each tap is retried until its row appears.
		idleUntil(() -> tap(root, "Harbour Lights"));
		idleUntil(() -> tap(root, "Low Tide"));
		QueueView queue = (QueueView) main.findViewById(R.id.queue_view);
		View queueButton = queue.upnp_control.findViewById(R.id.list_button);
		idleUntil(queueButton::isShown);
		queueButton.performClick();
		TouchListView list = queue.content;
		// Waits for four rows, the playing icon on row 3 (Low Tide, last in title order) and a
		// laid-out first row, so later taps and drags hit real geometry.
		idleUntil(() -> list.getChildCount() == 4 && list.getChildAt(3).findViewById(R.id.playingicon).isShown()
				&& list.getChildAt(0).findViewById(R.id.title).getWidth() > 0);
		assertEquals("Fog Signal, Harbour Lights, Lantern Walk, Low Tide", names(queue.itemBuffer)); // the album in title order

		// a row plays on the renderer, whose position tells the track's length
		assertTrue(tap(list, "Lantern Walk"));
		TextView time = (TextView) queue.upnp_control.findViewById(R.id.tracktime);
		// The time label reads "elapsed - length"; it must end in 0:00:12 while row 2, Lantern
		// Walk, is marked playing.
		idleUntil(() -> time.getText().toString().endsWith(" - 0:00:12") && queue.track_adapter.getItem(2).playing);

		// edit mode: drag the first row by its grabber onto the third, delete the third
		idleUntil(queueButton::isShown);
		queueButton.performClick();
		queue.edit_label.performClick();
		// After edit_label the grabber icon of row 0 becomes shown, which is what the drag needs.
		idleUntil(() -> list.getChildCount() == 4 && list.getChildAt(0).findViewById(R.id.icon).isShown());
		View grabber = list.getChildAt(0).findViewById(R.id.icon);
		Rect hit = new Rect();
		grabber.getDrawingRect(hit);
		// The drawing rect is in the grabber's own coordinates; offsetting it into the list's
		// gives the point the list's touch handling maps to the grabber.
		list.offsetDescendantRectToMyCoords(grabber, hit);
		// 10 px inside the top of the third row, so the drop lands on position 2.
		int to = list.getChildAt(2).getTop() + 10;
		touch(list, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY());
		touch(list, MotionEvent.ACTION_MOVE, hit.centerX(), to);
		touch(list, MotionEvent.ACTION_UP, hit.centerX(), to);
		// Fog Signal moved from 0 to 2 and the two rows under it shifted up.
		assertEquals("Harbour Lights, Lantern Walk, Fog Signal, Low Tide", names(queue.itemBuffer));
		// Lets the list lay out again after the drop before row 2's delete views are reached.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Row 2 is now Fog Signal; delete_icon is clicked before delete_button.
		list.getChildAt(2).findViewById(R.id.delete_icon).performClick();
		list.getChildAt(2).findViewById(R.id.delete_button).performClick();
		String kept = "Harbour Lights, Lantern Walk, Low Tide";
		idleUntil(() -> names(queue.itemBuffer).equals(kept));
		// One click of playmode clears isPlayingAll.
		queue.playmode.performClick();
		assertFalse(queue.isPlayingAll);

		// after a restart the library's queue is back; delete all empties it for good
		idleUntil(() -> names(settings.getqueue("Stand-in Media Server")).equals(kept));
		box.pause().stop().destroy();
		BoxControl again = BoxControlTest.build().setup().get();
		QueueView restored = (QueueView) again.findViewById(R.id.queue_view);
		// Checked right after setup with no waiting: the restored queue is there when the activity
		// is created.
		assertEquals(kept, names(restored.itemBuffer));
		restored.edit_label.performClick();
		restored.deleteAllLabel.performClick();
		// Delete all must clear both the stored queue and the shown list.
		idleUntil(() -> settings.getqueue("Stand-in Media Server").isEmpty() && restored.content.getCount() == 0);
	}

	/** A queue of the given tracks, as the app builds it, whose plays are recorded. */
	QueueView queue(String... titles) throws Exception {
		// The activity is only built, its lifecycle is not run; it serves as the Context and host
		// for the views.
		BoxControl main = Robolectric.buildActivity(BoxControl.class).get();
		// Plays are recorded instead of sent to a renderer.
		ControlPointView control = new ControlPointView(main, null) {
			@Override
			public void setAVTransportURI(String file, String pic, String title, String artist, String album, String kbps,
					String khz, boolean humanInput, String metaData, boolean pushNext) {
				sent.add(title);
			}
		};
		QueueView queue = new QueueView(main, null);
		// Wires the queue to this activity, the recording control and the shared settings.
		queue.setQueuwView(main, control, null, settings);
		ArrayList<TrackItem> tracks = new ArrayList<>();
		for (String title : titles) {
			TrackItem track = new TrackItem();
			track.folder = false;
			track.setTrackName(title);
			// Each title gets its own loopback URL.
			track.setURL("http://127.0.0.1/" + title);
			tracks.add(track);
		}
		// With no titles the queue keeps whatever it loaded for the current library, which
		// eachLibraryGetsBackItsOwnQueue relies on.
		if (titles.length > 0) {
			queue.setContent(tracks);
			// The stored queue is keyed by the library name without its "Media Library: " prefix,
			// e.g. "Media Library: Den" becomes "Den".
			String library = settings.getCommand("library").replace("Media Library: ", "");
			// Waits for the save so each test begins from a queue already stored.
			idleUntil(() -> names(settings.getqueue(library)).equals(String.join(", ", titles)));
		}
		return queue;
	}

	@Test
	public void nextAndPreviousWrapInOrderAndPickFromTheQueueInShuffle() throws Exception {
		QueueView queue = queue("a", "b", "c");
		queue.listIndex = 2;
		// From c at 2: next wraps to a at 0, previous wraps back to c at 2, previous again gives b
		// at 1.
		queue.playNext();
		queue.playPrevious();
		queue.playPrevious();
		assertEquals("[a, c, b]", sent.toString());
		assertEquals(1, queue.listIndex);

		// One click switches to shuffle; in each of 60 nexts the title sent must be the row at the
		// new listIndex.
		queue.playmode.performClick();
		Set<Integer> picked = new HashSet<>();
		for (int i = 0; i < 60; i++) {
			queue.playNext();
			assertEquals(queue.itemBuffer.get(queue.listIndex).getTrackName(), sent.get(sent.size() - 1));
			picked.add(queue.listIndex);
		}
		// All three rows were picked at least once.
		assertEquals(3, picked.size());
		queue.playmode.performClick();
		assertTrue(queue.isPlayingAll);
	}

	@Test
	public void aDropMovesTheRowTheQueueKeepsItsOrderAndThePlayingTrackItsPlace() throws Exception {
		QueueView queue = queue("a", "b", "c", "d");
		queue.listIndex = 2;
		// Marks row 2 as playing in the adapter as well as setting listIndex.
		queue.track_adapter.setplaying(2);
		// onDrop is private, so it is read by reflection to drop rows without touch geometry.
		java.lang.reflect.Field onDrop = QueueView.class.getDeclaredField("onDrop");
		onDrop.setAccessible(true);
		TouchListView.DropListener drop = (TouchListView.DropListener) onDrop.get(queue);
		// a,b,c,d becomes c,a,b,d, then drop(3,1) moves d to 1: c,d,a,b; the playing c follows to
		// index 0.
		drop.drop(2, 0);
		drop.drop(3, 1);
		assertEquals("c, d, a, b", names(queue.itemBuffer));
		assertEquals(0, queue.listIndex);
		// Next from c at 0 is d at 1.
		queue.playNext();
		assertEquals("[d]", sent.toString());
		// The reordered queue is also saved, once the asynchronous write lands.
		idleUntil(() -> names(settings.getqueue("")).equals("c, d, a, b"));
	}

	@Test
	public void eachLibraryGetsBackItsOwnQueue() throws Exception {
		settings.setCommand("library", "Media Library: Den");
		// Stores a, b under the Den library.
		queue("a", "b");
		// A fresh QueueView for Den loads a, b back.
		assertEquals("a, b", names(queue().itemBuffer));
		settings.setCommand("library", "Media Library: Attic");
		// Another library starts with an empty queue.
		assertTrue(queue().itemBuffer.isEmpty());
	}

	@Test
	public void dragsDeletesAndDeleteAllKeepThePlayingAndTheNextTrackInPlace() throws Exception {
		QueueView queue = queue("a", "b", "c", "d", "e");
		// Gives the queue the MainMenuView of a set-up activity, which queue(...)'s bare activity
		// does not have.
		queue.mainmenu = BoxControlTest.box(true, false).setup().get().viewFlowAdapter.mainMenu;
		queue.listIndex = 2;
		queue.track_adapter.setplaying(2);
		// Same private field as above, read through Robolectric's helper.
		TouchListView.DropListener drop = ReflectionHelpers.getField(queue, "onDrop");
		// a row dragged from above the playing c to below it, one from below to above, one above
		// it deleted: each time next and previous give the tracks around c
		drop.drop(0, 4);
		queue.playNext();
		queue.playPrevious();
		// Row 3, e, goes to the top: e,b,c,d,a with c at 2, again giving d then c.
		drop.drop(3, 0);
		queue.playNext();
		queue.playPrevious();
		// Removing b above c gives e,c,d,a with c at 1, again d then c.
		queue.remove("b");
		queue.playNext();
		queue.playPrevious();
		assertEquals("e, c, d, a", names(queue.itemBuffer));
		assertEquals("[d, c, d, c, d, c]", sent.toString());

		// d sent ahead keeps its place when a row above it goes or passes it, so it is current when
		// it starts (as the renderer's poll tells)
		sent.clear();
		// d is sent ahead; then e is removed and a dropped on top gives a,c,d, and listIndex2, d's
		// index now 2, becomes current, so previous sends c and next sends d.
		queue.pushNext();
		queue.remove("e");
		drop.drop(2, 0);
		queue.listIndex = queue.listIndex2;
		queue.playPrevious();
		// the playing last row deleted: the following track and next wrap to the first
		queue.playNext();
		// d, the last row and the playing one, goes: with a,c left, pushNext and next both wrap to
		// a.
		queue.remove("d");
		queue.pushNext();
		queue.playNext();
		// An index past the end, 5 with two rows, still makes previous send the last row, c.
		queue.listIndex = 5;
		queue.playPrevious();
		assertEquals("[d, c, d, a, a, c]", sent.toString());

		// after delete all, play next puts a track second, as in a new queue
		queue.deleteAllLabel.performClick();
		// x and y are appended, then w is inserted, giving x, w, y.
		for (String title : new String[] { "x", "y", "w" }) {
			TrackItem track = new TrackItem();
			track.folder = false;
			track.setTrackName(title);
			if (title.equals("w"))
				queue.insertContent(track);
			else
				queue.addContent(track);
		}
		assertEquals("x, w, y", names(queue.itemBuffer));
	}
}
