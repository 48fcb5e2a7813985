package iit.core.audio.input.zeroc;

import java.util.Iterator;
import java.util.LinkedList;

/** 
A Ruler that records the lengths of the runs between zero crossings.

@param limit 	>0	maximum number of Runs to remember,
				otherwise all Runs are remembered
*/
public class Tracker extends Ruler {
	private long last_n;		// n of previous crossing
	private long n;				// index of current sample
	private LinkedList<Integer> runs;
	private int limit;			// see note above

	public Tracker(int limit) {
		super();
		runs = new LinkedList<Integer>();
		this.limit = limit;
	} // end of Tracker
	
	/**
	 * relay incoming sample, recording the run length at each zero crossing
	 */
    public void digest(int i) {
    	// n counts samples from 1 and last_n starts at 0, so the first run is measured from the
    	// start. For example, crossings at samples 4 and 11 give runs 4 and 7.
    	long n0 = this.getZV();
    	n += 1;
    	super.digest(i);
    	// check zx
    	if(n0 != this.getZV()) {
    		// found a zx
    		crossing((int)(n - last_n));
    		last_n = n;
        }
    } // end of digest

    /**
    * check limit and enqueue the input
    * @param length	length of run
    */
    protected void crossing(final int length) {
    	// Trims before adding, so with limit > 0 the list never exceeds limit. With limit <= 0 it
    	// is unbounded.
    	while(limit > 0 && runs.size() >= limit)
    		runs.pollFirst();
    	runs.addLast(length);
    } // end of crossing
    
    /**
     * drop the first n entries
     * @param n times to pollFirst
     */
    public void dropFirst(int n) {
        while(n-- > 0 && runs.size() > 0) runs.pollFirst();
    }
    
    /** get current run count
     */
    public int getCount() { return runs.size(); }

    /**
     * get an Iterator over recorded runs (destructively removable)
     * @return an Iterator<Integer> over 'runs'
     */
    public Iterator<Integer> iterator() { return runs.iterator(); }

    /**
     * check next item from an iterator
     * @param i iterator, usually over some saved pattern
     * @param v expected to equal the next item
     * @return true if v found <GREEDY>
     */
    public static boolean match(final Iterator<Integer> i, int v) {
        // Unboxes, so values are compared. One element is consumed even on a mismatch.
        return i.hasNext() && (i.next() == v);
    }

    /**
     * match stream with a pattern
     * @param i iterator, usually over some saved pattern
     * @param vs all elements expected to match
     * @return number of matches <GREEDY>
     */
    public static int match(final Iterator<Integer> i, int[] vs) {
    	int n = 0;
    	for(int v : vs) if(!match(i, v)) break; else n += 1;
    	return n;
    } // and of match
    

    /**
     * match stream with repeats of a pattern
     * @param i iterator, usually over some saved pattern
     * @param N maximum number of patterns expected to match
     * @param vs all elements expected to match
     * @return number of matches <GREEDY>
     */
    public static int match(final Iterator<Integer> i, int N, int[] vs) {
    	int n = 0;
    	while(N-- > 0) {
    		// Counts elements, not patterns. For example, a 3-element pattern matched twice, then
    		// once partly by 1, gives 7.
    		int m = match(i, vs);	// attempt match
    		n += m;					// update total
    		if(m != vs.length) 		// stop
    			break;
    	}
    	return n;
    } // end of match

    
    /**
     * decode one symbol from a message stream that can only go forward,
     * consuming the Iterator
     * @param i iterator, usually over some saved pattern
     * @param pas the symbol patterns
     * @return index of the matched symbol, or -1 if none matched
     */
    public static int decode(final Iterator<Integer> i, final int[][] pas) {
    	// All patterns advance together, one element per step. A pattern drops out at its first
    	// mismatch, and the lowest index to complete first wins. Returns -1 when none remain or
    	// the stream ends.
    	boolean go = true;
    	int nV = 0;	// count of symbol positions
    	int[][] pasl = new int[pas.length][];
    	while(go) {
    		if(!i.hasNext()) return -1;
    		go = false;
    		int v = i.next();
    		// check all symbols
    		for(int s = 0; s < pasl.length; s += 1) {
    			// References are copied on the first element only; null marks an eliminated
    			// pattern.
    			if(nV == 0) pasl[s] = pas[s];	// squirreled away
    			if(pasl[s] == null) continue;	// eliminated
    			if(pasl[s][nV] != v) pasl[s] = null;	// not expected value
    			else {
    				// symbol did match
    				if(pasl[s].length == nV + 1) return s;	// whole symbol matched
    				go = true;
    			}
    		} // end of check all symbols
    		nV += 1;	// ready for next
    	} // end of check all values
    	return -1;
    }
    
    /**
     * decode a sequence of symbols from a message stream that can only go forward,
     * consuming the Iterator
     * @param i iterator, usually over some saved pattern
     * @param nSs receives the indices of the decoded symbols
     * @param pas the symbol patterns
     * @return sum of the decoded indices, negated if a symbol failed to decode
     */
    public static int decode(final Iterator<Integer> i, final int[] nSs,
                             final int[][] pas) {
    	// On failure the sum so far is negated and the failed slot holds -1; later slots are left
    	// as they were. A failure on the first symbol returns 0.
    	int nT = 0;
        for(int n = 0; n < nSs.length; n += 1) {
            int nS = decode(i, pas);
            nSs[n] = nS;
            if(nS < 0) {
                nT = -nT;
                break;
            }
            else nT += nS;
        }
        return nT;
    }

} // end of Tracker
