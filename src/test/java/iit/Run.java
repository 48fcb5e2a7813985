/*
 * Starts a class's main in a child JVM with the test's class path. It adds -Dapp.root pointing at
 * the app folder unless jvmArgs give their own, and lets the shared setup hook adjust the
 * ProcessBuilder before start. Two daemon threads copy stdout and stderr into byte buffers as the
 * child writes, so out() and err() can be polled while it runs. awaitOut and awaitErr poll those
 * buffers, send and close feed stdin, and await and kill end the process.
 */
package iit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs a main of the project in a JVM of its own, as users start it: the class path of the
 * build, app.root at the shipped app folder unless the test gives another.
 */
public class Run {

	/**
	 * Resolved against the test JVM's working directory when the class loads.
	 */
	public static final File APP = new File("app").getAbsoluteFile();

	/** Set by a test whose JVMs need their own environment or folder (HOME, DISPLAY). */
	public static Consumer<ProcessBuilder> setup = b -> {
	};

	public final Process process;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	/** jvmArgs are -D options and the like; the rest are the class and its arguments. */
	public Run(List<String> jvmArgs, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// An app.root from the caller wins; the default is only added when none is given.
		if (jvmArgs.stream().noneMatch(a -> a.startsWith("-Dapp.root=")))
			cmd.add("-Dapp.root=" + APP);
		cmd.addAll(jvmArgs);
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(cmd);
		// Called before start, so changes to the environment and working folder apply to this
		// process.
		setup.accept(builder);
		process = builder.start();
		// Draining starts right after start, so the child never blocks on a full pipe.
		pump(process.getInputStream(), out);
		pump(process.getErrorStream(), err);
	}

	public Run(String main, String... args) throws Exception {
		this(new ArrayList<String>(), main, args);
	}

	private static void pump(InputStream in, OutputStream to) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[4096];
			int n;
			try {
				// Ends at end of stream; an exception, for example from a stream closed by a kill,
				// ends the thread silently.
				while ((n = in.read(b)) > 0)
					synchronized (to) {
						to.write(b, 0, n);
					}
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public Run send(String text) throws Exception {
		process.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().flush();
		return this;
	}

	public Run close() throws Exception {
		process.getOutputStream().close();
		return this;
	}

	public String out() {
		synchronized (out) {
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	public String err() {
		synchronized (err) {
			return err.toString(StandardCharsets.UTF_8);
		}
	}

	/** Waits until stdout holds text, or the time runs out; true if it came. */
	public boolean awaitOut(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 50 ms and checks once more after the deadline, so text that arrives at the
		// last moment still counts.
		while (!out().contains(text) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return out().contains(text);
	}

	/** The same for stderr. */
	public boolean awaitErr(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!err().contains(text) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return err().contains(text);
	}

	/** Waits for the end of the process, killing it after millis; its exit code, -1 if killed. */
	public int await(long millis) throws InterruptedException {
		if (!process.waitFor(millis, TimeUnit.MILLISECONDS)) {
			// The forced kill is waited for, so the process is gone when -1 is returned.
			process.destroyForcibly().waitFor();
			return -1;
		}
		// Gives the pump threads time to copy the last output before the caller reads out() or
		// err().
		Thread.sleep(100);
		return process.exitValue();
	}

	public void kill() throws InterruptedException {
		process.destroyForcibly().waitFor();
	}
}
