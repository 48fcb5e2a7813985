/*
 * Checks the dialog tools end to end: DialogToLit turns the shipped source into XML that must
 * match the shipped XML, and DialogInterpreter runs that XML on four inputs. The second test
 * writes an Info record with Info's main, loads it through InfoDB into a DialogClient, and checks
 * the entry and the client's focus.
 */
package iit.core.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;
import iit.core.IC.DialogClient;
import iit.core.controller.JavaSystemServices;
import iit.data.IC.Info;
import iit.interfaces.controller.SystemServices;

public class DialogToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dialogToLitThenDialogInterpreter() throws Exception {
		File xml = new File(tmp.getRoot(), "greeting.xml");
		Run lit = new Run("iit.core.dialog.DialogToLit", new File(Run.APP, "dialog/greeting.txt").getPath(), xml.getPath());
		assertEquals(lit.err(), 0, lit.await(30000));
		// the shipped XML is what the tool makes of the shipped source
		assertEquals(Files.readString(new File(Run.APP, "dialog/greeting.xml").toPath()), Files.readString(xml.toPath()));

		// app.root is the temporary folder where the XML was just written.
		Run run = new Run(Arrays.asList("-Dapp.root=" + tmp.getRoot()), "iit.core.dialog.DialogInterpreter", "greeting.xml");
		run.send("hey\nwhat is the size of a pushup\nbye for now\nopen the door\n").close();
		assertEquals(run.err(), 0, run.await(30000));
		// Splitting on "Read: " gives the text before the first input and then one part per input
		// line.
		String[] out = run.err().split("Read: ");
		assertEquals(5, out.length);
		// a synonym of the pattern's word
		assertTrue(out[1], out[1].contains("MATCHED:MATCH:hello:80:greet:Hello there:"));
		assertTrue(out[2], out[2].contains("MATCHED:MATCH:what is the * of a pushup:70:count::"));
		// inactive in the file, activated by the main
		assertTrue(out[3], out[3].contains("MATCHED:MATCH:bye *:60:leave:Goodbye:greeting,"));
		// No pattern matches "open the door".
		assertTrue(out[4], out[4].contains("FAILED"));
	}

	@Test
	public void infoTemplateLoadsIntoInfoDB() throws Exception {
		Run run = new Run("iit.data.IC.Info", "iit.data.IC.Info", "Opening hours", "hours.wav", "We open at nine.");
		assertEquals(run.err(), 0, run.await(30000));
		File info = tmp.newFolder("info");
		Files.writeString(new File(info, "hours.xml").toPath(), run.out());

		// Services must be set before the DialogClient is built.
		SystemServices.setServices(new JavaSystemServices());
		DialogClient client = new DialogClient(null, null, new String[0]);
		// no interaction controller here to take the focus grammar
		client.getFocus().deleteObservers();
		InfoDB db = new InfoDB(client);
		// Loaded from the root; the record sits in its info subfolder.
		db.load(tmp.getRoot().getPath());
		Info loaded = db.get("Opening hours");
		assertEquals("hours.wav", loaded.filename);
		assertEquals("We open at nine.", loaded.description.text);
		assertTrue(client.getFocus().getAvailable().contains("Opening hours"));
	}
}
