/*
 * Reads objects from a stream with a binary or XML reader, passing each one to processObject until
 * that returns false.
 */
package com.bellavia.lit;

import java.io.InputStream;

public class StreamLoader implements Runnable {
	protected InputStream input;
	private boolean binary = false;

	public StreamLoader(InputStream input,boolean binary) {
		this.input = input;
		this.binary = binary;
	}
	public StreamLoader(InputStream input) { this(input,false); }
	public void run() {
		TransporterIn in;
		if (binary) in = new BinTransporterIn(input);
		else in = new XMLTransporterIn(input);
		Object obj = null;
		do {
			obj = in.readObject();
		} while(processObject(in,obj));
	}
	public boolean processObject(TransporterIn in,Object obj) {
		return processObject(obj);
	}
	/**
	 * By default the read loop stops at the first null object; subclasses override either overload
	 * to consume objects.
	 */
	public boolean processObject(Object obj) {
		return (obj != null);
	}
}
