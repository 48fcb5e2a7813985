/*
 * Describes IncludeFile, whose single field is filename, to the transport library. One accessor
 * reads and writes filename on an object cast to IncludeFile. A static description holds the
 * accessor table and a factory, and getDescription returns that shared description.
 */
package iit.data.controller;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

/**
 * Transporter for transportable class iit.data.controller.IncludeFile
 */
public class IncludeFile__Transporter extends Transporter {
	

	static private class filename_trans extends StringTransporter {
		public filename_trans() {
			super("filename");
		}

		public String getValue(Object obj) {
			return ((IncludeFile) obj).filename;
		}

		public void setValue(Object obj, String value) {
			((IncludeFile) obj).filename = value;
		}
	}

	static private FieldTransporter[] fields = { 
			new filename_trans(),  
	};

	static private class Factory implements Transportable.Factory {
		public Object create() {
			// The new IncludeFile has filename null until the setter runs.
			return new IncludeFile();
		}
	}

	static TransportableDescription description = new TransportableDescription(
		"iit.data.controller.IncludeFile",
		null,
		fields,
		-1275598232,
		"UNKNOWN",
		new Factory());

	public TransportableDescription getDescription() {
		return description;
	}
}
