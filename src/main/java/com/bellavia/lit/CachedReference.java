/*
 * Transportable handle that names a cached object by id and resolves it through the cache when get
 * is called.
 */
package com.bellavia.lit;

/**
 * A reference to a cached object
 */
public class CachedReference<T> implements Transportable
{
	protected MMCache cache;
	public int id;

	public CachedReference()
	{
	}

	public CachedReference(MMCache cache, int id)
	{
		this.cache = cache;
		this.id = id;
	}

	public boolean eq(CachedReference r)
	{
		// Compares ids only, not caches.
		return r.id == this.id;
	}

	public T get()
	{
		// Needs cache set, which the no-argument constructor leaves null.
		return (T)cache.get(id);
	}
}
