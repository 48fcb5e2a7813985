/*
 * Transfers a single string field through the subclass getValue and setValue; a null value is
 * written only when the output's output_null flag is set, and otherwise nothing is emitted.
 */
package com.bellavia.lit;

public abstract class StringTransporter extends FieldTransporter {
	public StringTransporter(String name) { super(name,FieldTransporter.String << 8); }
	public void send(TransporterOut out,Object obj) { 
		String str = getValue(obj);
		if (str == null) { 
			if (out.output_null) { out.startElement(); out.putString(str); out.endElement(); }
		}
		else { out.startElement(); out.putString(str); out.endElement(); }
	}
	public abstract String getValue(Object obj);
	public abstract void setValue(Object obj,String v);
	public void recv(TransporterIn in,Object obj) { setValue(obj,in.getString(result)); }
}
