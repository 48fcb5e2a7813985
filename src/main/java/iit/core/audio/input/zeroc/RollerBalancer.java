/*
 * Feeds paired samples from a main signal and a loopback signal into two rollers with identical
 * settings and searches for the history offset that best lines them up. bestAlignment scores each
 * candidate offset, forward and reversed, as a mean squared distance between history points. It
 * sorts the candidates with Alignment's ordering and returns the lowest-scoring one, or null when
 * main has not just completed a point or when even the best score exceeds the threshold. Both
 * rollers must be fed and restarted together so their histories stay the same length and in step.
 */
package iit.core.audio.input.zeroc;

import java.util.TreeSet;

/** synchronize two signal Rollers */
public class RollerBalancer {
    private Roller main;


    private Roller loop;
    /**
     * set up comparison of two histories of history_length points, one collected every rate samples.
     */
    public RollerBalancer(int window, int rate, int history_length) {
        main = new Roller(window, rate, history_length);
        loop = new Roller(window, rate, history_length);
    }


    /** add a pair of samples to the history window */
    public void digest(int primary, int loopback) {
        main.digest(primary);
        loop.digest(loopback);
    }

    /** clear the history */
    public void restart(int length) {
        main.restart(length);
        loop.restart(length);
    }

    public Alignment bestAlignment(double threshold) {
        if (!main.ready()) return null;
        TreeSet<Alignment> deltas = new TreeSet<Alignment>();
        // Offsets from 0 to a quarter of the history length minus one are tried: for a length of
        // 40 that is indices 0..9, each comparing 10 + index points.
        int max = main.getLength() / 4;
        int skip = max;
        int start_step = 1;       
        for (int index = 0; index < skip; index++) {
            deltas.add(new Alignment(main, loop, index, start_step, false));
            // Index 0 reversed would compare the same points as forward, so it is added once.
            if (index!=0)
                deltas.add(new Alignment(main, loop, index, start_step, true));
        }
        if (deltas.first().badness > threshold) return null;
        // Re-scores all candidates at each smaller step down to 1; with start_step at 1 there is
        // no smaller step, and the first-pass set is returned.
        for (int step = start_step - 1; step > 0; step--) {
            TreeSet<Alignment> next = new TreeSet<Alignment>();
            for (Alignment alignment : deltas) {
                next.add(alignment.alignment(main, loop, step));
            }
            System.err.println("step "+step+" first="+next.first()+" last="+next.last());
            deltas = next;
        }
        // Logs the five best candidates: rank is printed, then incremented, and the loop stops
        // once it reaches 6.
        int rank = 1;
        for (Alignment alignment : deltas) {
            System.err.println(rank++ +" = "+alignment);
            if (rank >= 6) break;
        }
        return deltas.first();
    }
        
    /** represent an amount of time shift between comparing two signals */
    public static class Alignment implements Comparable<Alignment> {
        public int step;
        public boolean reverse;
        public int index;
        public double badness; // smaller is better

        /** Deviation Delta of main vs. loop*/
        public Alignment(
                         Roller main,
                         Roller loop,
                         int index,
                         int step,
                         boolean reverse
                         ) {
            this.step = step;
            this.reverse = reverse;
            this.index = index;
            // Reverse swaps the rollers: forward compares main's element index+k with loop's
            // element k, reverse compares loop's element index+k with main's element k, for k from
            // 0 up to a quarter-length plus index, in strides of step.
            badness = this.reverse 
                ?
                loop.alignmentTo(main, index, this.step, loop.getLength()/4 + index)
                :
                main.alignmentTo(loop, index, this.step, main.getLength()/4 + index)
                ;
        }
        
        public Alignment alignment(Roller main,
                                   Roller loop,
                                   int adjusted_step) {
            return new Alignment(main, loop, index, adjusted_step, reverse);
        }

        public int compareTo(Alignment other) {
            // Orders by badness, then lower index, then larger step, then forward before reverse;
            // it returns 0 only when all four match, so the TreeSet keeps candidates that merely
            // share a score.
            return badness != other.badness ? 
                ( badness < other.badness ? -1 :  1)
                :
                (index != other.index?
                 (index<other.index ? -1 : 1)
                 :
                 (step != other.step ? (step > other.step ? -1 : 1)
                  :
                  (reverse != other.reverse ? (reverse ? 1 : -1) : 0)
                  )
                 );
        }

        public boolean equals(Object ob) {
            return ob instanceof Alignment ? equals((Alignment)ob) : false;
        }

        public boolean equals(Alignment other) {
            return badness == other.badness && reverse == other.reverse
                && index == other.index && step == other.step
                ;
        }

        public int getIndex() {
            // Signs the offset by direction: reversed alignments report +index and forward ones
            // -index, so index 3 forward prints as -3.
            return reverse ? index : -index;
        }

        public String toString() {
            return getIndex()+":"+step+":"+badness;
        }
    }

}
