/*
 * Runs the app in Robolectric the way a launcher would start it. main runs the start test through
 * JUnitCore, so the Robolectric runner and GraphicsMode apply, and it exits with 0 on success and
 * 1 on failure. start calls host, resolves the launcher activity through the package manager,
 * creates it, then sets up the activity that it started and gives that activity's threads about 4
 * s. Finally it draws the screen to a PNG and prints the visible texts. Other tests call host,
 * save and printTexts directly.
 */
package at.bravirel.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.bravirel.remote.upnp.BrowserUpnpService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app in its host, Robolectric, outside the test suite. It
 * creates the launcher activity as Android would, follows the activity that one starts, sets it up,
 * saves a PNG of its screen under target/ and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		host();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Asks the package manager for the launcher activity, so the test follows the manifest and
		// hard-codes no class name.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity starter = Robolectric.buildActivity(activityClass(launcher.activityInfo.name), launch)
				.setup().get();
		// The launcher activity is expected to start another one; a null here means it started
		// nothing.
		Intent next = shadowOf(starter).getNextStartedActivity();
		String name = next.getComponent().getClassName();
		System.out.println(launcher.activityInfo.name + " started " + name
				+ (starter.isFinishing() ? " and finished" : ""));

		// The started activity is built with the intent it was actually sent, extras included.
		Activity screen = Robolectric.buildActivity(activityClass(name), next).setup().get();
		// the screen's own threads (a splash, discovery) post back to the main thread in real time
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		View root = screen.getWindow().getDecorView();
		// The system property start.out changes the output folder, which is target by default.
		File png = new File(System.getProperty("start.out", "target"), "start.png");
		save(root, png);
		System.out.println("Screen of " + name + " saved as " + png);
		System.out.println("Texts on it:");
		printTexts(root);
	}

	/**
	 * What Android and the network give the app here: the stand-in devices and servers, and the
	 * UPnP service that the app binds, created as Android would create it on the first bind.
	 */
	public static void host() throws Exception {
		standin.StandIns.start();
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService for BrowserUpnpService then receives this binder, from a service
		// instance created and bound once here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class),
				Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null));
	}

	static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		return Class.forName(name).asSubclass(Activity.class);
	}

	public static void save(View root, File png) throws Exception {
		// A view that has not been laid out has width and height 0, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing real pixels depends on the NATIVE graphics mode set on the class.
		root.draw(new Canvas(bitmap));
		// Creates the output folder when it is missing, so the write below does not fail on a
		// fresh checkout.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static void printTexts(View view) {
		// A hidden view, or one drawn entirely off-screen, is skipped along with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		// Walks the children depth first, so texts print in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
