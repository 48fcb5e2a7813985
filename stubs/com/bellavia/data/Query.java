/*
 * Stand-in for the relation store's Query: a pattern over one relation. add puts in the tuple of
 * its values; remove takes out every tuple it matches, an unbound position matching anything.
 */
package com.bellavia.data;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;

public class Query
{
	private Relation relation;
	private Object [] args;

	Query(Relation relation, Object [] args)
	{
		this.relation = relation;
		this.args = args;
	}

	/** A copy with fresh variables of the same names and values, which are added to refs. */
	public Query copy(Vector<Ref> refs)
	{
		IdentityHashMap<Ref, Ref> copies = new IdentityHashMap<Ref, Ref>();
		Object [] a = args.clone();
		for (int i = 0; i < a.length; i++)
			if (a[i] instanceof Ref)
			{
				Ref r = (Ref) a[i];
				if (!copies.containsKey(r))
				{
					Ref c = new Ref(r.getName());
					c.set(r.get());
					copies.put(r, c);
					refs.add(c);
				}
				a[i] = copies.get(r);
			}
		return new Query(relation, a);
	}

	private Object [] values()
	{
		Object [] v = new Object [args.length];
		for (int i = 0; i < v.length; i++)
			v[i] = args[i] instanceof Ref ? ((Ref) args[i]).get() : args[i];
		return v;
	}

	public void add()
	{
		List<Object> t = Arrays.asList(values());
		synchronized (relation)
		{
			if (!relation.tuples.contains(t))
				relation.tuples.add(t);
		}
	}

	public void remove()
	{
		Object [] v = values();
		synchronized (relation)
		{
			relation.tuples.removeIf(t -> {
				if (t.size() != v.length)
					return false;
				for (int i = 0; i < v.length; i++)
					if (v[i] != null && !v[i].equals(t.get(i)))
						return false;
				return true;
			});
		}
	}

	static String format(String name, Object [] values)
	{
		StringBuilder b = new StringBuilder(name).append('(');
		for (int i = 0; i < values.length; i++)
			b.append(i == 0 ? "" : ", ").append(values[i]);
		return b.append(')').toString();
	}

	public String toString()
	{
		Object [] shown = values();
		for (int i = 0; i < shown.length; i++)
			if (shown[i] == null && args[i] instanceof Ref)
				shown[i] = "$" + ((Ref) args[i]).getName();
		return format(relation.name, shown);
	}
}
