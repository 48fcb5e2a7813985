/*
 * Round-trip tests for the LIT transporters: objects are written through the XML or binary writer
 * into memory, read back from the bytes, and compared, with sample building a small graph and
 * check asserting what must survive. Other tests cover a request and reply between two
 * MessageSuite ends over pipes, types with no description, hand-edited XML, a corrupted binary
 * type name, enums without constants, LongSet removal, type maps and a failing stream. The
 * description registered in typeMapNamesTheDescriptionWritten goes into a static table and stays
 * for later tests.
 */
package com.bellavia.lit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

import com.bellavia.lit.message.Message;
import com.bellavia.lit.message.MessageSuite;
import com.bellavia.lit.test.Data;

import iit.data.IC.DialogDefinition;
import iit.data.controller.ModuleSpecification;

public class TransportTest {

	/** A cycle, a null, a String in an object slot, and a HardCachedReference with its CachedReference part. */
	static Data sample() {
		Data d = new Data();
		d.n = 1;
		d.next = new Data();
		d.next.n = 2;
		// A non-ASCII name checks that text survives encoding in both formats.
		d.next.name = "n\u00e9";
		// Cycle back to the root: the reader must reuse the first object, which check confirms
		// with assertSame.
		d.next.next = d;
		// Only id 7 is given here; obj is set after, so a String sits in an Object-typed slot.
		HardCachedReference<Object> h = new HardCachedReference<Object>(null, 7);
		h.obj = "text";
		d.other = h;
		return d;
	}

	static void check(Data d) {
		assertEquals(1, d.n);
		assertNull(d.name);
		assertEquals("n\u00e9", d.next.name);
		assertSame(d, d.next.next);
		assertEquals(7, d.other.id);
		assertEquals("text", ((HardCachedReference) d.other).obj);
	}

