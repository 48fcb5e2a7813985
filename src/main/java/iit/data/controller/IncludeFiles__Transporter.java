/*
 * Describes IncludeFiles to the transport library through one collection accessor for filenames.
 * The accessor is placed in a static table, and a factory and that table form the static
 * description that getDescription returns.
 */
package iit.data.controller;

import com.bellavia.lit.FieldTransporter;
import com.bellavia.lit.StringCollectionTransporter;
import com.bellavia.lit.Transportable;
import com.bellavia.lit.TransportableDescription;
import com.bellavia.lit.Transporter;

import java.util.Collection;
import java.util.Vector;

/**
 * Transporter for transportable class iit.data.controller.IncludeFiles
 */
public class IncludeFiles__Transporter extends Transporter {
	

	static private class filenames_trans extends StringCollectionTransporter {
		public filenames_trans() {
			super("filenames");
		}

		/**
		 * Returns the live Vector, not a copy.
		 */
		public Collection getValue(Object obj) {
			return ((IncludeFiles) obj).filenames;
		}

		/**
		 * Replaces whatever list filenames held, including the empty Vector made by the field
		 * initializer, with a new empty Vector. The method returns that same Vector, so elements
		 * added to it end up in the IncludeFiles.
		 */
		public Collection newCollection(Object obj) {
			((IncludeFiles) obj).filenames = new Vector<>();
			return ((IncludeFiles) obj).filenames;
		}
	}

	static private FieldTransporter[] fields = { 
			new filenames_trans(),  
	};

	static private class Factory implements Transportable.Factory {
		public Object create() {
			return new IncludeFiles();
		}
	}

	static TransportableDescription description = new TransportableDescription(
		"iit.data.controller.IncludeFiles",
		null,
		fields,
		1704256323,
		"UNKNOWN",
		new Factory());

	public TransportableDescription getDescription() {
		return description;
	}
}
