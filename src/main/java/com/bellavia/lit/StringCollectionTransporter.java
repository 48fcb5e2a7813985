/*
 * Sends a string collection field as an array of its elements in iteration order, and on receipt
 * adds each string read to the collection returned by newCollection.
 */
package com.bellavia.lit;

import java.util.Collection;
import java.util.Iterator;

public abstract class StringCollectionTransporter extends FieldTransporter {
	public StringCollectionTransporter(String name) { super(name,FieldTransporter.Collection | (FieldTransporter.String << 8)); }
	public void send(TransporterOut out,Object obj) { 
		Collection col = getValue(obj);
		if (col == null) {
			if (out.output_null) { out.startElement(); out.startArray(-1); out.endElement(); out.endArray(); }
		}
		else {
			out.startElement(); out.startArray(col.size());
			Iterator it = col.iterator(); 
			while (it.hasNext()) out.putString((String)it.next());
			out.endElement(); out.endArray(); 
		}
	}
	public abstract Collection getValue(Object obj);
	public abstract Collection newCollection(Object obj);
	public void recv(TransporterIn in,Object obj) {
		if (in.arrayAvailable()) {
			Collection col = newCollection(obj);
			// Reading stops when the reader clears result.res; if no array is available, the field
			// is left untouched.
			String elem = in.getString(result);
			while (result.res) {  col.add(elem); elem = in.getString(result); }
		}
	}
}
