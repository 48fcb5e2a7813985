/*
 * Under Robolectric, grants READ_PHONE_STATE, sets a fixed device id and starts connection.iit
 * from the app folder. Because the module registers no service, the test finds the
 * ConnectionManager by reflection in the controller's private modules list, then checks the
 * username and password it took from its arguments.
 */
package iit.comms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iit.core.controller.Main;
import iit.core.controller.android.ToyRunner;
import iit.core.controller.android.Toys;
import iit.data.controller.ModuleSpecification;

@RunWith(RobolectricTestRunner.class)
public class AndroidConnectionManagerTest {

	@Test
	public void takesThisDevicesLoginFromItsArgs() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The permission is granted first, so the module may read this id.
		shadowOf(phone).setDeviceId("490154203237518");
		ToyRunner runner = Toys.run("connection.iit", new File("app").getAbsolutePath(), null);

		// The module registers no service: take it from the controller's module list.
		Field modules = Main.class.getDeclaredField("modules");
		modules.setAccessible(true);
		ConnectionManager manager = null;
		for (ModuleSpecification ms : (Vector<ModuleSpecification>) modules.get(runner))
			if (ms.module instanceof ConnectionManager)
				manager = (ConnectionManager) ms.module;
		assertEquals("max", manager.username);
		assertEquals("other", manager.password);
	}
}