	@Test
	public void xmlRoundTripWithSubstitution() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLTransporterOut out = new XMLTransporterOut(bytes);
		out.writeObject(sample());
		out.writeObject(sample());
		// A hand-written object appended after the writer's output; its $(lit.test.v) is replaced
		// from the Properties given to setSubstitutions.
		String xml = bytes.toString() + "<Object type=\"com.bellavia.lit.test.Data\"><name><String>$(lit.test.v)</String></name></Object>";
		assertTrue(xml, xml.contains("<Baseclass>") && xml.contains("<ObjRef>"));
		Properties vars = new Properties();
		vars.setProperty("lit.test.v", "sub");
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(xml.getBytes()));
		in.setSubstitutions(vars);
		check((Data) in.readObject());
		check((Data) in.readObject());
		assertEquals("sub", ((Data) in.readObject()).name);
		// After the last object the reader returns null rather than throwing.
		assertNull(in.readObject());
	}

	@Test
	public void binaryRoundTripEndsWithNull() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinTransporterOut out = new BinTransporterOut(bytes);
		out.writeObject(sample());
		out.writeObject(sample());
		// A lone char after the objects checks that putChar and getChar agree on a non-ASCII
		// value.
		out.putChar('\u00e9');
		BinTransporterIn in = new BinTransporterIn(new ByteArrayInputStream(bytes.toByteArray()));
		check((Data) in.readObject());
		check((Data) in.readObject());
		assertEquals('\u00e9', in.getChar(new TransporterIn.Result()));
		assertNull(in.readObject());
	}

	@Test(timeout = 20000)
	public void messageSuiteRequestAndReply() throws Exception {
		PipedOutputStream toServer = new PipedOutputStream(), toClient = new PipedOutputStream();
		PipedInputStream serverIn = new PipedInputStream(toServer), clientIn = new PipedInputStream(toClient);
		MessageSuite server = new MessageSuite(serverIn, toClient, true);
		server.addCommand("echo", new MessageSuite.Command() {
			public void perform(Message m) {
				((Data) m.data).n += 10;
				// Replies on the same session; echo adds 10, so the sample's n of 1 comes back as
				// 11.
				server.writeObject(server.newMessage(m.session, m.data));
			}
			public void done(String session) {
			}
		});
		// An array so the lambda can set the flag; join later makes that write visible here.
		boolean[] ended = { false };
		Thread serving = new Thread(() -> {
			server.run();
			ended[0] = true;
		});
		serving.start();
		MessageSuite client = new MessageSuite(clientIn, toServer, true);
		Thread listening = new Thread(client);
		// Daemon so the client's listener cannot keep the JVM alive after the test.
		listening.setDaemon(true);
		listening.start();
		// Returns the reply message, so it waits for the server; the test timeout bounds a hang.
		Message reply = client.writeObject(client.newMessage("echo", sample()), null);
		assertEquals(11, ((Data) reply.data).n);
		assertSame(reply.data, ((Data) reply.data).next.next);
		// Closing the client's output gives the server end of stream, which must end run and set
		// the flag.
		toServer.close();
		serving.join(5000);
		assertTrue("the binary loader ends at the end of its stream", ended[0]);
	}

	/** Once Object is known as not transportable, other such classes, by class or name, stay unknown. */
	@Test
	public void nonTransportableValuesAreLeftOut() {
		assertNull(TransportableDescription.findDescription(java.util.TreeMap.class));
		assertNull(TransportableDescription.findDescription(java.util.LinkedList.class));
		assertNull(TransportableDescription.findDescription("java.util.TreeMap"));
		ModuleSpecification ms = new ModuleSpecification();
		ms.name = "m";
		ms.module_init_data = new java.util.HashSet<String>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new XMLTransporterOut(bytes).writeObject(ms);
		// An unknown type is put ahead of a real object to show the reader skips it and stays in
		// step.
		String xml = "<Object type=\"java.util.TreeMap\" id=\"1\"></Object>" + bytes;
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(xml.getBytes()));
		assertNull(in.readObject());
		assertEquals("m", ((ModuleSpecification) in.readObject()).name);
	}

	/** Values on lines of their own, and a bad <f> field skipped to its close. */
	@Test
	public void handWrittenXml() {
		// Each value sits on its own indented line, so the reader must trim; the <next> field
		// holds an ObjRef to no object read so far and then a String.
		String xml = "<Object type=\"iit.data.IC.DialogDefinition\">\n<active>\n 1\n</active>\n"
			+ "<deactivateAt>\n  42\n</deactivateAt>\n</Object>\n"
			+ "<Object type=\"com.bellavia.lit.test.Data\" id=\"1\">\n"
			+ "<next><ObjRef>99</ObjRef><String>x</String></next>\n<n>3</n>\n</Object>\n";
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(xml.getBytes()));
		DialogDefinition dd = (DialogDefinition) in.readObject();
		assertTrue(dd.active);
		assertEquals(42, dd.deactivateAt);
		Data d = (Data) in.readObject();
		// next stays null, while n, which follows it, still reads as 3.
		assertNull(d.next);
		assertEquals(3, d.n);
		assertNull(in.readObject());
	}

	/** A field that fails is skipped to its object's end marker, and reading goes on after it. */
	@Test
	public void binaryFieldFailureSkipsTheRestOfItsObject() {
		Data d = sample();
		((HardCachedReference<Object>) d.other).obj = new ModuleSpecification();
		d.name = "after";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinTransporterOut out = new BinTransporterOut(bytes);
		out.writeObject(d);
		out.writeObject(sample());
		// ISO-8859-1 maps each byte to one char and back, so only the renamed type changes, and
		// the new name keeps the byte count the same.
		String s = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).replace("ModuleSpecification", "ModuleSpecificatioX");
		BinTransporterIn in = new BinTransporterIn(new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)));
		Data back = (Data) in.readObject();
		assertEquals(7, back.other.id);
		assertNull(((HardCachedReference) back.other).obj);
		assertEquals("after", back.name);
		// The second object reads intact, so the reader got past the broken one.
		check((Data) in.readObject());
	}

	/** Without a list of constants a null enum goes out and comes back as null. */
	@Test
	public void enumTransporterWithoutConstantsCarriesNull() {
		// Starts as NEW so the null check proves setValue actually ran.
		Enum[] got = { Thread.State.NEW };
		EnumTransporter t = new EnumTransporter("e", null) {
			public Enum getValue(Object o) { return null; }
			public void setValue(Object o, Enum e) { got[0] = e; }
		};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinTransporterOut out = new BinTransporterOut(bytes);
		t.send(out, null);
		// Flushed before taking the bytes, so nothing is still held in the writer.
		out.flush();
		t.recv(new BinTransporterIn(new ByteArrayInputStream(bytes.toByteArray())), null);
		assertNull(got[0]);
	}

	/** rm lowers the count, so the table shrinks, and removing through the iterator reaches every value. */
	@Test
	public void longSetRemoves() {
		LongSet s = new LongSet();
		for (long v = 1; v <= 100; v++)
			s.add(v);
		int grown = s.data.length;
		for (long v = 1; v <= 90; v++)
			s.rm(v);
		assertEquals(10, s.used);
		assertTrue(s.data.length < grown);
		// Re-adding 1 to 100 over the ten kept values leaves 100 distinct entries for the
		// iterator.
		for (long v = 1; v <= 100; v++)
			s.add(v);
		int n = 0;
		for (java.util.Iterator<Long> it = s.iterator(); it.hasNext(); n++) {
			it.next();
			it.remove();
		}
		assertEquals(100, n);
		assertEquals(0, s.used);
	}

	/** An unknown object holding a self-closing <NULL/> is skipped to its own close only. */
	@Test
	public void unknownObjectWithNullIsSkippedToItsClose() {
		// If <NULL/> counted as an open element, skipping would run past the TreeMap's </Object>
		// and swallow the Data object after it.
		String xml = "<Object type=\"java.util.TreeMap\" id=\"1\"><Field name=\"x\"><NULL/></Field></Object>"
			+ "<Object type=\"com.bellavia.lit.test.Data\"><n>3</n></Object>";
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(xml.getBytes()));
		assertNull(in.readObject());
		assertEquals(3, ((Data) in.readObject()).n);
	}

	/** An object with no description of its own is written with the one its type map entry names. */
	@Test
	public void typeMapNamesTheDescriptionWritten() {
		// Put into the static str_desc table, so it stays for the rest of the run; the field reads
		// with toString and writes by appending to the StringBuilder the factory makes.
		TransportableDescription.str_desc.put("lit.test.Text", new TransportableDescription("lit.test.Text", null,
			new FieldTransporter[] { new StringTransporter("text") {
				public String getValue(Object o) { return o.toString(); }
				public void setValue(Object o, String v) { ((StringBuilder) o).append(v); }
			} }, 1, "UNKNOWN", () -> new StringBuilder()));
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("java.lang.StringBuilder", "lit.test.Text");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLTransporterOut out = new XMLTransporterOut(bytes);
		out.setTypeMap(map);
		out.writeObject(new StringBuilder("abc"));
		XMLTransporterIn in = new XMLTransporterIn(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("abc", in.readObject().toString());
	}

	/** A stream that fails makes the binary write fail, not just print. */
	@Test
	public void binaryWriteToAFailingStreamThrows() {
		// A PipedOutputStream with no connected input throws IOException on write, which the
		// writer must turn into an Error.
		BinTransporterOut out = new BinTransporterOut(new PipedOutputStream());
		assertThrows(Error.class, () -> out.writeObject(sample()));
	}
}
