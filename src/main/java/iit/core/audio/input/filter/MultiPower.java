/*
 * Detects speech and noise segments in a stream of integer audio samples and reports their
 * boundaries to an AudioClassifier.Client. addBuffer keeps every DOWN_SAMPLING_FACTOR-th sample
 * and squares it into a ring buffer. It then updates a running power sum for each configured
 * Slice, a delay range within that ring, and a slice counts as valid while its power lies between
 * its low and high bounds. The number of valid slices is summed over a second averaging ring and
 * compared with speech_start and speech_end; each crossing must hold for a set number of
 * downsampled samples before startSpeech or endSpeech fires, while noise events come from the
 * first slice's power alone. The constructor reads its parameters from Properties, MyC controls
 * can retune them while running, and reset clears per-stream state.
 */
package iit.core.audio.input.filter;

import iit.data.debug.BaseControl;
import iit.data.debug.NumberControl;
import iit.interfaces.audio.AudioClassifier;
import iit.utils.Attributes;
import iit.utils.CyclicByteBuffer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class MultiPower
implements MultiPowerInterface {
    /**
     * One detection window: ring delays start to end-1, the running sum of squares over them in
     * power, and valid while that sum lies within low..high inclusive.
     */
    static class Slice {
        public int start;
        public int end;
        public long low;
        public long high;
        public long power;
        public boolean valid = false;
    }
    
    /**
     * Set by main; when true, or when debugging, the constructor opens dump files and addBuffer
     * writes trace samples to them.
     */
    static boolean dump_streams = false;
    /**
     * One control per slice, indexed like windows; the ALL control writes its new per-slice value
     * back through these.
     */
    MyC slice_controls[];
    
    public void debug(String format, Object ... args)
    { if  (debugging)
            System.err.printf(format, args);
    }

    /**
     * Rounded up to a power of two in the constructor, so power-of-two WSIZE and AV_WSIZE stay
     * powers of two after dividing by it when they are not smaller than it.
     */
    int DOWN_SAMPLING_FACTOR = 8;

    double SPEECH_START = 4.5; // number of slices
    /**
     * The constructor and the control divide this by DOWN_SAMPLING_FACTOR, so addBuffer compares
     * it with a count of downsampled samples (1600/8 = 200 by default).
     */
    int SPEECH_START_HOLD = 1600; // number of samples
    /**
     * Stays in input samples because it is subtracted directly from input-sample positions.
     */
    int LEAD_IN = 4800; // number of samples
    
    /**
     * Like SPEECH_START, an average count of valid slices; speech ends once the average falls
     * below it.
     */
    double SPEECH_END = 2.0;
    int SPEECH_END_HOLD = 3200;
    int LEAD_OUT = 1600; // number of samples
    
    /**
     * Multiplied by the first slice's width and squared into noise_start; with the default 64-wide
     * first slice, (100*64)^2 = 40960000, and NOISE_END gives (24*64)^2 = 2359296.
     */
    double NOISE_START = 100;
    int NOISE_START_HOLD = 400;
    double NOISE_END = 24;
    int NOISE_END_HOLD = 20;
    /**
     * Minimum input samples between a noise start and its end; not divided by the factor because
     * it is compared with positions.
     */
    int NOISE_HOLD = 16000;
    
    /**
     * Before construction a span in input samples; afterwards the ring length in downsampled
     * samples, e.g. 4096/8 = 512.
     */
    int WSIZE = 4096;
    int AV_WSIZE = 2048;

    /**
     * Count of downsampled samples taken since construction; its low bits index both rings, and
     * reset leaves it running.
     */
    long putp = 0;
    /**
     * Running sum of the average ring, i.e. the valid-slice counts over the last AV_WSIZE
     * downsampled samples.
     */
    int tot = 0;
    
    // these are initial vaules of a bunch of controls
    String SLICES = "0,.125,37,300:.125,.25,37,300:.25,.375,37,300:.375,.5,37,300:.5,.75,37,300:.75,1.0,37,300";

    /**
     * Input position of a pending or current speech start, fixed when tot first crosses
     * speech_start; -1 otherwise.
     */
    long startp = -1;
    long endp = -1;

    boolean started_speech = false;
    boolean started_noise = false;

    /**
     * Lengths of the current runs above speech_start and below speech_end, zeroed when the
     * condition breaks or an event fires.
     */
    int overthresh = 0;
    int underthresh = 0;

    boolean debugging = (System.getenv("DEBUG")!=null);
    /**
     * When 0 or more, addBuffer counts it down per step and turns debugging off once it goes
     * negative; -1 leaves debugging on.
     */
    int debug_count = -1;
    
    int w0sz = 0;
    /**
     * Scratch pair of bytes holding one 16-bit sample for a dump stream.
     */
    byte oarr [] = new byte[2];

    /**
     * Input position where noise began; positive means noise is active, while 0 after reset and -1
     * after endNoise both mean it is not.
     */
    long noiseStarted = 0;

    /**
     * Run counter shared by noise start and noise end detection, zeroed whenever the phase changes
     * or the condition breaks.
     */
    int noise_cnt = 0;

    /**
     * Positions given to startSpeech and endSpeech by the default client, in call order; main uses
     * them to cut the file.
     */
    Vector<Long> points = new Vector<Long>();

    AudioClassifier.Client theClient = new AudioClassifier.Client () {
            public void startSpeech(long t) {
                // The second number is putp*DOWN_SAMPLING_FACTOR minus t, how far in input samples
                // the reported start lies behind the detector's step count.
                System.err.println("StartSpeech:"+t+":"+(putp*DOWN_SAMPLING_FACTOR-t));
                points.addElement(t);
            }

            public void endSpeech(long t) {
                // t - startp is the speech length; startp still holds the start here because
                // addBuffer calls endSpeech before resetting it.
                System.err.println("EndSpeech:"+t+":"+(t-startp)+":"+(putp*DOWN_SAMPLING_FACTOR - t));
                points.addElement(t);
            }

            public void endNoise(long t) {
                System.err.println("EndNoise: "+t );
            }
            public void startNoise(long t) {
                System.err.println("StartNoise: "+t);
            }
        };

    /**
     * WSIZE - 1, usable as an index mask because WSIZE is a power of two; negative differences
     * such as p - end wrap into range under it.
     */
    int mask;
    int avmask;
    /**
     * Ring of squared downsampled samples, written at putp & mask.
     */
    long buffer[];
    /**
     * Ring of per-step valid-slice counts whose sum is kept in tot.
     */
    int average[];

    int speech_start;
    int speech_end;

    Slice windows[];

    /**
     * Squared thresholds compared with windows[0].power for noise start and end.
     */
    long noise_start;
    long noise_end;

    /**
     * One dump stream per slice, then five more at windows.length+0..4 for valid count, average,
     * speech-threshold flag, speech state and noise state.
     */
    BufferedOutputStream streams[];

    public MultiPower (Properties props) {
        addDescriptions();
        DOWN_SAMPLING_FACTOR = getInt(props, "MultiPower.DOWN_SAMPLING_FACTOR", DOWN_SAMPLING_FACTOR );
        // round up to power of 2
        int proposed_dsf = 1;
        // Power-of-two rounding lets the sizes divide exactly; a configured 6 becomes 8.
        while ( proposed_dsf < DOWN_SAMPLING_FACTOR)
            proposed_dsf <<= 1;
        DOWN_SAMPLING_FACTOR = proposed_dsf;

        WSIZE = getInt(props, "MultiPower.WSIZE", WSIZE);
        // round up to power of 2
        int proposed_wsize = 1;
        while ( proposed_wsize < WSIZE )
            proposed_wsize <<= 1;
        WSIZE = proposed_wsize;
        // divide by DOWN_SAMPLING FACTOR
        WSIZE /= DOWN_SAMPLING_FACTOR;
        this.mask = WSIZE - 1;
        
        SPEECH_START = getDouble(props, "MultiPower.SPEECH_START", SPEECH_START);
        SPEECH_START_HOLD = getInt(props, "MultiPower.SPEECH_START_HOLD", SPEECH_START_HOLD);
        // reduce to account for dsf
        SPEECH_START_HOLD = SPEECH_START_HOLD /DOWN_SAMPLING_FACTOR;

        LEAD_IN = getInt(props, "MultiPower.LEAD_IN", LEAD_IN);

        SPEECH_END = getDouble(props, "MultiPower.SPEECH_END", SPEECH_END);
        SPEECH_END_HOLD = getInt(props, "MultiPower.SPEECH_END_HOLD", SPEECH_END_HOLD);
        // reduce to account for dsf
        SPEECH_END_HOLD = SPEECH_END_HOLD /DOWN_SAMPLING_FACTOR;
        LEAD_OUT = getInt(props, "MultiPower.LEAD_OUT", LEAD_OUT);

        AV_WSIZE = getInt(props, "MultiPower.AV_WSIZE", AV_WSIZE);
        // round up to power of two
        int proposed_avwsize = 1;
        while (proposed_avwsize < AV_WSIZE)
            proposed_avwsize <<= 1;
        AV_WSIZE = proposed_avwsize;
        AV_WSIZE /= DOWN_SAMPLING_FACTOR;
        avmask = AV_WSIZE - 1;

        this.buffer = new long[WSIZE];
        this.average = new int[AV_WSIZE];

        // Thresholds on tot are the configured average times AV_WSIZE: with defaults 4.5 * 256 =
        // 1152 out of a maximum 6 * 256 = 1536 for six slices.
        this.speech_start = (int) (SPEECH_START*( AV_WSIZE ));
        this.speech_end = (int) (SPEECH_END*( AV_WSIZE ));


        // A null default separates an absent property from the built-in SLICES string, so the raw
        // setting can be logged.
        String tmpSlices = Attributes.getStringConfig(null, props, "MultiPower.SLICES", null);
        System.err.println("SLICES="+tmpSlices);
        if (tmpSlices == null) tmpSlices = SLICES;

        // Each ':'-separated piece must hold start,end,min,max; start and end are fractions of the
        // window between 0 and 1.01, and min and max only need to parse.
        String slice_pieces[] = tmpSlices.split(":");

        boolean ok = true;
        if (slice_pieces == null || slice_pieces.length==0) 
            ok = false;
        // A piece with fewer than four fields throws an index exception, which the catch also
        // turns into a fallback to the defaults.
        try {
            for ( String s : slice_pieces ) {
                    String [] q = s.split(",");
                    // NUMERIC?
                    double st = Double.parseDouble(q[0]);
                    if (st < 0 || st > 1.01) throw new Error("NOT VALID");

                    double en = Double.parseDouble(q[1]);
                    if (en < 0 || en > 1.01) throw new Error("NOT VALID");

                    Double.parseDouble(q[2]);

                    Double.parseDouble(q[3]);
            }
        } catch (Throwable t) {
            ok = false;
        }

        if (!ok) {
            System.err.println("INVALID MultiPower.SLICES:"+tmpSlices);
            tmpSlices = SLICES;
        }

        String [] slices = tmpSlices.split(":");
        System.err.println("SLICES="+tmpSlices);

        this.windows = new Slice[slices.length];
        try {

            for ( int i = 0 ; i < slices.length ; i ++ ) {
                this.windows[i] = new Slice();

                String [] q = slices[i].split(",");
                // Fractions become ring offsets: with WSIZE 512, .125 gives 64 and 1.0 gives 512,
                // which masks to the current slot and so reads the value from a full ring ago.
                this.windows[i].start = (int) (Double.parseDouble(q[0])*WSIZE);
                this.windows[i].end = (int) (Double.parseDouble(q[1])*WSIZE);

                // Bounds are the multiplier times the slice width, squared, to compare directly
                // with a sum of squares; for 0,.125,37,300, low = (37*64)^2 = 5607424 and high =
                // (300*64)^2 = 368640000.
                double min = Double.parseDouble(q[2]) * Math.abs(this.windows[i].start - this.windows[i].end);
                this.windows[i].low = (long) (min*min);

                double max = Double.parseDouble(q[3]) * Math.abs(this.windows[i].start - this.windows[i].end);
                this.windows[i].high = (long) (max*max);
                System.err.println("SLICE:"+i+"="+windows[i].start+":"+windows[i].end+":"+windows[i].low+":"+windows[i].high);
            }
        } catch (Throwable t) {
            System.err.println("MultiPower invalid slices");
            t.printStackTrace();
            System.exit(1);
        }


        NOISE_START = getDouble(props, "MultiPower.NOISE_START", NOISE_START);  // expect less than slice
        NOISE_START_HOLD = getInt(props, "MultiPower.NOISE_START_HOLD", NOISE_START_HOLD);
        NOISE_END = getDouble(props, "MultiPower.NOISE_END", NOISE_END);  // expect less than slice
        NOISE_END_HOLD = getInt(props, "MultiPower.NOISE_END_HOLD", NOISE_END_HOLD);
        NOISE_HOLD = getInt(props, "MultiPower.NOISE_HOLD", NOISE_HOLD);

        NOISE_END_HOLD = NOISE_END_HOLD /DOWN_SAMPLING_FACTOR;
        NOISE_START_HOLD = NOISE_START_HOLD / DOWN_SAMPLING_FACTOR;

        // Width of the first slice, the basis of both noise thresholds.
        w0sz = Math.abs(this.windows[0].end - this.windows[0].start);

        {
            double xx = (NOISE_START * w0sz);
            noise_start = (long)(xx*xx);
        }

        {
            double xx = (NOISE_END * w0sz);
            noise_end = (long)(xx*xx);
        }

        if (dump_streams || debugging) {
            try {
                new File("/tmp/MP").mkdirs();
                streams = new BufferedOutputStream[windows.length+5];
                int i = 0;
                for ( i = 0 ; i < windows.length ; i ++ ) {
                    streams[i] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_"+i+".raw"));
                }
                // i equals windows.length here, so the five extra streams follow the per-slice
                // ones.
                streams[i+0] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_WINDOWS.raw"));
                streams[i+1] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_AV.raw"));
                streams[i+2] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_S.raw"));
                streams[i+3] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_SPEECH.raw"));
                streams[i+4] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_NOISE.raw"));
            } catch ( Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        }

        for ( int i = 0 ; i < windows.length ; i ++ )
            System.err.printf("%d [%d - %d],%d, %d\n", i, windows[i].start, windows[i].end,
                              windows[i].low, windows[i].high);


        System.err.printf("DOWN_SAMPLING_FACTOR=%d\n",DOWN_SAMPLING_FACTOR);
        System.err.printf("WSIZE=%d\n",WSIZE);
        System.err.printf("SPEECH_START=%f\n",SPEECH_START);
        System.err.printf("SPEECH_START_HOLD=%d\n",SPEECH_START_HOLD);
        System.err.printf("LEAD_IN=%d\n",LEAD_IN);
        System.err.printf("SPEECH_END=%f\n",SPEECH_END);
        System.err.printf("SPEECH_END_HOLD=%d\n",SPEECH_END_HOLD);
        System.err.printf("NOISE_START=%f\n",NOISE_START);
        System.err.printf("NOISE_END=%f\n",NOISE_END);
        System.err.printf("NOISE_START_HOLD=%d\n",NOISE_START_HOLD);
        System.err.printf("NOISE_END_HOLD=%d\n",NOISE_END_HOLD);
        System.err.printf("NOISE_HOLD=%d\n",NOISE_HOLD);
        System.err.printf("LEAD_OUT=%d\n",LEAD_OUT);
        System.err.printf("AV_WSIZE=%d\n",AV_WSIZE);
        System.err.printf("SLICES=%s\n",SLICES);

        // Runs last because it reads the finished slices and the converted hold times.
        initDebug();
    }

    private int getInt(Properties props, String key, int dv) {
        return Attributes.getIntConfig(null, props, key, dv);
    }

    private double getDouble(Properties props, String key, double dv) {
        return Attributes.getDoubleConfig(null, props, key, dv);
    }

    public MultiPower () {
        this(System.getProperties());
    }

    /**
     * Tuning control whose label carries the MultiPower. prefix; update strips it and applies the
     * value to the matching field, redoing the constructor's derivations.
     */
    class MyC extends NumberControl {
        public MyC(String label, double min, double max, double value, boolean integral) {
            super("MultiPower."+label, "", min, max, value, integral);
        }

        public void update(BaseControl cc) {
            NumberControl c = (NumberControl) cc;
            String ll = c.label.substring("MultiPower.".length());

            // ALL sets one multiplier for every slice's lower bound and echoes each per-slice
            // value, recovered as sqrt(low)/width, to its SL_ control.
            if (ll.startsWith("ALL")) {
                for ( int i = 0 ; i < windows.length ; i ++ ) {
                    Slice sg = windows[i];
                    double gg =  c.value * Math.abs(sg.start - sg.end);
                    sg.low = (long) (gg*gg);
                    double nn =  Math.sqrt(sg.low)/ (double) Math.abs(sg.end - sg.start);
                    slice_controls[i].value = nn;
                    slice_controls[i].send();
                }
            } else if (ll.startsWith("SL_")) {
                // SL_n changes only the lower bound of slice n; a bad index or number is printed
                // and ignored.
                int i = -1;
                try {
                    i = Integer.parseInt(ll.substring(3));
                    double gg = c.value;
                    Slice sg = windows[i];
                    gg = gg * Math.abs(sg.start - sg.end);
                    sg.low = (long)(gg*gg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (ll.equals("SPEECH_START")) {
                SPEECH_START = c.value;
                speech_start = (int) (SPEECH_START*( AV_WSIZE ));
            } else if (ll.equals("SPEECH_END")) {
                SPEECH_END = c.value;
                speech_end = (int) (SPEECH_END*( AV_WSIZE ));
            } else if (ll.equals("SPEECH_START_HOLD")) {
                // Controls show holds in input samples, so the value is divided again to keep
                // addBuffer's downsampled units.
                SPEECH_START_HOLD = (int) c.value;
                SPEECH_START_HOLD = SPEECH_START_HOLD / DOWN_SAMPLING_FACTOR; 
            } else if (ll.equals("SPEECH_END_HOLD")) {
                SPEECH_END_HOLD = (int) c.value;
                SPEECH_END_HOLD = SPEECH_END_HOLD / DOWN_SAMPLING_FACTOR; 
            } else if (ll.equals("LEAD_IN")) {
                LEAD_IN = (int)c.value;
            } else if (ll.equals("LEAD_OUT")) {
                LEAD_OUT = (int)c.value;
            } else if (ll.equals("NOISE_START")) {
                NOISE_START = c.value;
                double xx = (NOISE_START * w0sz);
                noise_start = (long)(xx*xx);
            } else if (ll.equals("NOISE_START_HOLD")) {
                NOISE_START_HOLD = (int) c.value;
                NOISE_START_HOLD = NOISE_START_HOLD / DOWN_SAMPLING_FACTOR;
            } else if (ll.equals("NOISE_END")) {
                NOISE_END = c.value;
                double xx = (NOISE_END * w0sz);
                noise_end = (long)(xx*xx);
            } else if (ll.equals("NOISE_END_HOLD")) {
                NOISE_END_HOLD = (int) c.value;
                NOISE_END_HOLD = NOISE_END_HOLD / DOWN_SAMPLING_FACTOR;
            } else if (ll.equals("NOISE_HOLD")) {
                NOISE_HOLD = (int) c.value;
            } else {
                System.err.println("UNEXPECTED CONTROL: "+ll);
            }
        }
    }

    /**
     * Publishes one control per tunable value; holds are multiplied back to input samples, and
     * each slice bound is shown as sqrt(low)/width, which recovers about the configured min
     * multiplier, e.g. 37.
     */
    void initDebug () {
        // windows 0..windows.length
        new MyC("SPEECH_START",0,windows.length, SPEECH_START, false).send();
        
        new MyC("SPEECH_END",0,windows.length, SPEECH_END, false).send();

        new MyC("SPEECH_START_HOLD",0,32000, SPEECH_START_HOLD*DOWN_SAMPLING_FACTOR, true).send();
        
        new MyC("SPEECH_END_HOLD",0,32000, SPEECH_END_HOLD*DOWN_SAMPLING_FACTOR, true).send();

        new MyC("LEAD_IN",0,32000, LEAD_IN, true).send();
        
        new MyC("LEAD_OUT",0,32000, LEAD_OUT, true).send();

        Slice sg = windows[0];
        double gg =  Math.sqrt(sg.low)/ (double) Math.abs(sg.end - sg.start);
        new MyC("ALL",0,100, gg, false).send();
        
        slice_controls = new MyC[windows.length];

        for ( int i  = 0 ; i < windows.length ; i ++ ) {
            Slice s = windows[i];
            double g =  Math.sqrt(s.low)/ (double) Math.abs(s.end - s.start);
            slice_controls[i] = new MyC("SL_"+i,0,100, g ,false);
            slice_controls[i].send();
        }
    }
    

    /**
     * Returns the oldest delay covered by any currently valid slice in input samples, or 0 when
     * none is valid; a valid last slice ending at 512 gives 512 * 8 = 4096, so a reported start
     * reaches back to the earliest audio that contributed.
     */
    int firstStart () {
        int start = 0;

        for ( Slice s : windows) {
            if (s.valid) {
                if (s.end > start) 
                    start = s.end;
            }
        }
        // need to reverse DOWN
        start *= DOWN_SAMPLING_FACTOR;
        return start;
    }

    /**
     * Zeroes rings, slice sums and counters together, which keeps each slice's power equal to the
     * sum of its ring entries; putp, points and thresholds are left as they are.
     */
    public void reset()
    {
        for ( Slice s : windows) {
            s.power = 0;
            s.valid = false;
        }

        for ( int i = 0 ; i < buffer.length ; i ++ )
            buffer[i] = 0;

        for ( int i = 0 ; i < average.length ; i ++ )
            average[i] = 0;
        tot = 0;

        noiseStarted = 0;
        noise_cnt = 0;

        endp = -1;
        startp = -1;

        started_speech = false;
        started_noise = false;

        overthresh = 0;
        underthresh = 0;
    }

    /**
     * Processes sz samples whose first sits at input position bso; only indices 0,
     * DOWN_SAMPLING_FACTOR, 2*DOWN_SAMPLING_FACTOR and so on are read, and every event position is
     * bso plus such an index.
     */
    public void addBuffer(long bso, int inp[],int sz) {
        for ( int s = 0; s < sz ; s += DOWN_SAMPLING_FACTOR ) {
            int ival = inp[s];
            int p = (int) ( putp & this.mask);
            // The cast applies before multiplying, so the square of an int sample is computed in
            // long and cannot overflow.
            long val = (long) ival*ival;

            int cnt = 0;
            for ( Slice ws : this.windows ) {
                // Sliding sum: remove the value leaving at delay end and add the one entering at
                // delay start, or the new value itself when start is 0.
                ws.power -= buffer[(p - ws.end)&this.mask];
                if (ws.start == 0)
                    ws.power += val;
                else
                    ws.power += buffer[(p - ws.start)&this.mask];

                ws.valid = (ws.power >= ws.low && ws.power <= ws.high);
                if (ws.valid)
                    cnt ++;
            }
            // Stored only after the slice loop, because a slice with end equal to WSIZE reads slot
            // p and must still see the oldest value there.
            buffer[p] = val;

            int ap = (int) ( putp & this.avmask);
            // Same sliding-sum update for tot over the average ring.
            tot -= average[ap];
            tot += cnt;

            average[ap] = cnt;
            putp ++;

            // Noise uses the first slice's raw power, not the valid-slice average.
            long all_power = windows[0].power;

            if (noiseStarted > 0) {
                if (all_power < noise_end) {
                    noise_cnt ++;
                    // Noise ends only after NOISE_END_HOLD quiet steps, outside speech, and more
                    // than NOISE_HOLD input samples after it began.
                    if (noise_cnt >= NOISE_END_HOLD
                        && !started_speech 
                        && ( bso+ s  - noiseStarted > NOISE_HOLD )
                        ) {
                        noiseStarted = -1;
                        theClient.endNoise(bso+s);
                        noise_cnt = 0;
                    }
                } else {
                    noise_cnt = 0;
                }
            } else {
                if (all_power > noise_start) {
                    // Post-increment: the start fires on the (NOISE_START_HOLD+1)th consecutive
                    // loud step, the 51st with the default 400/8 = 50.
                    if (noise_cnt++ == NOISE_START_HOLD) {
                        noiseStarted = bso + s;
                        theClient.startNoise(bso+s);
                        noise_cnt =0;
                    }
                } else { 
                    noise_cnt = 0;
                }
            }

            if (started_speech) {
                if (tot < speech_end) { 
                    underthresh ++;
                    // Equality fires once per run since the counters are zeroed right after; the
                    // end is reported LEAD_OUT input samples past the current position.
                    if (underthresh == SPEECH_END_HOLD) {
                        this.underthresh = this.overthresh = 0;
                        theClient.endSpeech(bso + s + LEAD_OUT);
                        started_speech = false;
                        endp = startp = -1;
                    }
                } else {
                    underthresh = 0;
                }
            } else {
                if (tot > speech_start) { 
                    // Only the first step of an above-threshold run fixes startp, so the reported
                    // start does not drift while the hold is counted.
                    if (overthresh == 0) {
                        // A speech candidate with no active noise reports a noise start first.
                        if (noiseStarted <= 0) {
                            noiseStarted = bso+s;
                            theClient.startNoise(bso+s);
                            noise_cnt = 0;
                        }
                        // With defaults at position 48000 and a valid slice ending at 512, startp
                        // = 48000 - 4096 - 4800 = 39104; near the stream start this can be
                        // negative.
                        startp = bso + s - firstStart() - LEAD_IN;
                    }
                    overthresh ++;
                    if (overthresh == SPEECH_START_HOLD && !started_speech) {
                        started_speech = true;
                        this.overthresh = this.underthresh = 0;
                        theClient.startSpeech(startp);
                    }
                } else {
                    overthresh = 0;
                }
            }

            if (debugging || dump_streams) {
                if (debugging && debug_count >= 0) {
                    if (--debug_count < 0)
                        debugging = false;
                }

                debug("%d ",putp*DOWN_SAMPLING_FACTOR);
                try {
                    for (int i = 0  ; i <  windows.length ; i ++ ) {
                        Slice ss = windows[i];

                        // Same normalized scale as the slice multipliers, times 100 to fit a
                        // 16-bit sample.
                        double d = Math.sqrt(ss.power) / (ss.end - ss.start);
                        debug("%.2f ", d);
                        CyclicByteBuffer.sampleToBytes(oarr,0,(int)(d*100));
                        streams[i].write(oarr,0,2);
                    }

                    // Share of valid slices scaled to 0..32000.
                    int v = cnt * 32000/ windows.length;
                    CyclicByteBuffer.sampleToBytes(oarr,0,v);
                    // These traces are written DOWN_SAMPLING_FACTOR times per step so they line up
                    // with the input rate, unlike the per-slice traces.
                    for ( int _i = 0 ; _i < DOWN_SAMPLING_FACTOR ; _i ++ )
                        streams[windows.length].write(oarr,0,2);

                    // tot divided by the ring length is the same average SPEECH_START is given in,
                    // scaled by 1000 for the trace.
                    double dtot =  ((double) tot) / average.length;
                    CyclicByteBuffer.sampleToBytes(oarr,0,(int)(dtot*1000));
                    for ( int _i = 0 ; _i < DOWN_SAMPLING_FACTOR ; _i ++ )
                        streams[windows.length+1].write(oarr,0,2);

                    int vv = 0;
                    if (tot > speech_start)
                        vv = 16000;
                    CyclicByteBuffer.sampleToBytes(oarr,0,vv);
                    for ( int _i = 0 ; _i < DOWN_SAMPLING_FACTOR ; _i ++ )
                        streams[windows.length+2].write(oarr,0,2);

                    short sss = 0;
                    if (started_speech)
                        sss = 16000;
                    CyclicByteBuffer.sampleToBytes(oarr,0,sss);
                    for ( int _i = 0 ; _i < DOWN_SAMPLING_FACTOR ; _i ++ )
                        streams[windows.length+3].write(oarr,0,2);

                    short stn = 0;
                    if (noiseStarted > 0)
                        stn = 16000;
                    CyclicByteBuffer.sampleToBytes(oarr,0,stn);
                    for ( int _i = 0 ; _i < DOWN_SAMPLING_FACTOR ; _i ++ )
                        streams[windows.length+4].write(oarr,0,2);

                    debug(" %d %.2f %s %s\n",cnt,dtot, started_speech, (noiseStarted>0) );
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the default logging client, so later events go only to clnt and points stops
     * growing.
     */
    public void setClient (AudioClassifier.Client clnt) {
        this.theClient = clnt;
    }

    static void usage () {
        System.err.println("MultiPower <FILE> [skipto]");
        System.exit(1);
    }

    /**
     * Reads a raw file of 16-bit samples in 1600-byte chunks, feeds them to addBuffer with the
     * running sample count as position, then writes /tmp/MP/filtered.raw keeping only the ranges
     * between speech start and end points.
     */
    public static void main(String args[]) throws Exception {
        if (args.length < 1 || args.length > 2) usage();
        InputStream is = new FileInputStream(args[0]);
        dump_streams = true;

        MultiPower mp = new MultiPower(System.getProperties());

        byte b[] = new byte[1600];
        byte b2[] = new byte[1600];
        int in[] = new int[b.length];

        int p = 0;

        long skipTo = -1;

        if (args.length == 2)
            skipTo = Integer.parseInt(args[1]);
        System.err.println("Skipping to "+skipTo);
        while (true) {
            int rsz = is.read(b,0,b.length);

            if (rsz <= 0) break;

            int mpp = 0;
            for ( int i = 0 ; i < rsz ; i += 2) {
                int v = CyclicByteBuffer.bytesToSample(b,i);
                in[mpp++] = v;
            }

            mp.addBuffer(p, in, mpp);
            // Debugging is turned on after the chunk that crosses skipTo, so its output starts
            // with the next chunk.
            if (skipTo > 0 && p < skipTo && (p + mpp) >= skipTo) {
                mp.debugging = true;
            }
            p += mpp;
        }

        is.close();
        for (BufferedOutputStream s : mp.streams)
            s.flush();

        is = new FileInputStream(args[0]);
        FileOutputStream fos = new FileOutputStream("/tmp/MP/filtered.raw");

        long rp = 0;
        // True means audio is dropped; it starts true because the first point is a start, and
        // flips at each point.
        boolean speech = true;
        for ( Long l : mp.points ) {
            // Points are sample positions; two bytes per sample gives the file offset.
            l = (l*2);
            while ( rp < l) {
                long toread = l - rp;
                if (toread > 1600)
                    toread = 1600;
                long rd = is.read(b,0,(int)toread);
                if (rd < 0 ) break;
                rp += rd;
                // b2 is never filled, so it holds zeros and dropped parts are written as silence,
                // keeping positions aligned with the input.
                if (speech)
                    fos.write(b2,0,(int)rd);
                else
                    fos.write(b,0,(int)rd);
            }
            speech = !speech;
        }

        // The tail after the last point is copied under whatever state that point left.
        while (true) {
            int rsz = is.read(b,0,b.length);

            if (rsz <= 0) break;

            if (speech)
                fos.write(b2,0,rsz);
            else
                fos.write(b,0,rsz);
        }

        fos.flush();

    }

    /**
     * Registers help text for each MultiPower.* property; the constructor calls it first.
     */
    public static void addDescriptions() {
        Attributes.addDescription("MultiPower.DOWN_SAMPLING_FACTOR", "Down sampling rate. Ie. Look at on one in this many samples");
        Attributes.addDescription("MultiPower.WSIZE", "The overall window size for multipower computations");
        Attributes.addDescription("MultiPower.SPEECH_START", "The number of trigged window at which we consider speech to start");
        Attributes.addDescription("MultiPower.SPEECH_START_HOLD", "The number of samples that we need speech to hold before sending event");
        Attributes.addDescription("MultiPower.LEAD_IN", "The number of samples to include before we triggered speech start");
        Attributes.addDescription("MultiPower.SPEECH_END", "The number of trigged window below which we consider speech to end");
        Attributes.addDescription("MultiPower.SPEECH_END_HOLD", "The number of samples that we need speech end to hold before sending event");
        Attributes.addDescription("MultiPower.LEAD_OUT", "The number of samples to include after we triggered speech stop");
        Attributes.addDescription("MultiPower.AV_WSIZE", "The size of averaging window");
        Attributes.addDescription("MultiPower.SLICES", "The description of the MultiPower windows");
        Attributes.addDescription("MultiPower.NOISE_START", "The power level at which we consider noise to have started");
        Attributes.addDescription("MultiPower.NOISE_START_HOLD", "The number of samples that we need noise to hold before sending event");
        Attributes.addDescription("MultiPower.NOISE_END", "The power level at which we consider noise to have started");
        Attributes.addDescription("MultiPower.NOISE_END_HOLD", "The number of samples that we need silence to hold before sending event");
        Attributes.addDescription("MultiPower.NOISE_HOLD", "The minum duration of noise");
    }
}
