/*
 * Sends a string-array field as a sized array element, or as a size -1 array when it is null and
 * nulls are output, and on receipt rebuilds it from strings read until the reader reports no more.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class StringArrayTransporter extends FieldTransporter {
	public StringArrayTransporter(String name) { super(name,(FieldTransporter.String << 8) | FieldTransporter.Array); }
	public void send(TransporterOut out,Object obj) {
		String[] arr = getValue(obj);
		if (arr == null) {
			if (out.output_null) { out.startElement(); out.startArray(-1); out.endElement(); out.endArray(); }
		}
		else { 
			out.startElement(); out.startArray(arr.length);
			for(int t=0;t<arr.length;t++) out.putString(arr[t]);
			out.endArray(); out.endElement();
		}
	}
	public abstract String[] getValue(Object obj);
	public abstract String[] newArray(Object obj,int n);
	public void recv(TransporterIn in,Object obj) {
		if (in.arrayAvailable()) {
			// Elements are collected in blocks of 16; full blocks are kept in a vector
			String buf[] = new String[16];
			Vector v = null;
			int bufn = 0;
			TransporterIn.Result res = in.newResult();
			String str = in.getString(res);
			while (res.res) {
				// bufn&15 is the slot within the current 16-string block; when the 16th string
				// lands, the block goes into v and a fresh block takes the 17th string at slot 0.
				buf[bufn&15] = str;
				bufn++;
				if ((bufn&15)==0) { if (v==null) v = new Vector(); v.addElement(buf); buf = new String[16]; }
				str = in.getString(res);
			}
			String arr[] = newArray(obj,bufn);
			int i=0;
			if (v != null) {
				Enumeration e = v.elements();
				while (e.hasMoreElements()) {
					String ob[] = (String[])e.nextElement();
					for(int t=0;t<16;t++,i++) arr[i] = ob[t];
				}
			}
			// Full blocks fill arr first, then the partial block supplies the rest; for example,
			// 20 strings copy 16 from v and then indices 16 to 19 from buf.
			for(;i<bufn;i++) arr[i] = buf[i&15];
		}
	}
}
