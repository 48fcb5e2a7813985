/*
 * Starts the controller in this JVM on the chatbot config, finds the ChatBot through
 * SystemServices, and checks its first replies; app.root is a system property of the whole JVM, so
 * it stays set after the test.
 */
package iit.core.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import iit.Run;
import iit.core.controller.Main;
import iit.interfaces.IC.ChatBot;
import iit.interfaces.controller.SystemServices;

/**
 * The controller on app/chatbot.iit, in this JVM: the ChatBot is found through the name service,
 * as BaseIC and BotRunner find it, and chatted with.
 */
public class RealFunBotTest {

	@Test
	public void controllerProvidesTheChatBot() throws Exception {
		System.setProperty("app.root", Run.APP.getPath());
		new Main(new String[] { "chatbot.iit" }).run();
		ChatBot bot = SystemServices.findModule(ChatBot.class);
		long end = System.currentTimeMillis() + 30000;
		String reply;
		// Repeats the greeting every 100 ms, for up to 30 s, while the bot is not yet ready.
		while ((reply = bot.chat("hi")).equals("I'm not myself, yet") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("Hello friend! Do you like cats?", reply);
		assertEquals("You say yes to cats. I am Sue and I like cats.", bot.chat("yes"));
		assertTrue(bot.chat("my name is Joe").contains("Joe"));
	}
}
