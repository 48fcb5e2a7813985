/*
 * With three or more arguments, builds HOWMANY Data records into an MMCache opened on args[0] and
 * args[1], saves it and exits; otherwise loads that cache, times 10000 random lookups by key, then
 * looks up each key read from standard input until end of input.
 */
package com.bellavia.lit.test;

import com.bellavia.lit.CachedReference;
import com.bellavia.lit.MMCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Random;

public class MMTest {

    static final int HOWMANY=100000;

    public static void main(String[] args) throws Exception {
        // A fixed seed makes the generated names and lookup keys the same on every run.
        Random ran = new Random(12496365);
	int[] ids = null;
	MMCache mm = new MMCache(args[0], args[1]);
	if (args.length > 2) {
            ids = new int[HOWMANY]; 
	    for (int i = 0; i < ids.length; i++) {
                Data tmp= new Data();
        	tmp.n = i + 1;
        	tmp.next = new Data();
        	tmp.next.n = 10000000 + i + 1;
        	tmp.next.next = tmp;
        	tmp.name = ran.nextInt() + "";
        	if (i > 0) {
	    	    // j is below i, so other points to an earlier record; for i = 1, j = 0 and to = 1.
	    	    int j = Math.abs(ran.nextInt()) % i;
                    tmp.to = j + 1;
                    tmp.other = new CachedReference(mm, ids[j]);
		}
                ids[i] = mm.add(tmp);
	        // Keys run "1" to "100000", the same range the timed lookups draw from.
	        mm.put("" + (i+1), tmp);
            }
            memory("saving",0);
	    mm.save();
	    System.exit(1); // done
        }
	long used = memory("loading", 0);
	mm.load();
	
	used = memory("loaded", used);
        long t0 = System.currentTimeMillis();
        int sz = 10000;
        for (int i = 0; i < sz; i++)  {
		Data xxx = (Data) mm.getMapped("" + (Math.abs(ran.nextInt()) % HOWMANY + 1));
        }
        long t1 = System.currentTimeMillis();
        memory("sniff:" + sz + ":" + (t1-t0) + ":", used);

	BufferedReader BR = new BufferedReader(new InputStreamReader(System.in));
	for (;;) {
	    String key = BR.readLine();
	    if (key == null) return;
	    t0 = System.currentTimeMillis();
	    Data D = (Data) mm.getMapped(key);
	    t1 = System.currentTimeMillis();
	    System.err.printf("%s->%s in %s\n", key, D, (t1 -t0));
	}
	
    }

    /**
     * Collects garbage, then prints used heap (total minus free) and its change since l.
     */
    public static  long memory(String why, long l) {
	System.gc();
	long t = Runtime.getRuntime().totalMemory();
        long f = Runtime.getRuntime().freeMemory();
	long u = t - f;
	System.err.printf("** Memory %s: %d ( %d total, %d free, %d since %d )\n", why, u, t, f, u - l, l);
	return u;
    }
}
