/*
 * Static helpers: debug goes through a shared Debugger named DebugModule, while message always
 * goes to standard error.
 */
package iit.debug.module;

import iit.utils.Debugger;

/**
 * Module-wide debug output, on when the system property "DebugModule" is true.
 */
public class DebugModule {

	private static final Debugger debugger = new Debugger("DebugModule", null);

	/**
	 * A format and its arguments; with no arguments the text is printed as it is.
	 */
	public static void debug(String fmt, Object... args) {
		// Without arguments the text is passed to "%s", so a % in it is printed, not parsed.
		if (args.length == 0)
			debugger.printf("%s", fmt);
		else
			debugger.printf(fmt, args);
	}

	/**
	 * A message that is printed whether debugging is on or not.
	 */
	public static void message(String msg) {
		System.err.println(msg);
	}
}
