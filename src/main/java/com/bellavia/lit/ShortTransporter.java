/*
 * Adapts one short field of an object to a transporter stream, with subclasses supplying getValue
 * and setValue, which send and recv wrap in element calls.
 */
package com.bellavia.lit;

public abstract class ShortTransporter extends FieldTransporter {
	public ShortTransporter(String name) { super(name,FieldTransporter.Short << 8); }
	public void send(TransporterOut out,Object obj) { 
		out.startElement(); out.putShort(getValue(obj)); out.endElement(); 
	}
	public abstract short getValue(Object obj);
	public abstract void setValue(Object obj,short val);
	public void recv(TransporterIn in,Object obj) { setValue(obj,in.getShort(in.newResult())); }
}
