/*
 * Checks ToyIM and ToyIM2 end to end: one Xvfb server is started for the whole class, and each
 * window test runs WindowDriver in a child JVM whose DISPLAY points at that server. The child
 * prints what the window shows after each step, and drive returns that text for matching, while
 * the saved log file is read back directly. The line-wrapping test instead builds a ScrollingText
 * in this headless JVM and collects the text of its labels in component order.
 */
package iit.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chat windows run on an Xvfb server of their own, started here on a free display, and are
 * worked by WindowDriver in a JVM that has that display.
 */
public class ToyIMTest {

	static {
		// Set in the static initializer, before any AWT class loads, so this JVM never opens a
		// display; only the child JVMs use Xvfb.
		System.setProperty("java.awt.headless", "true");
	}

	static Process xvfb;
	static String display;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startXvfb() throws Exception {
		// -displayfd 1 makes Xvfb choose an unused display number and write it to its standard
		// output once it is ready.
		xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
			.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks until Xvfb has written the number; for example, "99" becomes ":99".
		display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
	}

	@AfterClass
	public static void stopXvfb() {
		xvfb.destroy();
	}

	String drive(String window, File log) throws Exception {
		// The child uses the same java binary and class path as this test.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), WindowDriver.class.getName(), window, log.getPath());
		pb.environment().put("DISPLAY", display);
		Process p = pb.redirectErrorStream(true).start();
		// Output is read to the end before waiting, so the child never stalls on a full pipe;
		// stderr is merged in, so stack traces show up in the assertion messages.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out, p.waitFor(60, TimeUnit.SECONDS));
		// WindowDriver exits with 1 on any uncaught exception, including a timed-out await.
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	@Test
	public void toyIMAnswersSavesAndClears() throws Exception {
		File log = new File(tmp.getRoot(), "log.txt");
		String out = drive("ToyIM", log);
		// The driver joins the log's lines with "|"; the title carries "* (changed)" until the log
		// is saved.
		assertTrue(out, out.contains("title: GurgleHop* (changed)\nlog: You wrote: hello|GurgleHop writes: well done!|\n"));
		assertEquals("You wrote: hello\nGurgleHop writes: well done!\n", Files.readString(log.toPath()));
		// a failed write leaves the log unsaved
		assertTrue(out, out.contains("full disk: GurgleHop* (changed)\n"));
		// After saving, the title has no change marker, and after clearing, the log is empty with
		// no non-white pixels left.
		assertTrue(out, out.contains("saved: GurgleHop\ncleared: true, ink 0\n"));
	}

	@Test
	public void toyIM2AnswersInBlurbsSavesClearsAndSwapsItsIcon() throws Exception {
		File log = new File(tmp.getRoot(), "log.txt");
		String out = drive("ToyIM2", log);
		String reply = "You wrote: hello\nGurgleHop writes: well done!\nmore text!\nand some more!\n";
		assertTrue(out, out.contains("log: " + reply.replace("\n", "|")));
		// At least one non-white pixel shows that the reply was drawn, and the tooltip must not be
		// blank.
		assertTrue(out, out.matches("(?s).*\nink: [1-9].*\ntip: \\S.*"));
		assertEquals(reply, Files.readString(log.toPath()));
		// a failed write leaves the log unsaved
		assertTrue(out, out.contains("full disk: GurgleHop* (changed)\n"));
		assertTrue(out, out.contains("saved: GurgleHop\ncleared: true, ink 0\n"));
		// each placeholder image shows in its own colour
		assertTrue(out, out.matches("(?s).*icon images/toy.jpg: (5[5-9]|6[0-5]),1(5[0-9]|60),(8[6-9]|9[0-6])\n.*"));
		assertTrue(out, out.matches("(?s).*icon images/realthing.jpg: (19[5-9]|20[0-5]),(4[5-9]|5[0-5]),(4[6-9]|5[0-6])\n.*"));
		assertTrue(out, out.contains("icon images/rmit.gif: 40,80,168\n"));
	}

	@Test
	public void blurbLinesKeepToTheColumnsExceptAFinalRemainder() {
		// With 10 as the second argument, lines break at 10 characters: "hello world" is 11 and
		// breaks, while the last remainder "world again" stays whole, a word longer than 10 is
		// cut, and a newline always breaks.
		assertEquals(List.of("hello", "world again"), lines("hello world again"));
		assertEquals(List.of("one two", "three four", "five"), lines("one two three four five"));
		assertEquals(List.of("abcdefghij", "klmnop"), lines("abcdefghijklmnop"));
		assertEquals(List.of("a b", "c"), lines("a b\nc"));
	}

	static List<String> lines(String text) {
		ScrollingText st = new ScrollingText(5, 10);
		st.append(text, false);
		List<String> lines = new ArrayList<String>();
		collect(st, lines);
		return lines;
	}

	static void collect(Component c, List<String> lines) {
		// Labels with blank text are skipped; the walk is depth-first in component order, which
		// gives the lines from top to bottom.
		if (c instanceof JLabel && !((JLabel) c).getText().isBlank())
			lines.add(((JLabel) c).getText());
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents())
				collect(k, lines);
	}
}
