/*
 * Checks the XML transport end to end: a ModuleSpecification whose name holds markup characters, a
 * non-ASCII letter, a CJK character and a tab is written by XMLTransporterOut and read back by
 * XMLTransporterIn unchanged, while XMLSupport.decodeString turns named, decimal and hex character
 * references into characters and leaves malformed ones exactly as written.
 */
package com.bellavia.lit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import iit.data.controller.ModuleSpecification;

public class XMLSupportTest {

	@Test
	public void textThatNeedsEscapingSurvivesARoundTrip() {
		ModuleSpecification ms = new ModuleSpecification();
		ms.name = "a < b && c > d \u00e9\u4e2d\ttab";
		ms.args = new String[] { "x:1", "&amp;" };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLTransporterOut out = new XMLTransporterOut(bytes);
		out.writeObject(ms);
		out.flush();
		String xml = bytes.toString();
		assertEquals(-1, xml.indexOf('\u00e9'));
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(bytes.toByteArray()));
		ModuleSpecification back = (ModuleSpecification) in.readObject();
		assertEquals(ms.name, back.name);
		assertArrayEquals(ms.args, back.args);
		// Once the only object is read, readObject gives null.
		assertNull(in.readObject());
	}

	@Test
	public void decodesNamedDecimalAndHexReferences() {
		assertEquals("<>&\"' A\u00e9", XMLSupport.decodeString("&lt;&gt;&amp;&quot;&apos; &#65;&#xE9;"));
		assertEquals("a & b", XMLSupport.decodeString("a & b"));
		// An out-of-range code point, an unknown name and a hex reference with no digits are all
		// kept verbatim.
		assertEquals("&#99999999; &bad; &#x;", XMLSupport.decodeString("&#99999999; &bad; &#x;"));
		assertEquals("&#233;", XMLSupport.output((byte) 0xe9));
	}
}
