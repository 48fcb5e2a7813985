package com.bellavia.lit;

import java.util.HashMap;
import java.util.IdentityHashMap;

public class SimpleInstanceTracker implements ObjectInstanceTracker {
	/**
	 * Keyed by identity, so equal but distinct objects get different ids.
	 */
	IdentityHashMap<Object,Integer> inmap;
	HashMap<Integer,Object> outmap;
	public SimpleInstanceTracker() {
		inmap = new IdentityHashMap();
		outmap = new HashMap();
	}
	// Returns the known id, or the negated new id when the object is registered for the first time
	public int findOrAdd(Object o) {
		int id;
		Integer oid = inmap.get(o);
		if (oid != null) id = oid.intValue();
		else {
			// New ids count up from 1: the third new object gets id 3 and is returned as -3.
			id = -(inmap.size()+1);
			inmap.put(o,-id);
			outmap.put(-id,o);
		}
		return id;
	}

	public Object getObject(int id) { 
		return outmap.get(id); 		
	}
}
