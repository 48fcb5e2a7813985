/*
 * Describes Manuscript to the transport library. Each transported field has its own accessor: a
 * primitive boolean, nine strings and the submanuscripts collection. All are cast to Manuscript.
 * The static table and a factory form the shared description that getDescription returns. Child
 * manuscripts travel through the collection accessor, so a whole tree is reachable from the root's
 * description.
 */
package iit.data.speech.synthesis;

import com.bellavia.lit.BooleanTransporter;
import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.ObjectCollectionTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Transporter for transportable class iit.data.speech.synthesis.Manuscript
 */
public class Manuscript__Transporter extends Transporter {
	

	static private class break_synthesis_trans extends BooleanTransporter {
		public break_synthesis_trans() {
			super("break_synthesis");
		}

		/**
		 * Uses the primitive boolean, so this flag can never be null, unlike the string fields.
		 */
		public boolean getValue(Object obj) {
			return ((Manuscript) obj).break_synthesis;
		}

		public void setValue(Object obj, boolean value) {
			((Manuscript) obj).break_synthesis = value;
		}
	}

	static private class text_trans extends StringTransporter {
		public text_trans() {
			super("text");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).text;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).text = value;
		}
	}

	static private class tag_trans extends StringTransporter {
		public tag_trans() {
			super("tag");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).tag;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).tag = value;
		}
	}

	static private class soundFile_trans extends StringTransporter {
		public soundFile_trans() {
			super("soundFile");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).soundFile;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).soundFile = value;
		}
	}

	static private class voice_trans extends StringTransporter {
		public voice_trans() {
			super("voice");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).voice;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).voice = value;
		}
	}

	static private class language_trans extends StringTransporter {
		public language_trans() {
			super("language");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).language;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).language = value;
		}
	}

	static private class emphasis_trans extends StringTransporter {
		public emphasis_trans() {
			super("emphasis");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).emphasis;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).emphasis = value;
		}
	}

	static private class volume_trans extends StringTransporter {
		public volume_trans() {
			super("volume");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).volume;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).volume = value;
		}
	}

	static private class speed_trans extends StringTransporter {
		public speed_trans() {
			super("speed");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).speed;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).speed = value;
		}
	}

	static private class pitch_trans extends StringTransporter {
		public pitch_trans() {
			super("pitch");
		}

		public String getValue(Object obj) {
			return ((Manuscript) obj).pitch;
		}

		public void setValue(Object obj, String value) {
			((Manuscript) obj).pitch = value;
		}
	}

	static private class submanuscripts_trans extends ObjectCollectionTransporter {
		public submanuscripts_trans() {
			super("submanuscripts");
		}

		public Collection getValue(Object obj) {
			return ((Manuscript) obj).submanuscripts;
		}

		/**
		 * Installs a new empty Vector in submanuscripts and returns that same Vector, so children
		 * added to it become part of this Manuscript. Any earlier list is dropped. Until this
		 * runs, a factory-made Manuscript has null submanuscripts, and computeMarks and
		 * addSubManuscript both accept that.
		 */
		public Collection newCollection(Object obj) {
			((Manuscript) obj).submanuscripts = new Vector<>();
			return ((Manuscript) obj).submanuscripts;
		}
	}

	/**
	 * Eleven entries. The order differs from the declaration order, with tag first and
	 * break_synthesis second. data_source and the static constants have no entry, so data_source
	 * stays null on a factory-made Manuscript.
	 */
	static private FieldTransporter[] fields = { 
			new tag_trans(),  
			new break_synthesis_trans(),  
			new text_trans(),  
			new soundFile_trans(),  
			new voice_trans(),  
			new language_trans(),  
			new emphasis_trans(),  
			new volume_trans(),  
			new speed_trans(),  
			new pitch_trans(),  
			new submanuscripts_trans(),  
	};

	static private class Factory implements Transportable.Factory {
		public Object create() {
			// Uses the no-argument constructor, so submanuscripts stays null. Manuscript(String)
			// would instead start it as an empty Vector.
			return new Manuscript();
		}
	}

	static TransportableDescription description = new TransportableDescription(
		"iit.data.speech.synthesis.Manuscript",
		null,
		fields,
		1397280336,
		"UNKNOWN",
		new Factory());

	/**
	 * The same static description is returned on every call, whichever instance is asked.
	 */
	public TransportableDescription getDescription() {
		return description;
	}
}
