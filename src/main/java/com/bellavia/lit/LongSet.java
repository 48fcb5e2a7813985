/*
 * Stores a set of primitive longs in an open-addressing hash table with linear probing, where two
 * reserved values mark never-used slots (empty) and removed slots (hole). Adds, removes and
 * lookups all start at the value's hash modulo the table length and step forward with wraparound
 * until they meet the value or an empty slot. The table grows when more than half full, is rebuilt
 * at the same length when values plus holes pass three quarters, and shrinks on removal when under
 * a quarter full.
 */
package com.bellavia.lit;

import java.util.NoSuchElementException;
import java.util.Random;

public class LongSet implements Transportable, BeforeWrite , Iterable<Long>
{
	/**
	 * Field initializers run before this body, so create fills the table with the default empty
	 * value Long.MAX_VALUE.
	 */
	public LongSet ()
	{
		data = create(10, empty);
	}
	
	/**
	 * Lets callers pick other sentinels when Long.MAX_VALUE or Long.MIN_VALUE must be storable;
	 * the chosen values then cannot be added.
	 */
	public LongSet (long empty, long hole)
	{
		this.empty = empty;
		this.hole = hole;
		data = create(10, this.empty);
	}
	
	public long empty = Long.MAX_VALUE;
	public long hole = Long.MIN_VALUE;
	public long data[];
	/**
	 * used counts stored values and holes counts tombstones; resize resets both and recounts them
	 * while rebuilding.
	 */
	public int used;
	public int holes;
	
	public java.util.Iterator<Long> iterator ()
	{
		return new Iterator();
	}
	
	/**
	 * Walks the table in slot order, skipping empty and hole slots; pos is the slot last returned
	 * and next caches the slot found by hasNext, or -1 when not yet searched.
	 */
	public class Iterator implements java.util.Iterator<Long>
	{
		int pos = -1;
		int next = -1;
		
		Iterator ()
		{
		}
		
		public boolean hasNext ()
		{
			if (next < 0)
			{
				next = pos+1;
				while (next < data.length && (data[next] == empty || data[next] == hole))
				{
					next++;
				}
				
				if (next < data.length)
				{
					return true;
				}
				next = -1;
				return false;
			}
			return true;
		}
		
		public Long next () throws NoSuchElementException
		{
			if (next < 0)
			{
				hasNext();
			}
			if (next < 0)
			{
				throw new NoSuchElementException();
			}
			pos = next;
			next = -1;
			return new Long(data[pos]);
		}
		
		/**
		 * Same as next but returns the primitive without boxing.
		 */
		public long nextLong () throws NoSuchElementException
		{
			if (next < 0)
			{
				hasNext();
			}
			if (next < 0)
			{
				throw new NoSuchElementException();
			}
			pos = next;
			next = -1;
			return data[pos];
		}
		
		public void remove ()
		{
			// rmInternal, as rm may shrink and rehash the table under the iterator
			rmInternal(data[pos]);
		}
	}
	
	/**
	 * The high 32 bits are folded into the low ones before multiplying, so values differing only
	 * in their upper half still spread; the result may be negative, which callers make positive
	 * before the modulus.
	 */
	static int hash (long i)
	{
		return (int)((i >> 32 ^ i) * 1654435761L);
	}
	
	/**
	 * Rebuilds to twice the entry count before serialization, e.g. 8 values become a 16-slot table
	 * with no holes; resize skips this when the target is under 10 and smaller than the current
	 * table.
	 */
	public void aboutToBeWritten (TransporterOut out)
	{
		resize(used*2);
	}
	
	private static long[] create (int len, long dflt)
	{
		long[] a = new long[len];
		for (int i = 0 ; i<len ; i++)
		{
			a[i] = dflt;
		}
		return a;
	}
	
	public void add (long val)
	{
		if (val == empty || val == hole)
		{
			throw new Error("LongSet cannot add empty or hole values");
		}
		
		addInternal(val);
	}
	
