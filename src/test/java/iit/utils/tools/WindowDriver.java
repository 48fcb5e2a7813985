/*
 * Runs the window with real mouse and key events from a Robot, one step after another. Each step
 * polls with await until the window reaches the expected state before the next step begins. find
 * and button search the component tree for the input area, the log view, buttons and the file
 * chooser. The chooser's file is set on the event thread, and ink counts non-white screen pixels
 * to show whether the log was drawn. Each printed line is "name: value", for ToyIMTest to match.
 */
package iit.utils.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Starts ToyIM or ToyIM2 (args[0]) by its main on the display in DISPLAY and works the window as
 * a user does, with the mouse and keys: types a line, saves the log to /dev/full, then to the
 * file args[1], clears the log; for ToyIM2 swaps the icon through each image. Prints what the
 * window shows.
 */
public class WindowDriver {

	/**
	 * Set in main before the first click; click, key and ink all use it.
	 */
	static Robot robot;

	public static void main(String[] args) throws Exception {
		// a failed step ends the run, though the window would keep it alive
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			System.exit(1);
		});
		boolean two = args[0].equals("ToyIM2");
		if (two)
			ToyIM2.main(new String[0]);
		else
			ToyIM.main(new String[0]);
		// Takes the first showing Frame, which is the one the main just opened.
		Frame frame = await(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing())
					return f;
			return null;
		});
		robot = new Robot();
		// Adds 30 ms between Robot events so the window can keep up with the typing.
		robot.setAutoDelay(30);
		robot.waitForIdle();
		// The editable text area is the input; the log view is found separately below.
		JTextArea input = (JTextArea) find(frame, c -> c instanceof JTextArea && ((JTextArea) c).isEditable());
		// ToyIM has its own nested ScrollingText, which the log callable reads as a JTextArea;
		// ToyIM2 uses this package's ScrollingText.
		Component output = find(frame, c -> c instanceof ScrollingText || c instanceof ToyIM.ScrollingText);
		Callable<String> log = () -> output instanceof ScrollingText ? ((ScrollingText) output).getText()
			: ((JTextArea) output).getText();

		click(input);
		for (char c : "hello".toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(c));
		key(KeyEvent.VK_ENTER);
		// Waits until the bot's reply is in the log.
		await(() -> log.call().contains("GurgleHop") ? "" : null);
		robot.waitForIdle();
		System.out.println("title: " + frame.getTitle());
		System.out.println("log: " + log.call().replace("\n", "|"));
		System.out.println("ink: " + ink(output));
		if (two)
			System.out.println("tip: " + ((ScrollingText) output).getToolTipText());

		click(button(frame, "save log"));
		JFileChooser chooser = (JFileChooser) await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != frame)
					return find(w, c -> c instanceof JFileChooser);
			return null;
		});
		// first onto a full disk: yes to overwrite, then the error is shown and the chooser comes back
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(new File("/dev/full"));
			chooser.approveSelection();
		});
		// /dev/full already exists, so the overwrite question is answered Yes, then the write
		// error is dismissed with OK.
		click(await(() -> button(frame, "Yes")));
		click(await(() -> button(frame, "OK")));
		await(() -> chooser.isShowing() ? "" : null);
		System.out.println("full disk: " + frame.getTitle());
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(new File(args[1]));
			chooser.approveSelection();
		});
		// The title loses "changed" only after a successful save.
		await(() -> frame.getTitle().contains("changed") ? null : "");
		System.out.println("saved: " + frame.getTitle());

		click(button(frame, "clear log"));
		await(() -> log.call().isEmpty() ? "" : null);
		robot.waitForIdle();
		// Gives the repaint time to finish before pixels are counted.
		Thread.sleep(300);
		System.out.println("cleared: " + log.call().isEmpty() + ", ink " + ink(output));

		if (two) {
			// The icon label is a showing label with an icon that is not inside either logo
			// component.
			JLabel icon = (JLabel) find(frame, c -> c instanceof JLabel && ((JLabel) c).getIcon() != null
				&& c.isShowing() && SwingUtilities.getAncestorOfClass(RMITLogo.class, c) == null
				&& SwingUtilities.getAncestorOfClass(RealthingLogo.class, c) == null);
			for (String gif : new String[] { "images/toy.jpg", "images/realthing.jpg", "images/rmit.gif" }) {
				// Each image is swapped in on the event thread, then the centre pixel of the label
				// is sampled.
				SwingUtilities.invokeAndWait(() -> ((ToyIM2) frame).replaceIcon(gif));
				robot.waitForIdle();
				Thread.sleep(200);
				Point p = icon.getLocationOnScreen();
				Color c = robot.getPixelColor(p.x + icon.getWidth() / 2, p.y + icon.getHeight() / 2);
				System.out.println("icon " + gif + ": " + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
			}
		}
		// An explicit exit is needed, because the open window would keep the JVM running.
		System.exit(0);
	}

	interface Test {
		boolean is(Component c);
	}

	/**
	 * Depth-first search that returns the first match in component order; `in` itself is never
	 * tested.
	 */
	static Component find(Container in, Test test) {
		for (Component c : in.getComponents()) {
			if (test.is(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Component button(Container in, String text) {
		// Only showing buttons count, so a hidden button with the same text is never clicked.
		return find(in, c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()));
	}

	static void click(Component c) {
		Point p = c.getLocationOnScreen();
		// Clicks at the centre of the component in screen coordinates.
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	/** The pixels of c's visible part on the screen that are not white. */
	static int ink(Component c) {
		Point p = c.getLocationOnScreen();
		// The visible rectangle is in the component's own coordinates, so it is offset by the
		// component's screen location.
		Rectangle r = ((JComponent) c).getVisibleRect();
		BufferedImage shot = robot.createScreenCapture(new Rectangle(p.x + r.x, p.y + r.y, r.width, r.height));
		int n = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if ((shot.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					n++;
		return n;
	}

	static void key(int code) {
		robot.keyPress(code);
		robot.keyRelease(code);
	}

	/** Polls until what returns non-null, for at most 20 s. */
	static <T> T await(Callable<T> what) throws Exception {
		// 200 polls of 100 ms each, plus the time the calls take; an exception from `what` is
		// passed on at once, without a retry.
		for (int i = 0; i < 200; i++) {
			T t = what.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
