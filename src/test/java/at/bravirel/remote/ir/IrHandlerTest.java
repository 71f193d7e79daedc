package at.bravirel.remote.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.dialogs.IrDialog;
import at.bravirel.remote.tools.Settings;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.BtBox;
import standin.IrBox;

/**
 * IR keys with the network IR box stand-in on 127.0.0.1 and the Bluetooth box stand-in. The rule
 * tests run IrHandler's learn thread without its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class IrHandlerTest {
	Application app = RuntimeEnvironment.getApplication();
	Settings set = new Settings(app);

	@After
	public void destroyStarted() {
		// The controller list is static, so this clears the screens these tests started too.
		new BoxControlTest().destroyStarted();
	}

	@BeforeClass
	public static void startBox() throws Exception {
		// Started once for the whole class; learnWithNoCodeLetsGoOfThePort stops it and has
		// IrBox.teach serve again.
		IrBox.start();
	}

	@Test
	public void hexConversions() throws Exception {
		// Only the first 3 bytes are written, 10 as "0a", -1 as "ff" and 0 as "00", so the last
		// byte 1 is left out.
		assertEquals("0aff00", IrHandler.getHexString(new byte[] {10, -1, 0, 1}, 3));
		// Hex digits are read regardless of case, so "FF" gives -1, and the odd last digit 7 makes
		// no byte.
		assertArrayEquals(new byte[] {10, -1}, IrHandler.hexStringToByteArray("0aFF7"));
	}

	/** J10: on the Pre Box page a key with no code learns what the box teaches, then a tap sends it. */
	@Test
	public void pageKeyLearnsFromNetworkBoxThenSendsThoseBytes() throws Exception {
		set.setCommand("settings", "set");
		set.setCommand("remotebox", "enabled");
		set.setCommand("ir", "127.0.0.1");
		set.setRemote("Pre Box RS, DS, S", true);
		StartApp.host();
		BoxControl main = BoxControlTest.build().setup().get();
		View key = main.viewFlowAdapter.getView(0, null, null).findViewById(R.id.onoff_button_prebox);
		// The teacher runs on its own thread so that it can answer while the click's learn is
		// waiting.
		Thread teacher = IrBox.teach("e63a0001a1b2c3");
		key.performClick();
		// A key with no stored code opens the learn dialog instead of sending.
		assertTrue(ShadowDialog.getLatestDialog() instanceof IrDialog);
		teacher.join(10000);
		// Waits until the learned code is stored under the key's setting name.
		await(() -> set.getCommand("prebox_onoff").equals("e63a0001a1b2c3"));
		int before = IrBox.commands().size();
		key.performClick();
		await(() -> IrBox.commands().size() > before);
		// The first command IrBox gets after the second click must be the learned code, unchanged.
		assertEquals("e63a0001a1b2c3", IrBox.commands().get(before));
	}

	@Test
	public void shortRendererAndNetVolumeCodesGoAsStereoBoxOnes() throws Exception {
		set.setCommand("remotebox", "enabled");
		set.setCommand("stereobox_volup", "a1a1");
		set.setCommand("stereobox_voldown", "b2b2");
		// 45 bytes, written as 90 hex digits.
		set.setCommand("renderer_volup", "01".repeat(45));
		set.setCommand("stereobox_netvoldown", "02");
		// 46 bytes, one more than the renderer_volup code above.
		set.setCommand("renderer_voldown", "c3".repeat(46));
		IrHandler ir = new IrHandler(app, "127.0.0.1", set);
		// The 45-byte code is replaced by the stereo box's volume-up code.
		assertBoxGets(ir, "renderer_volup", "a1a1");
		// A 1-byte net volume code goes as the stereo box's volume-down code.
		assertBoxGets(ir, "stereobox_netvoldown", "b2b2");
		// At 46 bytes, the code goes out as it is.
		assertBoxGets(ir, "renderer_voldown", "c3".repeat(46));
	}

	@Test
	public void bluetoothBoxGetsTheTextFrom008272() throws Exception {
		BtBox box = new BtBox("00:11:22:33:44:55", "0082723141424344454647484950513A");
		IrHandler.sppaddress = box.device.getAddress();
		set.setCommand("maiadsrc", "enabled");
		set.setCommand("renderer_voldown", "01");
		set.setCommand("maiads_voldown", "00".repeat(44) + "008272564F4C");
		IrHandler ir = new IrHandler(app, "127.0.0.1", set);
		// The box answers the learn with the code given to its constructor, which becomes
		// cd_play's code.
		learn(ir, "cd_play");
		ir.send("cd_play");
		// The expected line is the learned code without its first two hex digits, followed by 68
		// NUL characters.
		await(() -> box.lines.contains("82723141424344454647484950513A" + "\0".repeat(68)));
		ir.send("renderer_voldown");
		// renderer_voldown's 1-byte code goes as maiads_voldown's, and the box gets only the part
		// after 008272.
		await(() -> box.lines.contains("564F4C"));
		box.stop();
		IrHandler.sppaddress = "";
	}

	static void learn(IrHandler ir, String name) {
		// Runs the learn on the calling thread and returns when it is done; the handler takes its
		// posts to the main looper.
		ir.new learn(new Handler(Looper.getMainLooper()), name).run();
	}

	static void assertBoxGets(IrHandler ir, String name, String hex) throws InterruptedException {
		int before = IrBox.commands().size();
		ir.send(name);
		await(() -> IrBox.commands().size() > before);
		assertEquals(hex, IrBox.commands().get(before));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Waits up to 1000 rounds of 10 ms, 10 s in all, without running the looper, since these
		// waits are on sockets and threads.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * J10: on the locked DVD page the up arrow sends its own code: a quick tap once, with no repeat
	 * after it, and a tap then a hold within the tap's first second repeats at one rate.
	 */
	@Test
	public void dvdArrowTapSendsOnceAndHoldRepeatsAtOneRate() throws Exception {
		set.setCommand("dvd_up", "d1d1");
		// The receiver also has an up code, so sending the wrong remote's code would show in the
		// list.
		set.setCommand("receiver_up", "e2e2");
		View up = lockedPage("DVD Player").findViewById(R.id.up);
		int before = IrBox.commands().size();
		touch(up, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// 1.5 s after the tap is long enough for any repeat to show; exactly one command must have
		// arrived.
		Thread.sleep(1500);
		assertEquals(List.of("d1d1"), IrBox.commands().subList(before, IrBox.commands().size()));

		touch(up, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The hold starts 300 ms after the second tap, inside that tap's first second.
		Thread.sleep(300);
		long start = System.nanoTime();
		touch(up, MotionEvent.ACTION_DOWN);
		Thread.sleep(2000);
		touch(up, MotionEvent.ACTION_UP);
		long held = (System.nanoTime() - start) / 1000000;
		// Any repeats still under way after the key is released arrive within the next 700 ms and
		// are counted.
		Thread.sleep(700);
		// Starts after the first tap's command, leaving the second tap and the hold.
		List<String> sent = IrBox.commands().subList(before + 1, IrBox.commands().size());
		// two taps, and the hold's repeats: the first after 1 s, then one every irPressTimeout
		assertTrue(sent.toString(), sent.size() > 2 && sent.size() <= 2 + 1 + (held - 1000) / AppSettings.irPressTimeout);
		assertTrue(sent.stream().allMatch("d1d1"::equals));
	}

	/** J10: a long press, through the looper, on the locked CD Player's power key sends its code once. */
	@Test
	public void longPressOnLockedKeySendsOnce() throws Exception {
		set.setCommand("cdplayer_cdplayer_onoff", "c0c0");
		View power = lockedPage("CD Player").findViewById(R.id.onoff_button_dcbox);
		int before = IrBox.commands().size();
		touch(power, MotionEvent.ACTION_DOWN);
		// Advances the looper's clock past the long-press timeout, so that the long press fires
		// before the key goes up.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		touch(power, MotionEvent.ACTION_UP);
		await(() -> IrBox.commands().size() > before);
		// Waits another half second so that a second send, if any, is caught before the count is
		// checked.
		Thread.sleep(500);
		assertEquals(List.of("c0c0"), IrBox.commands().subList(before, IrBox.commands().size()));
	}

	/** J10: a learn with neither box on stores nothing, not the code of the learn before it. */
	@Test
	public void learnWithNoBoxStoresNoEarlierCode() throws Exception {
		BtBox box = new BtBox("00:11:22:33:44:55", "0082723141424344454647484950513A");
		IrHandler.sppaddress = box.device.getAddress();
		set.setCommand("maiadsrc", "enabled");
		IrHandler ir = new IrHandler(app, "127.0.0.1", set);
		learn(ir, "cd_play");
		// With maiadsrc no longer enabled, and remotebox never set in this test, the second learn
		// has no box to ask.
		set.setCommand("maiadsrc", "");
		learn(ir, "cd_stop");
		box.stop();
		IrHandler.sppaddress = "";
		// The first learn kept its code, and the second stored none.
		assertTrue(ir.has_command("cd_play"));
		assertFalse(ir.has_command("cd_stop"));
	}

	/** J10: a learn that gets no code gives up after its wait and lets go of the port, so the next learn gets one. */
	@Test
	public void learnWithNoCodeLetsGoOfThePort() throws Exception {
		set.setCommand("remotebox", "enabled");
		IrHandler ir = new IrHandler(app, "127.0.0.1", set);
		// With the network box stopped, this learn gets no answer.
		IrBox.stop();
		Thread silent = new Thread(() -> learn(ir, "cd_stop"));
		silent.start();
		// The learn must give up on its own within 20 s.
		silent.join(20000);
		assertFalse(silent.isAlive());
		Thread teacher = IrBox.teach("e63a0002");
		// If the silent learn still held the port, this learn could not receive the taught code.
		learn(ir, "cd_play");
		teacher.join(10000);
		assertEquals("e63a0002", set.getCommand("cd_play"));
		assertFalse(ir.has_command("cd_stop"));
	}

	/** The main screen's first page: the remote, locked, with the network IR box stand-in. */
	View lockedPage(String remote) throws Exception {
		set.setCommand("settings", "set");
		set.setCommand("remotebox", "enabled");
		set.setCommand("ir", "127.0.0.1");
		set.setRemote(remote, true);
		// The remote is locked and is the only one set, so page 0 is that locked remote.
		set.lockRemote(remote, true);
		StartApp.host();
		// getView(0) builds the first page afresh, so its keys are found in the returned view.
		return BoxControlTest.build().setup().get().viewFlowAdapter.getView(0, null, null);
	}

	/** Dispatches the touch events to the key at once, then runs what the main looper has due (a click). */
	static void touch(View key, int... actions) {
		long now = SystemClock.uptimeMillis();
		for (int action : actions)
			key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		// The click is posted to the main looper, so it runs only here.
		ShadowLooper.idleMainLooper();
	}

	/** J10: the Receiver page's down and enter keys send the receiver's codes, not the Dock Box's. */
	@Test
	public void receiverDownAndEnterSendTheReceiversCodes() throws Exception {
		set.setCommand("dockbox_down", "d0d0");
		// The dock box codes are set too, so a key sending them instead would show.
		set.setCommand("dockbox_enter", "e0e0");
		set.setCommand("receiver_down", "d1d1");
		set.setCommand("receiver_enter", "e1e1");
		View page = lockedPage("Receiver");
		int before = IrBox.commands().size();
		page.findViewById(R.id.down).performClick();
		await(() -> IrBox.commands().size() > before);
		page.findViewById(R.id.enter).performClick();
		await(() -> IrBox.commands().size() > before + 1);
		// Each key's code must arrive in click order, one command per key.
		assertEquals(List.of("d1d1", "e1e1"), IrBox.commands().subList(before, before + 2));
	}
}
