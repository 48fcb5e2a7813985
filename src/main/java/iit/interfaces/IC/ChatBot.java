/*
 * Declares one operation, chat, which takes a speech string and returns a string.
 */
package iit.interfaces.IC;

public interface ChatBot {

	public abstract String chat(String speech);
}
