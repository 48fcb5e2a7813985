/*
 * Runs AIMLInterpreter in child JVMs through Run, each against a fresh app.root that holds copies
 * of chosen files from the shipped bot folder, so no test changes the shipped bot. root builds
 * that folder and run starts the interpreter on it with one extra -D flag. The mode depends on the
 * flag and arguments: bot.compile writes the cache files, a port number after the bot path starts
 * the socket server, and otherwise lines piped to standard input get console replies. console
 * splits standard output so that element k holds the reply to input line k, and every console run
 * checks exit code 0 and the version.installed marker. The last test needs the steps in order:
 * edit the sources, compile them, zip the cache, then chat.
 */
package iit.utils.aiml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

/** The interpreter's three modes on the shipped bot (app/bot) or one made from it, each in a JVM of its own. */
public class AIMLInterpreterTest {

	/**
	 * Path of the bot's XML relative to app.root; it is the interpreter's first argument in every
	 * mode.
	 */
	static final String BOT = "bot/realfunbot.xml";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An app.root holding the given files of the shipped bot folder. */
	File root(String... names) throws Exception {
		// Each call makes a new folder, so a test that calls root twice gets two separate roots.
		File root = tmp.newFolder();
		new File(root, "bot").mkdir();
		for (String name : names)
			Files.copy(new File(Run.APP, "bot/" + name).toPath(), new File(root, "bot/" + name).toPath());
		return root;
	}

	Run run(File root, String option, String... args) throws Exception {
		// app.root always points the child at the temporary folder; option is the single mode or
		// seed flag.
		return new Run(Arrays.asList("-Dapp.root=" + root, option), "iit.utils.aiml.AIMLInterpreter", args);
	}

	/** Console chat from the build's zip: the replies to the lines, in order. */
	String[] console(String lines) throws Exception {
		// The root holds only the zip and the version file, with no realfunbot.xml or .aiml, so
		// the replies must come from the zip's contents.
		return console(root("realfunbot.zip", "version"), lines);
	}

	String[] console(File root, String lines) throws Exception {
		Run run = run(root, "-Dbot.rngseed=1", BOT).send(lines).close();
		assertEquals(run.err(), 0, run.await(30000));
		assertTrue(new File(root, "bot/version.installed").exists());
		// The prompt carries a varying time, hence \d+. For example, "You > Me (12 ms): Hello
		// friend!...\nYou > \n" splits into "You > " and the reply followed by the next prompt, so
		// out[k] answers line k.
		return run.out().split("Me \\(\\d+ ms\\): ");
	}

	@Test
	public void compileWritesTheCacheFiles() throws Exception {
		File root = root("realfunbot.xml", "realfunbot.aiml", "version");
		Run run = run(root, "-Dbot.compile=1", BOT);
		assertEquals(run.err(), 0, run.await(30000));
		// A missing file has length 0, so this fails for both an absent and an empty cache file.
		for (String f : new String[] { ".aiml_ind.mmap", ".aiml_objs.mmap", ".aiml_hash.mmap", ".aiml_config.bin" })
			assertTrue(f, new File(root, "bot/" + f).length() > 0);
		// without app.root the bot is read from the working folder
		File here = root("realfunbot.xml", "realfunbot.aiml", "version");
		// Run.setup is a static hook on the child's ProcessBuilder: it runs the child in `here`
		// and drops the app.root flag, so the bot path resolves against the working folder.
		Run.setup = b -> b.directory(here).command().removeIf(a -> a.startsWith("-Dapp.root="));
		Run bare = new Run(Arrays.asList("-Dbot.compile=1"), "iit.utils.aiml.AIMLInterpreter", BOT);
		// Put back to a no-op straight away; being static, it would otherwise strip app.root from
		// every later Run in this JVM.
		Run.setup = b -> {
		};
		assertEquals(bare.err(), 0, bare.await(30000));
		// Equal sizes of the object cache are the evidence that both runs compiled the same bot.
		assertEquals(new File(root, "bot/.aiml_objs.mmap").length(), new File(here, "bot/.aiml_objs.mmap").length());
	}

