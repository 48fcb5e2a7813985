/*
 * Runs the JDK's javadoc in a child process with GeneratorDoclet and the named generators, over
 * copies of real sources and two small made-up classes, all written into a temporary folder. The
 * generated Java transporters must carry the same version hash and id as the checked-in ones, and
 * they must compile together with their sources. The C++ headers must follow the @lit tags. The
 * second test checks that a failing C++ run exits with 1 and leaves only its source behind.
 */
package com.bellavia.lit.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the generator through the JDK's javadoc, as the README says, on copies of sources. */
public class GeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Paths relative to src/main/java, without ".java"; each has a checked-in __Transporter.java
	 * beside it to compare against.
	 */
	static final String[] SOURCES = { "iit/data/controller/ControllerInit", "iit/data/controller/ModuleSpecification",
		"iit/data/controller/IncludeFile", "iit/core/speech/synthesis/CacheInfo", "iit/utils/aiml/AIMLStore" };

	/**
	 * Matches a TransportableDescription constructor call: group 1 is an optional 0x prefix, group
	 * 2 the digits of the fourth argument, and group 3 the string in the fifth.
	 */
	static final Pattern VERSION = Pattern.compile("TransportableDescription\\(\\s*\"[^\"]*\",\\s*[^,]+,\\s*\\w+,\\s*(0x)?([-0-9a-f]+),\\s*\"([^\"]*)\"");

	File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
	}

	/** The version hash and id a transporter source gives its description. */
	static String version(String source) {
		Matcher m = VERSION.matcher(source);
		assertTrue(source, m.find());
		// The value is parsed as a long and cast to int, so hex ffffffff gives 4294967295 and then
		// -1, the same as a decimal -1; the result reads like "-1 2.1".
		return (int) Long.parseLong(m.group(2), m.group(1) == null ? 10 : 16) + " " + m.group(3);
	}

	int javadoc(List<String> files, String... generators) throws Exception {
		String cp = System.getProperty("java.class.path");
		// Uses javadoc from the running JDK; the test class path serves as both docletpath and
		// -cp, so the doclet, the generators and Transportable can all be found.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/javadoc", "-quiet",
			"-doclet", "com.sun.javadoc.GeneratorDoclet", "-docletpath", cp, "-cp", cp));
		// Each generator is given by its simple name and prefixed here with its package.
		for (String g : generators)
			cmd.addAll(Arrays.asList("-generator", "com.bellavia.lit.generator." + g));
		cmd.addAll(files);
		// stdout and stderr both go to tmp/log, which the assertions print as their message on
		// failure.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "log")).start();
		return p.waitFor();
	}

	@Test
	public void generatesTheCheckedInVersionsAndCodeThatCompiles() throws Exception {
		List<String> files = new ArrayList<String>();
		for (String s : SOURCES)
			files.add(write(s + ".java", new String(Files.readAllBytes(new File("src/main/java/" + s + ".java").toPath()))).getPath());
		// A tests the @lit-version id, a C++ header_code include, a field marked "java local" that
		// must get no transporter field, nested generics, and the C++ vector_type and map_type
		// options.
		files.add(write("p/A.java", "package p;\nimport java.util.*;\n/**\n * @lit-version 2.1\n * @lit c++ header_code #include <a.h>\n */\n"
			+ "public class A implements com.bellavia.lit.Transportable {\n\tpublic int n;\n\t/** @lit java local */\n\tpublic int skipped;\n"
			+ "\tpublic HashMap<String, Vector<String>> map;\n\t/** @lit c++ vector_type deque */\n\tpublic List<String> names;\n"
			+ "\t/** @lit c++ map_type unordered_map */\n\tpublic Map<String, String> counts;\n}\n").getPath());
		files.add(write("p/B.java", "package p;\npublic class B extends A implements com.bellavia.lit.Transportable {\n\tpublic String s;\n}\n").getPath());
		int exit = javadoc(files, "JavaGenerator", "CxxGenerator");
		assertEquals(read("log"), 0, exit);
		// javac arguments: the sources, plus the generated transporters added below, compiled into
		// a fresh classes folder.
		List<String> out = new ArrayList<String>(Arrays.asList("-d", tmp.newFolder("classes").getPath(), "-cp", System.getProperty("java.class.path")));
		out.addAll(files);
		for (String s : SOURCES) {
			String generated = read(s + "__Transporter.java");
			// The hash and id must equal those in the checked-in transporter, so any change in
			// what the generator hashes shows up here.
			assertEquals(s, version(new String(Files.readAllBytes(new File("src/main/java/" + s + "__Transporter.java").toPath()))), version(generated));
			out.add(new File(tmp.getRoot(), s + "__Transporter.java").getPath());
		}
		String a = read("p/A__Transporter.java");
		assertTrue(a, version(a).endsWith(" 2.1") && a.contains("new java.util.HashMap<java.lang.String, java.util.Vector<java.lang.String>>()")
			&& !a.contains("skipped_trans"));
		out.add(new File(tmp.getRoot(), "p/A__Transporter.java").getPath());
		out.add(new File(tmp.getRoot(), "p/B__Transporter.java").getPath());
		// 0 means every source and every generated transporter compiled without errors.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, out.toArray(new String[0])));
		assertTrue(read("p/A.h"), read("p/A.h").contains("#include <a.h>") && read("p/A.h").contains("deque<string> names;")
			&& read("p/A.h").contains("unordered_map<string, string> counts;"));
		assertFalse(read("p/B.h").contains("#include <a.h>"));
	}

	/** The C++ generator stops at a two-dimensional array and takes away what it wrote. */
	@Test
	public void cxxErrorRemovesItsFiles() throws Exception {
		// A two-dimensional array field, which the C++ generator refuses.
		File c = write("q/C.java", "package q;\npublic class C implements com.bellavia.lit.Transportable {\n\tpublic int[][] grid;\n}\n");
		assertEquals(1, javadoc(Arrays.asList(c.getPath()), "CxxGenerator"));
		assertTrue(read("log"), read("log").contains("Sorry only single dimension arrays supported"));
		// Only C.java is left in q, so no header or transporter remains from the failed run.
		assertEquals(Arrays.asList("C.java"), Arrays.asList(c.getParentFile().list()));
	}
}
