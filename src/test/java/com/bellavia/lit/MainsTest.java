/*
 * Runs command-line entry points in separate processes through Run and checks their exit codes and
 * printed output. The two MMTest runs must go in order, since the second loads the store the first
 * saved into the temporary folder.
 */
package com.bellavia.lit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import iit.Run;

public class MainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** MMTest builds and saves a store, then a second run loads it and looks up the keys it reads. */
	@Test
	public void mmTestSavesLoadsAndLooksUp() throws Exception {
		String dir = tmp.getRoot().getPath();
		Run build = new Run("com.bellavia.lit.test.MMTest", dir, "T", "x");
		// The building run must exit with 1; its error output serves as the failure message.
		assertEquals(build.err(), 1, build.await(120000));
		Run look = new Run("com.bellavia.lit.test.MMTest", dir, "T");
		// Keys go one per line, and closing the input ends the list; none is expected to map to
		// null.
		look.send("1\n54321\n100000\nnone\n").close();
		assertEquals(look.err(), 0, look.await(60000));
		assertTrue(look.err(), look.err().contains("1->D:1 in") && look.err().contains("54321->D:54321 in")
			&& look.err().contains("100000->D:100000 in") && look.err().contains("none->null in"));
	}

	@Test
	public void litUtilsAndLongSet() throws Exception {
		Run lit = new Run("com.bellavia.lit.LitUtils", "iit.data.controller.ModuleSpecification");
		assertEquals(0, lit.await(30000));
		// LitUtils prints the XML form of the named class, with id 1 and its unset name written as
		// NULL.
		assertTrue(lit.out(), lit.out().contains("<Object type=\"iit.data.controller.ModuleSpecification\" id=\"1\">")
			&& lit.out().contains("<Field name=\"name\"><String><NULL/></String></Field>"));
		Run set = new Run("com.bellavia.lit.LongSet");
		assertEquals(0, set.await(60000));
		assertTrue(set.err(), set.err().contains("<Object type=\"com.bellavia.lit.LongSet\""));
		assertFalse(set.err(), set.err().contains("found\n"));
	}
}
