/*
 * Accumulates per-sample statistics of a waveform: the sum of squared samples, sign-change counts
 * for the signal, its first difference and its second difference, the sample count, and the length
 * of the latest full upward-crossing period. Callers read these as raw counts, as rates per sample
 * through asPoint, or as a frequency estimate through getHz. Equality and hashing look only at the
 * three crossing counts. Ordering puts later time first and then compares those counts.
 */
package iit.core.audio.input.zeroc;

import java.awt.geom.Point2D;
import java.util.Formatter;

// used to measure a waveform for comparison to another.
public class Ruler implements Comparable<Ruler>
{
    private double energy;
    private int last_v = 0;
    private long zv = 0;
    private int last_dv = 0;
    private long zdv = 0;
    private int last_ddv = 0;
    private long zddv = 0;
    private int zn = 0;
    /**
     * Samples in the last completed period between upward crossings; zn counts the period in
     * progress.
     */
    private int last_zn = 0;
    private long n = 0;
    /**
     * Total samples ever digested; unlike n, subtract does not reduce it.
     */
    private long time = 0;

    public final static int SAMPLE_RATE = 16000; // sample rate (Hz) assumed when calculating frequency

    public Ruler() { }

    /**
     * Sums distances between same-index rulers; gram must hold at least as many entries as ref.
     */
    public static double difference(Ruler[] ref, Ruler[] gram) {
        double diff = 0.;
        for (int eat = 0; eat < ref.length; eat++) {
            Ruler rA = ref[eat];
            Ruler rB = gram[eat];
            diff += rA.difference(rB);
        }
        return diff;
    }

    public Ruler copy() {
        Ruler other = new Ruler();
        other.energy = energy;
        other.last_v = last_v;
        other.zv = zv;
        other.last_dv = last_dv;
        other.zdv = zdv;
        other.last_ddv = last_ddv;
        other.zddv = zddv;
        other.zn = zn;
        other.last_zn = last_zn;
        other.n = n;
        other.time = time;
        return other;
    }

    public Ruler subtract(Ruler other) {
        // Only energy, the three counts and n are reduced; the last-value trackers, zn, last_zn
        // and time keep this ruler's values.
        energy -= other.energy;
        zv -= other.zv;
        zdv -= other.zdv;
        zddv -= other.zddv;
        n -= other.n;
        return this;
    }

    /* -- results access -- */

    public long getN() {
        return n;
    }
    
    public long getZV() {
        return zv;
    }
    
    public long getZdV() {
        return zdv;
    }
    
    public long getZddV() {
        return zddv;
    }

    public int getLastZN() {
        return last_zn;
    }
    
    public int getZN() {
        return zn;
    }
    
    public double getEnergySq() {
        return energy;
    }

    public void reduceEnergySq(double signal) {
        energy -= signal;
    }

    public Point2D asPoint() {
        double wx = (double) getZdV();
        double wy = (double) getZddV() ;
        double wn = (double) getN();
        // Crossings per sample, each between 0 and 1, since a count rises at most once per sample.
        return new Point2D.Double(wx / wn, wy / wn);
    }

    public double getHz() {
        // Two zero crossings per cycle: 20 crossings over 1600 samples gives 20 x 16000 / 3200 =
        // 100 Hz.
        return (double)getZV() * (double) SAMPLE_RATE / (double)(2 * getN())
            ;
    }
    
    public long getTime() {
        return time;
    }
    
    /* -- building -- */

    /**
     * keep counts of ZV, ZdV, ZddV
     * increment measurement period and total
     */
    public void digest(int v) {
        energy += v * v;

        zn++; // samples / zerocrossing
        n++; // total count
        time++; // always incrementing

        // A crossing needs a strictly nonzero previous sample moving to zero or past it: -3 then 0
        // counts, 0 then 5 does not. The first sample never counts, since last_v starts at 0.
        if ((last_v < 0 && v >= 0)
            ||
            (last_v > 0 && v <= 0)
            )
        {
            zv++;
            // Only upward crossings close a period, so at 16000 Hz a 100 Hz tone leaves last_zn
            // near 160.
            if (last_v < 0) {
                last_zn = zn;
                zn = 0;
            }
        }
        // dv is taken before last_v is overwritten; ddv follows the same pattern with last_dv.
        int dv = v - last_v;
        last_v = v;

        if ((last_dv < 0 && dv >= 0)
            ||
            (last_dv > 0 && dv <= 0)
            )
        {
            zdv++;
        }
        int ddv = dv - last_dv;
        last_dv = dv;

        if ((last_ddv < 0 && ddv >= 0)
            ||
            (last_ddv > 0 && ddv <= 0)
            )
            {
                zddv++;
            }
        last_ddv = ddv;
    }

    /* -- reporting -- */

    public int getLast() {
        return last_v;
    }

    public boolean isVoice() {
        // Counts as voice with at least 20 zero crossings or an energy root of 10000 or more.
        return getZV() >= 20 || Math.sqrt(energy) >= 10000;
    }

    public String toString() {
        Formatter fmt = new Formatter(new StringBuilder());
        fmt.format("%d ", (int)Math.sqrt(energy));
        fmt.format("%d %d %d %d", zv, zdv, zddv, n);
        return fmt.toString();
    }
    
    /* -- compare results --*/

    public int hashCode() {
        // Built only from the three counts, which are all that equals compares, so equal rulers
        // hash alike.
        return (int)(getZV() + (getZdV() << 8) + (getZddV() << 16));
    }

    public boolean equals(Object ob) {
        return ob instanceof Ruler ? equals((Ruler) ob) : false;
    }

    public boolean equals(Ruler o) {
        return distanceTo(o) == 0;
    }

    public int compareTo(Ruler other) {
        // Equal counts give 0 even when the times differ.
        if (equals(other)) return 0;
        // later times sort first; at one time the counts decide, so the order holds both ways round
        if (time != other.time) return time < other.time ? 1 : -1;
        return zv != other.zv ? Long.compare(zv, other.zv)
            : zdv != other.zdv ? Long.compare(zdv, other.zdv) : Long.compare(zddv, other.zddv);
    }

    public double distanceTo(Ruler other) {
        long x = getZV() - other.getZV();
        long y = getZdV() - other.getZdV();
        long z = getZddV() - other.getZddV();
        // Euclidean distance over the three count differences: differences of 3, 4 and 0 give 5.
        return Math.sqrt(x*x + y*y + z*z);
    }

    public double difference(Ruler other) {
        return distanceTo(other);
    }

}
