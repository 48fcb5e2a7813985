/*
 * Stand-in for the relation store's Ref: a named query variable, unbound while its value is null.
 */
package com.bellavia.data;

public class Ref
{
	private String name;
	private Object value;

	public Ref(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Object get()
	{
		return value;
	}

	public void set(Object value)
	{
		this.value = value;
	}
}
