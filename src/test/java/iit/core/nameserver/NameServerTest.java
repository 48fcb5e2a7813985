/*
 * Checks that a required service with no provider raises an Error naming that service, even when
 * the caller is null.
 */
package iit.core.nameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import iit.core.controller.Main;
import iit.interfaces.IC.ChatBot;

public class NameServerTest {

	@Test
	public void missingRequiredServiceIsAnErrorAlsoForANullCaller() {
		// RealSue's BotRunner and SystemServices.findModule ask with no caller.
		NameServer ns = new NameServer(new Main(new String[0]), null);
		try {
			// true asks for the service as required.
			ns.find(null, ChatBot.class, true);
			fail();
		} catch (Error e) {
			assertEquals("missing service iit.interfaces.IC.ChatBot", e.getMessage());
		}
	}
}