	protected int addInternal (long val)
	{
		// Grows to three times the entry count once over half full, e.g. 6 values in 10 slots give
		// 12 > 10 and an 18-slot table.
		if (used*2 > data.length)
		{
			resize(used * 3);
		}
		// Holes lengthen probe chains without holding data, so past three quarters the table is
		// rehashed at the same length to drop them.
		if (used+holes > data.length * 3 / 4)
		{
			resize(data.length);
		}
		
		int k = hash(val);
		k = k < 0 ? -k : k;
		int i = k % data.length;
		// first remembers the earliest hole, so a new value reuses that tombstone instead of the
		// empty slot ending the probe; a value already present stops the loop with nothing
		// changed.
		int first = -1;
		while (val != data[i])
		{
			if (data[i] == hole)
			{
				if (first < 0)
				{
					first = i;
				}
			}
			else if (data[i] == empty)
			{
				if (first >= 0)
				{
					data[first] = val;
					holes--;
				}
				else
				{
					data[i] = val;
				}
				
				used++;
				break;
			}
			i++;
			i = i % data.length;
		}
		
		// Returns the slot where probing stopped, which is the empty slot even when the value went
		// into an earlier hole.
		return i;
	}
	
	/**
	 * After removal the table is halved when under a quarter of slots hold values; resize ignores
	 * targets below 10, so tables under 20 slots never shrink here.
	 */
	public void rm (long val)
	{
		rmInternal(val);

		if (used < data.length / 4)
		{
			resize(data.length / 2);
		}
	}

	/**
	 * Returns -1 when an empty slot comes before the value, leaving the table unchanged; otherwise
	 * the slot becomes a hole so chains that ran through it still connect.
	 */
	protected int rmInternal (long val)
	{
		int k = hash(val);
		k = k < 0 ? -k : k;
		int i = k % data.length;
		while (val != data[i])
		{
			if (data[i] == empty)
			{
				return -1;
			}
			i++;
			i = i % data.length;
		}
		data[i] = hole;
		int after = (i+1) % data.length;
		holes++;
		used--;
		
		// a hole followed by an empty slot ends a probe chain, so clear the trailing holes
		if (data[after] == empty)
		{
			int p = i;
			while (data[p] == hole)
			{
				data[p] = empty;
				holes--;
				p--;
				if (p < 0)
				{
					p = data.length-1;
				}
			}
		}
		
		return i;
	}

	/**
	 * Holes are stepped over rather than ending the search, since a value may have been inserted
	 * past a slot that was later freed.
	 */
	public boolean contains (long val)
	{
		int k = hash(val);
		k = k < 0 ? -k : k;
		int i = k % data.length;
		while (true)
		{
			if (i >= data.length)
			{
				i = 0;
			}
			
			if (data[i] == hole)
			{
				i++;
				continue;
			}
            else if (data[i] == empty)
			{
				return false;
			}
			else if (data[i] == val)
			{
				return true;
			}
			i++;
		}
	}

	/**
	 * Every live value is re-added through addInternal, which also recounts used and leaves no
	 * holes.
	 */
	private synchronized void resize (int size)
	{
		if (data.length > size && size < 10)
		{
			return;
		}
		
		long temp[] = data;
		data = create(size, empty);
		used = 0;
		holes = 0;
		
		for (long item : temp)
		{
			if (item == empty || item == hole)
			{
				continue;
			}
			addInternal(item);
		}
	}
	
	/**
	 * Benchmark: stores each even-indexed random value, checks that even ones are found and odd
	 * ones are not, and prints timings and the set.
	 */
	public static void main (String[] args)
	{
		long vals[] = new long[20000];
		Random rnd = new Random();
		LongSet as = new LongSet();
		
		long now = System.currentTimeMillis();
		
		for (int i = 0 ; i<vals.length ; i++)
		{
			vals[i] = rnd.nextLong();
			if ((i&1) == 0)
			{
				as.add(vals[i]);
			}
		}

		long done = System.currentTimeMillis();
		System.err.printf("Too %dms to add %d elements\n", done-now, vals.length/2);
		now = done;

		for (int i = 0 ; i<vals.length ; i++)
		{
			boolean found = as.contains(vals[i]);

			if ((i&1) == 0)
			{
				if (!found)
				{
					System.err.printf("%d added but not found\n", vals[i]);
				}
			}
			else
			{
				if (found)
				{
					System.err.printf("%d not added but found\n", vals[i]);
				}
			}
		}

		done = System.currentTimeMillis();
		System.err.printf("Too %dms to to search %d elements\n", done-now, vals.length);
		
		System.err.println(LitUtils.toString(as));
	}
}
