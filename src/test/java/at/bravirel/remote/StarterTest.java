/*
 * Checks which activity Starter hands over to on launch, before and after setup has been marked
 * done.
 */
package at.bravirel.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.tools.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: Starter opens setup on first run and the main screen once setup is done. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {

	private String started() {
		// Only create runs, which is enough for Starter to start the next activity and finish.
		Activity starter = Robolectric.buildActivity(Starter.class).create().get();
		assertTrue(starter.isFinishing());
		// Reads the first activity Starter started, which is the one it hands over to.
		return shadowOf(starter).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensSetupUntilSettingsAreSetThenBoxControl() {
		// Robolectric gives each test fresh preferences, so no settings exist on this first run.
		assertEquals(SetupActivity.class.getName(), started());
		new Settings(RuntimeEnvironment.getApplication()).setCommand("settings", "set");
		// Writing this one setting is enough to switch the target to BoxControl.
		assertEquals(BoxControl.class.getName(), started());
	}
}