	@Test
	public void consoleChatsUntilBye() throws Exception {
		String[] out = console("Hello\nyes I do\nbye\nhello\n");
		assertTrue(out[0].startsWith("You > "));
		assertEquals("Hello friend! Do you like cats?\nYou > \n", out[1]);
		assertEquals("You say yes I do to cats. I am Sue and I like cats.\nYou > \n", out[2]);
		assertEquals(4, out.length);
	}

	/**
	 * Sends one line on a fresh connection and reads until the server closes it, so each reply is
	 * whatever the server writes before closing.
	 */
	static String ask(int port, String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// If the server never closes the connection, readAllBytes fails with a timeout after
			// 20 s instead of hanging the test.
			s.setSoTimeout(20000);
			OutputStream o = s.getOutputStream();
			o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			o.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void socketServerKeepsOneBotPerName() throws Exception {
		int port;
		// Port 0 asks the OS for a free port, which is released at once so the interpreter can
		// bind it.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		// The port as the second argument selects the socket server mode.
		Run run = run(root("realfunbot.zip", "version"), "-Dbot.rngseed=1", BOT, "" + port);
		try {
			long end = System.currentTimeMillis() + 30000;
			String first = null;
			// Until the child is listening, connecting throws ConnectException; the loop retries
			// every 200 ms and fails with the child's stderr after 30 s.
			while (first == null) {
				try {
					first = ask(port, "ann: my name is Ann");
				} catch (java.net.ConnectException e) {
					assertTrue(run.err(), System.currentTimeMillis() < end);
					Thread.sleep(200);
				}
			}
			assertEquals("Nice to meet you, Ann.", first);
			assertEquals("Hello friend! Do you like cats?", ask(port, "bob: hello"));
			// Ann's bot still holds the name after bob's message in between, so state is kept per
			// name prefix.
			assertEquals("Your name is Ann.", ask(port, "ann: what is my name"));
			// Bob's "yes" is matched against bob's own last reply, not Ann's, so the previous
			// reply is also kept per name.
			assertEquals("You say yes to cats. I am Sue and I like cats.", ask(port, "bob: yes"));
			// A line with no "name:" prefix gets an empty answer: the server closes the connection
			// without writing.
			assertEquals("", ask(port, "no name here"));
			// a client that resets its connection before sending ends only its own connection
			Socket gone = new Socket("127.0.0.1", port);
			// Linger 0 makes close send a reset instead of a normal close.
			gone.setSoLinger(true, 0);
			gone.close();
			assertEquals("Your name is Ann.", ask(port, "ann: what is my name"));
		} finally {
			// Kills the server even when an assertion fails, since the server would not end by
			// itself.
			run.kill();
		}
	}

	@Test
	public void sentencesThatInputAndPerson() throws Exception {
		String[] out = console("Hello. What is my name?\nwhat did you say\nI love my cat\nsay it back\n"
			+ "what did I say\nwho made you\nI am happy\nI am sad\n");
		// split at the splitter, answers joined by a space
		assertTrue(out[1].startsWith("Hello friend! Do you like cats? Your name is friend.\n"));
		// <that/> is the latest reply
		assertTrue(out[2].startsWith("I said Hello friend! Do you like cats?\n"));
		// <person/> with no content reads the latest input
		assertTrue(out[4].startsWith("I love your cat.\n"));
		// <input/> is the latest input
		assertTrue(out[5].startsWith("You said say it back.\n"));
		// a reply ending in n gets its full stop
		assertTrue(out[6].startsWith("I was made by the IIT team. It was fun.\n"));
		// set, then a condition on it
		assertTrue(out[7].startsWith("Good to hear.\n"));
		assertTrue(out[8].startsWith("Why are you sad?\n"));
	}

	@Test
	public void thatFindsItsWordsWhereTheyComeAgain() throws Exception {
		// the name puts "do you" twice in the reply that the next input is matched against
		String[] out = console("my name is do you\nhello\nyes I do like them\n");
		assertEquals("Hello do you! Do you like cats?\nYou > \n", out[2]);
		assertTrue(out[3], out[3].startsWith("You say yes I do like them to cats. I am Sue and I like cats.\n"));
	}

	static void edit(File f, String at, String insert) throws Exception {
		// Inserts before every occurrence of `at`; if `at` is absent, the file is left unchanged
		// without an error.
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replace(at, insert + at));
	}

