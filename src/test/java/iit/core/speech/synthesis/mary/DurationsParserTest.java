/*
 * Feeds XML with phone durations to the parser's main on stdin, and checks the phrase timings it
 * writes to stderr and that it exits with 0.
 */
package iit.core.speech.synthesis.mary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import iit.Run;

public class DurationsParserTest {

	/** Each phrase starts at its first phone's start and ends at the end of its last phone. */
	@Test
	public void phrasesTimedFromSelfClosingPhones() throws Exception {
		Run run = new Run("iit.core.speech.synthesis.mary.DurationsParser");
		run.send("<maryxml><!-- timings --><t>Hello<ph d=\"80\" end=\"500\"/><ph d=\"100\" end=\"600\"/></t>\n"
			+ "<t>big &amp; wide<ph d=\"120\" end=\"900\"/></t></maryxml>\n").close();
		assertEquals(0, run.await(10000));
		// The start is the first phone's end minus its d: 500 − 80 = 420, and for the second
		// phrase 900 − 120 = 780. The end is the last phone's end, 600 and 900. The XML comment is
		// skipped, and &amp; comes out as &.
		assertTrue(run.err(), run.err().startsWith("Hello STARTS at 420 & ENDS at 600\nbig & wide STARTS at 780 & ENDS at 900\n"));
	}
}
