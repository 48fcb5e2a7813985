/*
 * Keeps weak references to objects loaded from the cache, so lookups by id or by object return the
 * in-memory instance without keeping it alive. A daemon thread started in the constructor waits on
 * the reference queue and removes each cleared reference. The set spreads entries over 16
 * open-addressing tables and files each reference twice, under a hash of its id and under its
 * object's identity hash, so either key finds it. A lookup by id that finds nothing loads the
 * object through the cache's object set.
 */
package com.bellavia.lit;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class MMLoaded extends Thread
{
	/**
	 * Tombstone for removed slots, compared only by identity; it has no queue, so it is never
	 * enqueued.
	 */
	static final MyRef HOLE = new MyRef("");
	MMCache cache;
	Object theObj;
	ReferenceQueue theQueue = new ReferenceQueue();
	MyRefSet loaded = new MyRefSet();
	boolean added = false;
	int theind = -1;
	
	public MMLoaded (MMCache cache)
	{
		super("LIT WeakReference Manager");
		this.cache = cache;
		setDaemon(true);
		start();
	}
	
	static int hash (int i)
	{
		return 1654435761 * i;
	}
	
	/**
	 * find returns null both for unknown ids and for references whose object was collected, and
	 * either case reloads.
	 */
	public synchronized Object get (int key)
	{
		Object obj = loaded.find(key);
		if (obj != null)
		{
			return obj;
		}
		
		return cache.objects.loadObject(key);
	}
	
	/**
	 * Returns -1 when the object is not tracked.
	 */
	public synchronized int get (Object obj)
	{
		return loaded.find(obj);
	}
	
	public void dump ()
	{
		loaded.dump();
	}
	
	void add (Object obj, int key)
	{
		// The find right after is a consistency check that only prints when the new entry is
		// missing.
		loaded.add(new MyRef(key, obj, theQueue));
		if (loaded.find(key) == null)
		{
			System.err.printf("ERROR: find of %d failed after add\n", key);
		}
	}
	
	public void run ()
	{
		while (true)
		{
			Reference ref;
			try
			{
				// remove blocks until the collector clears a registered reference; an exception is
				// printed and the wait resumes.
				ref = theQueue.remove();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			loaded.rm((MyRef)ref);
		}
	}
	
	static class MyRef extends WeakReference
	{
		int id;
		/**
		 * objhash is captured at creation because it cannot be computed once the referent is
		 * cleared, yet rm needs it to reach the second copy.
		 */
		int objhash;
		
		MyRef (Object obj)
		{
			super(obj);
		}
		
		MyRef (int key, Object obj, ReferenceQueue q)
		{
			super(obj, q);
			id = key;
			objhash = System.identityHashCode(obj);
		}
		
		public String toString ()
		{
			return "MYREF:"+id+":"+get();
		}
	}
	
	class MyRefSet
	{
		ARefSet tables[] = new ARefSet[16];
		/**
		 * mask picks a table from the low four bits of a key, e.g. 0x25 goes to table 5.
		 */
		int mask = tables.length - 1;
		
		public void dump ()
		{
			System.err.println("<LOADED>");
			for (int i = 0 ; i<tables.length ; i++)
			{
				for (int j = 0 ; j<tables[i].data.length ; j++)
				{
					MyRef ref = tables[i].data[j];
					if (ref == null || ref == HOLE)
					{
						continue;
					}
					System.err.printf("@%d:%d: %d->%s\n", i, j, ref.id, ref.get());
				}
			}
			System.err.println("</LOADED>");
		}
		
		MyRefSet ()
		{
			for (int i = 0 ; i<tables.length ; i++)
			{
				tables[i] = new ARefSet(i, mask);
			}
		}
		
		// each reference is indexed both by its id and by its object's identity hash
		synchronized void add (MyRef ref)
		{
			int k = hash(ref.id);
			tables[k & mask].add(ref, k);
			k = ref.objhash;
			tables[k & mask].add(ref, k);
		}
		
		public synchronized void rm (MyRef ref)
		{
			int k = hash(ref.id);
			tables[k & mask].rm(ref, k);
			k = ref.objhash;
			tables[k & mask].rm(ref, k);
		}
		
		synchronized Object find (int id)
		{
			int k = hash(id);
			return tables[k & mask].find(id);
		}
		
		synchronized int find (Object obj)
		{
			int k = System.identityHashCode(obj);
			return tables[k & mask].find(obj);
		}
		
		class ARefSet
		{
			int ind;
			int mask;
			MyRef[] data;
			int used;
			int holes;
			
			ARefSet (int ind, int mask)
			{
				this.ind = ind;
				this.mask = mask;
				data = new MyRef[100];
				used = 0;
				holes = 0;
			}
			
			/**
			 * Grows and rehashes under the same thresholds as LongSet; an entry with the same id
			 * is replaced, so a newer reference supersedes a stale one.
			 */
			void add (MyRef ref, int k)
			{
				if (used*2 > data.length)
				{
					resize(used * 3);
				}
				if (used+holes > data.length * 3 / 4)
				{
					resize(data.length);
				}

				int first = -1;
				int i = k < 0 ? -k : k;
				i = i % data.length;
				while (ref != data[i])
				{
					if (data[i] == HOLE)
					{
						if (first < 0)
						{
							first = i;
						}
					}
					else if (data[i] == null)
					{
						if (first >= 0)
						{
							data[first] = ref;
							holes--;
						}
						else
						{
							data[i] = ref;
						}
						used++;
						return;
					}
					else if (data[i].id == ref.id)
					{
						data[i] = ref;
						return;
					}
					i++;
					i = i % data.length;
				}
			}

			private void rm (MyRef ref, int k)
			{
				doRm(ref, k);

				if (used < data.length / 4)
				{
					resize(data.length / 2);
				}
			}

			/**
			 * The slot becomes a HOLE, and when the next slot is empty the run of holes ending
			 * here is cleared back to null.
			 */
			private void doRm (MyRef ref, int k)
			{
				int i = k < 0 ? -k : k;
				i = i % data.length;
				while (ref != data[i])
				{
					if (data[i] == null)
					{
						return;
					}
					i++;
					i = i % data.length;
				}
				data[i] = HOLE;
				int after = (i+1) % data.length;
				holes++;

				if (data[after] == null)
				{
					int p = i;
					while (data[p] == HOLE)
					{
						data[p] = null;
						holes--;
						p--;
						if (p < 0)
						{
							p = data.length-1;
						}
					}
				}
			}
			
			synchronized Object find (int id)
			{
				int k = hash(id);
				k = k < 0 ? -k : k;
				int i = k % data.length;
				while (true)
				{
					if (data[i] == HOLE)
					{
						i++;
						i = i % data.length;
						continue;
					}

					if (data[i] == null)
					{
						return null;
					}

					if (data[i].id == id)
					{
						return data[i].get();
					}

					i++;
					i = i % data.length;
				}
			}
			
			synchronized int find (Object obj)
			{
				int h = System.identityHashCode(obj);
				int k = h < 0 ? -h : h;
				int i = k % data.length;
				while (true)
				{
					if (data[i] == HOLE)
					{
						i++;
						i = i % data.length;
						continue;
					}

					if (data[i] == null)
					{
						return -1;
					}

					// objhash is compared first to avoid dereferencing most non-matching entries;
					// get returns null once cleared, so a collected object never matches.
					if (data[i].objhash == h && data[i].get() == obj)
					{
						return data[i].id;
					}

					i++;
					i = i % data.length;
				}
			}
			
			/**
			 * Rebuilds only when the new length is not smaller than the current one or is at least
			 * 6400, so large tables shrink but small ones do not. Each entry is re-added once for
			 * every key of its two that maps to this table's index.
			 */
			private synchronized void resize (int len)
			{
				if (this.data.length <= len || len >= 100 * 64)
				{
					MyRef temp[] = data;
					data = new MyRef[len];
					used = 0;
					holes = 0;

					for (MyRef ref : temp)
					{
						if (ref == null || ref == HOLE)
						{
							continue;
						}
						int k = hash(ref.id);
						if ((mask&k) == ind)
						{
							add(ref, k);
						}
						k = ref.objhash;
						if ((mask&k) == ind)
						{
							add(ref, k);
						}
					}
				}
			}
		}
	}
}
