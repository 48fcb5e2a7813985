/*
 * Diagnostic helper that writes the name and stack of every live thread to a given stream.
 */
package iit.debug.utils;

import java.io.PrintStream;
import java.util.Map;

public class Debug {

	/**
	 * Prints the stack of every live thread.
	 */
	public static void dumpStacks(PrintStream out) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			out.println("Thread " + e.getKey().getName() + ":");
			for (StackTraceElement s : e.getValue())
				out.println("\tat " + s);
		}
		// Flushed so the whole dump is written before the caller goes on.
		out.flush();
	}
}
