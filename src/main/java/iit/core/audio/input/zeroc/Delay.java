package iit.core.audio.input.zeroc;

/** specifies a a sequence of ints where each
 *  one is equal to some earlier overwritten value.
 */
public class Delay {

    /** stores the history */
    private int[] buffer;

    /** position of the next write in buffer */
    private int putp;

    /** has the buffer been written over fully */
    private boolean filled = false;

    /** create a delay from an existing buffer */
    public Delay(int[] buffer) {
        this.buffer = buffer;
        // A zero-length buffer counts as filled from the start, and get passes each value straight
        // through.
        if (this.buffer.length == 0)
            filled = true;
    }

    /** create a fresh delay object */
    public Delay(int size) {
        this(new int[size]);
    }

    private double energysq;

    private int sum;

    /** shift the datapoint and return what used to be trailing */
    public int get(int data) {
        int replaced;
        if (buffer.length == 0) {
            replaced = data; // don't change anything
        } else {
            
            if (filled) {
                replaced = buffer[putp];
            } else  {
                // Before the first wrap, the slot being written counts as 0, so energysq and sum
                // only cover the values written so far.
                replaced = 0;
            }
            
            buffer[putp++] = data;
            // The sum of squares and the sum are kept up to date by adding the new value and
            // removing the one it replaced.
            energysq += data*data - replaced*replaced;

            sum += data - replaced;
        
            if (putp>=buffer.length) {
                putp = 0;
                filled = true;
            }
        }
        return replaced;
    }

    /** determine if one full wrap around done */
    public boolean isFilled() {
        return filled;
    }

    /** sqrt(sum(buffer[index]^2)) */
    public double getEnergy() {
        return Math.sqrt(energysq);
    }

    /** sum(buffer[index]) */
    public int getSum() {
        return sum;
    }

    /** number of elements stored in buffer */
    public int fill() {
        return filled ? buffer.length : putp;
    }

    /** index of oldest element */
    public int getPtr() {
        return putp;
    }

    /** fetch the value of a buffer element */
    public int getElement(int ptr) {
        return buffer[ptr];
    }

    /**
     * fetch an element by time number of samples ago.
     * getPast(0) returns the most recently stored element
     */
    public int getPast(int time_ago) {
        // time_ago must be less than the buffer length. With putp 0 and time_ago 0, the index -1
        // wraps to the last slot.
        int index = putp - time_ago - 1;
        if (index < 0) index += buffer.length;
            
        return buffer[index];
    }
        
    /** return the value of the oldest element in buffer or zero if empty */
    public int get() {
        // Before the first wrap the oldest value sits at index 0. It is 0 if nothing has been
        // written yet.
        return filled ? buffer[putp] : buffer[0]; 
    }

    /** erase the data */
    public void restart() {
        for (int eat = 0; eat < buffer.length; eat++) {
            buffer[eat] = 0;
        }
        putp = 0;
        filled = false;
        energysq = 0;
        sum = 0;
    }

    public boolean again() {
        // True only right after a wrap, until the next write.
        return filled && putp == 0;
    }

    /** buffer length */
    public int size() {
        return buffer != null ? buffer.length : 0;
    }
        
}