	@Test
	public void ownBotWithPersonWordsBlockConditionDateAndAFolderInItsZip() throws Exception {
		File root = root("realfunbot.xml", "realfunbot.aiml", "version"), bot = new File(root, "bot");
		// Adds a person substitution that turns the whole word I, in any case, into "you", inside
		// the existing person block.
		edit(new File(bot, "realfunbot.xml"), "</person>", "<substitute find=\"(?i)\\bI\\b\" replace=\"you\"/>");
		edit(new File(bot, "realfunbot.aiml"), "</aiml>", "<category><pattern>ARE YOU HAPPY</pattern><template>"
			+ "<condition name=\"mood\" value=\"happy\">Yes, as you are.</condition></template></category>"
			+ "<category><pattern>WHAT TIME IS IT</pattern><template>"
			+ "<date format=\"%d %T, that is %c or %r today\"/></template></category>");
		// Compiles the edited sources first, because the zip below is built from the cache files
		// this writes.
		assertEquals(0, run(root, "-Dbot.compile=1", BOT).await(30000));
		// the cache zipped with a folder entry first, as many zip tools write
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bot, "realfunbot.zip")))) {
			// putNextEntry closes the previous entry, so no closeEntry calls are needed; the cache
			// files go at the top level of the zip.
			zip.putNextEntry(new ZipEntry("notes/"));
			zip.putNextEntry(new ZipEntry("notes/readme.txt"));
			zip.write("the cache of realfunbot".getBytes(StandardCharsets.UTF_8));
			for (String f : new String[] { ".aiml_ind.mmap", ".aiml_objs.mmap", ".aiml_hash.mmap", ".aiml_config.bin" }) {
				zip.putNextEntry(new ZipEntry(f));
				zip.write(Files.readAllBytes(new File(bot, f).toPath()));
			}
		}
		String[] out = console(root, "I love my cat\nsay it back\nI am happy\nare you happy\nwhat time is it\n");
		// The file under the zip's folder entry was unpacked into bot/notes with its content
		// unchanged.
		assertEquals("the cache of realfunbot", Files.readString(new File(bot, "notes/readme.txt").toPath()));
		// each person substitution, wherever its word stands
		assertTrue(out[2], out[2].startsWith("you love your cat.\n"));
		// the text of a condition with name and value
		assertTrue(out[4], out[4].startsWith("Yes, as you are.\n"));
		// the text around the directives stays; %c gives the day of the month, %r the seconds
		Matcher m = Pattern.compile("(\\d\\d) (\\d\\d):(\\d\\d):(\\d\\d), that is \\S+ \\S+ (\\d+) \\2:\\3:\\4 \\d{4} or "
			+ "(\\d\\d):\\3:\\4 \\S+ today\\.\n").matcher(out[5].replace(" :", ":"));
		assertTrue(out[5], m.lookingAt());
		// The day of the month in the %c text (group 5) must equal %d (group 1).
		assertEquals(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(5)));
		// Turns the 24-hour hour from %T into the 12-hour hour of %r: 0 gives (0+11)%12+1 = 12, 13
		// gives 1, and 12 gives 12.
		assertEquals((Integer.parseInt(m.group(2)) + 11) % 12 + 1, Integer.parseInt(m.group(6)));
	}
}
