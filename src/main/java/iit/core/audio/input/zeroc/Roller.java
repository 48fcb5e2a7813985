package iit.core.audio.input.zeroc;

import java.awt.geom.Point2D;
import java.util.Formatter;

/** special history tracking delay */
public class Roller extends Slider {
    /** count up to rate */
    private int count = 0;

    /** point to earliest stored element */
    private int tail = 0;

    /** indicate the history has been filled */
    private boolean filled = false;
    
    /** accumulation of recent points */
    public Measure sum = new Measure();

    /** number of readings between point collections */
    private int rate;

    /** values */
    private Point2D[] history;

    /**
     * set up a history of history_length points, one collected every rate samples.
     */
    public Roller(int window, int rate, int history_length) {
        super(window, 10000);
        this.rate = rate;
        history = new Point2D[history_length];
    }

    /** clear of contents. */    
    public void restart(int length) {
        super.restart();
        count = 0;
        tail = 0;
        filled = false;
        sum = new Measure();
        // The array is only reallocated when the length changes. Old points may stay, but tail and
        // filled are reset, so they are overwritten before they are used.
        if (length != history.length) {
            history = new Point2D[length];
        } 
    }

    /** eat
     * @param value sample
     */
    public void digest(int value) {
        super.digest(value);
        // Until the slider's window is full, point collection stays reset.
        if (super.isFilled()) {

            if (++count < rate) return;
            count = 0;

            // Once full, sum holds exactly history.length points. The oldest is removed before its
            // slot is overwritten.
            if (filled) {
                // get rid of trailing point in accumulation
                sum.subtract(history[tail]);
            }
            Ruler counts = getCounts();
            // Each coordinate adds ZV to a derivative crossing count.
            Point2D point = new Point2D.Double(
                                               (double)counts.getZdV()+(double)counts.getZV(),
                                               (double)counts.getZddV()+(double)counts.getZV()
                                               );
            // add new point to history and accumulation of points.
            history[tail++] = point;
            sum.add(point);

            // adjust record keeping for number of points collected
            if (tail >= history.length) {
                filled = true;
                tail = 0;
            }
        } else {
            count = 0;
            tail = 0;
            filled = false;
        }
    }

    /** has a point just been collected into a full history */
    public boolean ready() {
        // True only on the sample at which a point was just collected into a full history.
        return filled && count == 0; 
    }

    /** indicate if the history buffer is full */
    public boolean isFilled() {
        return filled;
    }

    /** find a statistical delta for alignment of another roller, relative to this one. */
    public double alignmentTo(Roller other, int skip, int step, int end) {
        double diff = 0.;
        int n = 0;
        for (int eat = 0; eat<end; eat+=step) {
            // This is the mean squared distance between this history shifted by skip and the other
            // history, taken every step slots below end. If end is 0 or less, n is 0 and the
            // result is NaN.
            double d = history[skip + eat].distance(other.history[eat]);
            diff += d*d;
            n++;
        }
        return diff / (double) n;
    }

    public int getLength() {
        return history.length;
    }

        
    /** maintain an ongoing mean via sum */
    public static class Measure extends Point2D.Double {
        int n;
        Measure() {
            super();
        }
        Measure(Measure measure) {
            x = measure.x;
            y = measure.y;
            n = measure.n;
        }
        Measure(Roller roller) {
            this(roller.sum);
        }
            
        void subtract(Point2D datum) {
            x -= datum.getX();
            y -= datum.getY();
            n--;
        }
        void add(Point2D datum) {
            x += datum.getX();
            y += datum.getY();
            n++;
        }
            
        double distanceTo(Measure other) {
            // Compares the two means. The result is squared, and an n of 0 gives a non-finite
            // value.
            double dx = x / (double) n - other.x / (double) other.n;
            double dy = y / (double) n - other.y / (double) other.n;
            return (dx*dx + dy*dy);
        }

        public String toString() {
            Formatter fmt = new Formatter(new StringBuilder());
            fmt.format("(%.3f %.3f)", x, y);
            return fmt.toString();
        }
            
    }

}
