/*
 * Holds per-class transport metadata (name, fields, version, factory) and caches descriptions both
 * by Class and by class name. Lookup walks a class and its superclasses, loading a companion class
 * named with a __Transporter suffix. Classes with no description are recorded with the shared
 * non_transportable marker, so later lookups return null without searching again.
 */
package com.bellavia.lit;

import java.util.Hashtable;
import java.util.IdentityHashMap;

public class TransportableDescription {
	static TransportableDescription non_transportable = new TransportableDescription();
	public static Hashtable<String,TransportableDescription> str_desc = new Hashtable();
	public static IdentityHashMap<Class,TransportableDescription> descriptions = new IdentityHashMap();

	/**
	 * A name that is not yet cached is resolved through Class.forName without initializing the
	 * class; any failure, including an unknown name, yields null.
	 */
	public static TransportableDescription findDescription(String cname) {
		TransportableDescription desc = null;
		try {
			desc = str_desc.get(cname);
			if (desc == null) {
				Class c = Class.forName(cname,false,TransportableDescription.class.getClassLoader());
				desc = findDescription(c);
			}
		}
		catch (Exception e) { desc = null; }
		return desc == non_transportable ? null : desc;
	}

	public static TransportableDescription findDescription(Class c) {
		TransportableDescription desc = descriptions.get(c);
		if (desc == non_transportable) return null;
		return findBestDescription(c);
	}

	/**
	 * The walk stops at the nearest ancestor that has a cached or loadable description, or at one
	 * marked non-transportable, which makes the result null.
	 */
	public static TransportableDescription findBestDescription(Class c) {
		TransportableDescription desc = descriptions.get(c);
		Class cc = c;
		while (cc != null) {
			desc = descriptions.get(cc);
			if (desc == non_transportable) { desc = null; break; }
			if (desc != null) break;
			Transporter t = null;
			try {
				Class tc = Class.forName(cc.getName()+"__Transporter",false,TransportableDescription.class.getClassLoader());
				if (Transporter.class.isAssignableFrom(tc)) t = (Transporter)tc.newInstance();
			}
			catch (Exception e) { t = null; } // No transporter for this class
			if (t instanceof Transporter) {
				desc = t.getDescription();
				if (desc != null) {
					descriptions.put(cc,desc);
					str_desc.put(cc.getName(),desc);
					break;
				}
			}
			cc = cc.getSuperclass();
		}
		// Cache the result for every class walked before the one that had a description
		Class found = cc;
		cc = c; 
		// For example, if B extends A and only A has a transporter, B is cached with A's
		// description. If nothing is found, every class up to Object is marked non-transportable.
		while (cc != found) {
			descriptions.put(cc,((desc==null)?non_transportable:desc));
			str_desc.put(cc.getName(),((desc==null)?non_transportable:desc));
			cc = cc.getSuperclass();
		}
		return desc;
	}
	String name;
	String lit_baseclass;
	FieldTransporter[] fields;
	int version;
	String version_id;
	Transportable.Factory factory;
	Object sentinel;
	Hashtable<String,FieldTransporter> field_map;

	public TransportableDescription() { ; }

	public TransportableDescription(String name,String lit_baseclass,
		FieldTransporter[] fields,int version,String version_id,Transportable.Factory factory) 
	{
		this.name = name;
		this.lit_baseclass = lit_baseclass;
		this.fields = fields;
		this.version = version;
		this.version_id = version_id;
		this.factory = factory;
		// The factory is called once here to build a sentinel instance, so it must not be null.
		this.sentinel = factory.create();
		this.field_map = new Hashtable();
		for(int i=0;i<fields.length;i++) field_map.put(fields[i].name,fields[i]);
	}

	public FieldTransporter findField(String name) { return field_map.get(name); }
}
