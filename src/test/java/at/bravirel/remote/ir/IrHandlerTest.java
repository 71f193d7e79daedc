package at.bravirel.remote.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.BoxControlTest;
import at.bravirel.remote.R;
import at.bravirel.remote.StartApp;
import at.bravirel.remote.dialogs.IrDialog;
import at.bravirel.remote.tools.Settings;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		new BoxControlTest().destroyStarted();
	}

	@BeforeClass
	public static void startBox() throws Exception {
		IrBox.start();
	}

	@Test
	public void hexConversions() throws Exception {
		assertEquals("0aff00", IrHandler.getHexString(new byte[] {10, -1, 0, 1}, 3));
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
		Thread teacher = IrBox.teach("e63a0001a1b2c3");
		key.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof IrDialog);
		teacher.join(10000);
		await(() -> set.getCommand("prebox_onoff").equals("e63a0001a1b2c3"));
		int before = IrBox.commands().size();
		key.performClick();
		await(() -> IrBox.commands().size() > before);
		assertEquals("e63a0001a1b2c3", IrBox.commands().get(before));
	}

	@Test
	public void shortRendererAndNetVolumeCodesGoAsStereoBoxOnes() throws Exception {
		set.setCommand("remotebox", "enabled");
		set.setCommand("stereobox_volup", "a1a1");
		set.setCommand("stereobox_voldown", "b2b2");
		set.setCommand("renderer_volup", "01".repeat(45));
		set.setCommand("stereobox_netvoldown", "02");
		set.setCommand("renderer_voldown", "c3".repeat(46));
		IrHandler ir = new IrHandler(app, "127.0.0.1", set);
		assertBoxGets(ir, "renderer_volup", "a1a1");
		assertBoxGets(ir, "stereobox_netvoldown", "b2b2");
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
		learn(ir, "cd_play");
		ir.send("cd_play");
		await(() -> box.lines.contains("82723141424344454647484950513A" + "\0".repeat(68)));
		ir.send("renderer_voldown");
		await(() -> box.lines.contains("564F4C"));
		box.stop();
		IrHandler.sppaddress = "";
	}

	static void learn(IrHandler ir, String name) {
		ir.new learn(new Handler(Looper.getMainLooper()), name).run();
	}

	static void assertBoxGets(IrHandler ir, String name, String hex) throws InterruptedException {
		int before = IrBox.commands().size();
		ir.send(name);
		await(() -> IrBox.commands().size() > before);
		assertEquals(hex, IrBox.commands().get(before));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/** The Receiver page of a main screen with only that page, on the network box stand-in. */
	View receiverPage() throws Exception {
		set.setCommand("settings", "set");
		set.setCommand("remotebox", "enabled");
		set.setCommand("ir", "127.0.0.1");
		set.setRemote("Receiver", true);
		StartApp.host();
		return BoxControlTest.build().setup().get().viewFlowAdapter.getView(0, null, null);
	}

	/** A long press on a locked page's key with a code sends it once: the release adds no click. */
	@Test
	public void lockedLongPressSendsOnce() throws Exception {
		set.setCommand("receiver_menu", "a5a5");
		set.setCommand("receiver_exit", "e7e7");
		set.lockRemote("Receiver", true);
		View page = receiverPage(), menu = page.findViewById(R.id.menu);
		int before = IrBox.commands().size();
		long down = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		menu.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> IrBox.commands().size() > before);
		// a tap on another key marks the end: a second send of the long press would come before it
		page.findViewById(R.id.exit).performClick();
		await(() -> IrBox.commands().lastIndexOf("e7e7") >= before);
		assertEquals(Arrays.asList("a5a5", "e7e7"), IrBox.commands().subList(before, IrBox.commands().size()));
	}

	/** The Receiver page's down and enter keys send the receiver's codes, not the Dock Box's. */
	@Test
	public void receiverDownAndEnterSendTheReceiversCodes() throws Exception {
		set.setCommand("dockbox_down", "d0d0");
		set.setCommand("dockbox_enter", "e0e0");
		set.setCommand("receiver_down", "d1d1");
		set.setCommand("receiver_enter", "e1e1");
		View page = receiverPage();
		int before = IrBox.commands().size();
		page.findViewById(R.id.down).performClick();
		await(() -> IrBox.commands().size() > before);
		page.findViewById(R.id.enter).performClick();
		await(() -> IrBox.commands().size() > before + 1);
		assertEquals(Arrays.asList("d1d1", "e1e1"), IrBox.commands().subList(before, before + 2));
	}
}
