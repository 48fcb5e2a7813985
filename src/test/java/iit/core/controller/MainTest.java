/*
 * Starts the controller Main as a child process on configs written as XML, and checks what it
 * echoes on stdout and logs on stderr. module() builds one ModuleSpecification, leaving out the
 * provides and requires fields when they are null; controller() points app.root at the folder
 * holding the config. STORY requires synthesis, so it only loads next to a module that provides
 * it. Tests that change Run.setup restore it themselves, since no @After does it here.
 */
package iit.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String module(String name, String type, String provides, String requires) {
		return "<Object type=\"iit.data.controller.ModuleSpecification\">\n"
			+ "  <Field name=\"name\"><String>" + name + "</String></Field>\n"
			+ "  <Field name=\"type\"><String>" + type + "</String></Field>\n"
			+ (provides == null ? "" : "  <Field name=\"provides\"><String>" + provides + "</String></Field>\n")
			+ (requires == null ? "" : "  <Field name=\"requires\"><String>" + requires + "</String></Field>\n")
			+ "</Object>\n";
	}

	static final String NAMESERVER = module("NameServer", "iit.core.nameserver.NameServer",
		"iit.interfaces.nameservice.NameService", null);
	static final String SYNTHESIS = "iit.interfaces.speech.synthesis.Synthesis";
	/**
	 * Needs a module that provides SYNTHESIS; without one it cannot be loaded.
	 */
	static final String STORY = module("Story", "iit.core.speech.synthesis.test.Test", null, SYNTHESIS);

	Run controller(File root, String config) throws Exception {
		return new Run(Arrays.asList("-Dapp.root=" + root), "iit.core.controller.Main", config);
	}

	@Test
	public void storyConfigEchoesEachParagraph() throws Exception {
		Run run = new Run("iit.core.controller.Main", "story.iit");
		try {
			// A blank line ends each paragraph, whose lines are joined with a space; the d:9 line
			// is expected to log "No manuscript 9", and the echoed text comes back XML-escaped.
			run.send("Once upon\na time\n\nd:9\nd:0\n\nThe fox & the <crow>.\n\n").close();
			assertTrue(run.err(), run.awaitOut("The fox &amp; the &lt;crow&gt;.", 15000));
			assertTrue(run.out().contains("<String>Once upon a time</String>"));
			assertTrue(run.err().contains("No manuscript 9"));
		} finally {
			run.kill();
		}
	}

	@Test
	public void withoutAppRootTheConfigIsReadFromTheWorkingFolder() throws Exception {
		// The hook runs the child in Run.APP with no app.root argument; it only acts when the
		// process is built, so it is reset right after.
		Run.setup = b -> b.directory(Run.APP).command().removeIf(a -> a.startsWith("-Dapp.root="));
		Run run = new Run("iit.core.controller.Main", "story.iit");
		Run.setup = b -> {
		};
		try {
			run.send("Once upon\na time\n\n").close();
			assertTrue(run.err(), run.awaitOut("<String>Once upon a time</String>", 15000));
		} finally {
			run.kill();
		}
	}

	@Test
	public void unmetRequirementDropsTheModuleAndItsDependents() throws Exception {
		File root = tmp.getRoot();
		Files.writeString(new File(root, "c.iit").toPath(), NAMESERVER
			+ module("Synthesis", "iit.core.speech.synthesis.NullSynthesis", SYNTHESIS, "Missing") + STORY);
		Run run = controller(root, "c.iit");
		try {
			run.send("Hello\n\n").close();
			assertTrue(run.err(), run.awaitErr("CONTROLLER:startModules:NameServer", 15000));
			// Gives later failures time to print before the snapshot, since the assertFalse checks
			// below would otherwise pass too early.
			Thread.sleep(1500);
			String err = run.err();
			assertTrue(err, err.contains("Synthesis:iit.core.speech.synthesis.NullSynthesis Cannot be loaded"));
			assertTrue(err, err.contains("Story:iit.core.speech.synthesis.test.Test Cannot be loaded"));
			assertTrue(err, err.contains("CONTROLLER:startModules:NameServer"));
			assertFalse(err, err.contains("CONTROLLER:startModules:Story"));
			assertFalse(run.out().contains("Hello"));
		} finally {
			run.kill();
		}
	}

	@Test
	public void controllerInitSubstitutesAndIncludeFileIsRead() throws Exception {
		File root = tmp.getRoot();
		Files.writeString(new File(root, "part.iit").toPath(), STORY);
		// ControllerInit defines properties in order, so $(pkg) is replaced inside synth, and
		// $(synth) in a module's type resolves to NullSynthesis.
		Files.writeString(new File(root, "c.iit").toPath(), NAMESERVER
			+ "<Object type=\"iit.data.controller.ControllerInit\">\n"
			+ "  <Field name=\"properties\"><String>pkg=iit.core.speech.synthesis</String>"
			+ "<String>synth=$(pkg).NullSynthesis</String></Field>\n</Object>\n"
			+ module("Synthesis", "$(synth)", SYNTHESIS, null)
			+ "<Object type=\"iit.data.controller.IncludeFile\">\n"
			+ "  <Field name=\"filename\"><String>part.iit</String></Field>\n</Object>\n");
		Run run = controller(root, "c.iit");
		try {
			run.send("Hello there\n\n").close();
			assertTrue(run.err(), run.awaitOut("<String>Hello there</String>", 15000));
			assertTrue(run.err().contains("ControllerInit: Adding: synth = iit.core.speech.synthesis.NullSynthesis"));
		} finally {
			run.kill();
		}
	}

	@Test
	public void noNameServiceEndsTheController() throws Exception {
		File root = tmp.getRoot();
		Files.writeString(new File(root, "c.iit").toPath(),
			module("Synthesis", "iit.core.speech.synthesis.NullSynthesis", SYNTHESIS, null));
		Run run = controller(root, "c.iit");
		// Exit status 1 when no module provides the name service.
		assertEquals(1, run.await(15000));
		assertTrue(run.err(), run.err().contains("No module registered as NameService"));
	}
}
