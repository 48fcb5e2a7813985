/*
 * Stand-in for the relation store's Relation, written from this project's callers: a named set
 * of tuples, changed through the queries that get makes.
 */
package com.bellavia.data;

import java.util.List;
import java.util.Vector;

public class Relation
{
	public String name;
	Vector<List<Object>> tuples = new Vector<List<Object>>();

	public Relation(String name)
	{
		this.name = name;
	}

	/** A query on this relation; each argument is a value, or a Ref that may be unbound. */
	public Query get(Object ... args)
	{
		return new Query(this, args);
	}

	/** The tuples in the order they were added, as name(value, ...). */
	public synchronized String toString()
	{
		StringBuilder b = new StringBuilder();
		for (List<Object> t : tuples)
			b.append(b.length() == 0 ? "" : " ").append(Query.format(name, t.toArray()));
		return b.toString();
	}
}
