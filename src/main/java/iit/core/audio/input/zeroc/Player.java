package iit.core.audio.input.zeroc;

import java.util.Iterator;

/** delayed repetition of bits from an Integer signal source */
public class Player implements Iterator<Integer> {

    // state
    private Integer run = null;
    private int repeat = 1;
    private int repetition = 0;
    private int count = 0;

    // run
    private int remains;
    private Iterator<Integer> source;

    /**
     * The sign flips at the start of every run, so the first run outputs +scale.
     */
    private int signal; // scale of signal, sign flips at each run
    
    public Player(Iterator<Integer> source,
                  int delay,
                  int scale,
                  int repeat
                  ) {
        // remains only counts down while positive, so a negative delay never reaches 0 and never
        // ends the output.
        remains = delay;
        this.source = source;
        signal = -scale;
        this.repeat = repeat;
    }

    /** false once remains is exhausted, or when no run is pending and the source is empty */
    public boolean hasNext() {
        if (remains == 0) return false;
        if (run != null && (repetition < repeat || count < run)) return true;
        return source.hasNext();
    }

    /** return the current signal level, flipping its sign at the start of each run */
    public Integer next() {
        if (remains == 0) return 0;

        // Each source value is a run length. Each run is played repeat times, and every play of it
        // gets a new sign.
        if (run == null || count++ >= run) {
            // current run is over: repeat it or fetch the next one
            if (run == null || repetition++ >= repeat) {
                if (source.hasNext()) {
                    run = source.next();
                    repetition = 1;
                } else {
                    // Source exhausted: the run is dropped and 0 is returned without using up
                    // remains.
                    run = null;
                    return 0;
                }
            }
            count = 1;
            signal = -signal;
            if (remains>0) remains--;
            return signal;
        }

        if (remains>0) remains--;
        return signal;

    }

    /** not implemented */
    public void remove() {
        throw new UnsupportedOperationException ();
    }
}
