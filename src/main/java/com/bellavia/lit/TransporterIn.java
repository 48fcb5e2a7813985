/*
 * An abstract reader of typed values in which each get call reports through a Result whether a
 * value was present. Result objects come from a small free-list pool.
 */
package com.bellavia.lit;

public abstract class TransporterIn {
	public static class Result { public boolean res = false; Result next; }
	Result pool = null;
	int npooled = 0;
	/**
	 * The pool is capped, so once npooled exceeds ten, released results are simply dropped. Reused
	 * results have res reset to false.
	 */
	void releaseResult(Result r) { 
		if (npooled > 10) return;
		Result n = pool; pool = r; r.next = n; npooled++; 
	}
	Result newResult() { 
		Result r;
		if (pool != null) { r = pool; pool = pool.next; npooled--; r.res = false; }
		else { npooled = 0; r = new Result(); }
		return r;
	}
	public abstract boolean arrayAvailable();
	public abstract boolean getBoolean(Result res);
	public abstract byte getByte(Result res);
	public abstract short getShort(Result res);
	public abstract int getInt(Result res);
	public abstract long getLong(Result res);
	public abstract float getFloat(Result res);
	public abstract double getDouble(Result res);
	public abstract char getChar(Result res);
	public abstract String getString(Result res);
	public abstract Object getObject(Result res);
	public abstract Object readObject();
	public abstract Enum getEnum(Result res,Enum[] vals);
}
