/*
 * An abstract writer that serializes values and objects. putObject resolves a class description,
 * assigns an instance id through the tracker, and then delegates to the abstract five-argument
 * putObject, which subclasses implement along with the primitive and structural writes.
 */
package com.bellavia.lit;

import java.util.Hashtable;

public abstract class TransporterOut {
	public boolean output_default = false;
	public boolean output_null = false;
	protected int current_id = -1;
	protected String current_field = "BAD";
	/**
	 * Each writer gets its own tracker at construction, so object ids are numbered per writer.
	 */
	protected ObjectInstanceTracker instances = getInstanceMapper();
	protected Hashtable<String,String> typemap = null;

	ObjectInstanceTracker getInstanceMapper() { return new SimpleInstanceTracker(); }

	public abstract void close();
	public abstract void flush();

	public void setTypeMap(Hashtable<String,String> map) { typemap = map; }

	public void putObject(Object obj) {
		String oldfield = current_field;
		int oldid = current_id;
		if (obj == null) putObject(null,null,null,0,false);
		else if (obj instanceof String) putString((String)obj);
		else {
			TransportableDescription desc = TransportableDescription.findDescription(obj.getClass()); 
			// typemap maps a real class name to the name sent in its place, and that name is also
			// used to find a description when the class has none of its own.
			String fixtype = (typemap != null)?typemap.get(obj.getClass().getName()):null;
			if  (desc == null) {
				if (fixtype != null) desc = TransportableDescription.findDescription(fixtype);
				if (desc == null) { System.err.println("Attempt to send not transportable: "+obj.getClass().getName()+" in " +current_field); return; }
			}
			// findOrAdd returns a negative id the first time an object is seen (for example -1 for
			// the first object) and the positive id afterwards. The saved field and id are then
			// restored after the nested write.
			putObject(obj,desc,(fixtype!=null)?fixtype:obj.getClass().getName(),instances.findOrAdd(obj),false);
			current_id = oldid;
			current_field = oldfield;
		}
	}
	public abstract void putObject(Object obj,TransportableDescription desc,String name,int id,boolean ref);
	public abstract void putBoolean(boolean b);
	public abstract void putByte(byte b);
	public abstract void putShort(short b);
	public abstract void putInt(int b);
	public abstract void putLong(long b);
	public abstract void putFloat(float b);
	public abstract void putDouble(double b);
	public abstract void putChar(char b);
	public abstract void putString(String b);
	public abstract void putEnum(Enum b);
	public abstract void endElement();
	public abstract void startElement();
	public abstract void startArray(int size);
	public abstract void endArray();
	public abstract void reset();
	public abstract void writeObject(Object obj);
}
