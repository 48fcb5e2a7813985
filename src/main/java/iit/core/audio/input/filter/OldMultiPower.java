/*
 * Scans a stream of 16-bit samples with several sliding windows of squared samples, counts per
 * sample how many window levels fall inside their own bounds, and marks start and end positions of
 * stretches where that count stays high. addBuffer keeps all detection state across calls, so
 * samples must be fed in order; each call also appends per-window levels, the count and its moving
 * mean to raw files under /tmp/MP. main runs one pass to collect points, then copies the input
 * again, writing zero bytes outside each start-end pair and the original bytes inside it.
 */
package iit.core.audio.input.filter;

import iit.utils.CyclicByteBuffer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class OldMultiPower {
    /**
     * Length of the moving mean over per-sample counts; the mask avgsize-1 in addBuffer needs it
     * to stay a power of two.
     */
    int avgsize = 2048;
    int average[] = new int[avgsize];
    long putp = 0;
    int tot = 0;

    boolean debugging = (System.getenv("DEBUG") != null);
    byte oarr[] = new byte[2];
    long start = -1;
    long endp = -1;
    boolean started = false;
    int overthresh=0;
    int underthresh=0;
    Vector<Long> points=new Vector<Long>();

    int size = 1;
    int npowers;
    int mask;
    /**
     * Each row holds start age, end age, lower and upper level bound for one window, as parsed in
     * main from start:end:low:high.
     */
    int offsets[][];

    long powers[];

    BufferedOutputStream streams[];

    long buffer[];

    public OldMultiPower(int mins, int[][] offsets) throws Exception {
        // Rounds the ring length up to a power of two at or above mins so masking with size-1
        // replaces a modulo; e.g. mins 3000 gives 4096. Each window end must not exceed size.
        while (size < mins)
            size <<= 1;
        npowers = offsets.length;
        mask = size - 1;

        this.offsets = offsets;
        powers = new long[npowers];

        streams = new BufferedOutputStream[npowers+2];
        new File("/tmp/MP").mkdirs();

        for (int i = 0; i < npowers; i++) {
            streams[i] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/OldMultiPower_"+i+".raw"));
        }
        streams[npowers] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/OldMultiPower_N.raw"));
        streams[npowers + 1] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/OldMultiPower_M.raw"));
        buffer = new long[size];
        for (int i=0; i<this.offsets.length; i++)
        	System.err.printf("%d [%d - %d]\n", i, this.offsets[i][0], this.offsets[i][1]);
    }

    public void debug(String msg, Object... args) {
        if (debugging)
            System.err.printf(msg, args);
    }

    public void addBuffer(long offset, int[] inputs, int len) throws Exception {
        for (int c = 0; c < len; c++) {
            int val = inputs[c];
            int p = (int) (putp & mask); // putp%size;
            long val2 = (long) val * val;
            for (int x = 0; x < offsets.length; x++) {
                // Each window keeps the sum of squares aged start to end-1: the square written end
                // samples ago leaves and the one written start samples ago (or the current one
                // when start is 0) enters.
                int op = (p - offsets[x][1]) & mask;
                powers[x] -= buffer[op];
                if (offsets[x][0] == 0)
                    powers[x] += val2;
                else
                    powers[x] += buffer[(p - offsets[x][0]) & mask];
            }
            // Written only after the window loop, because a window whose end equals size reads the
            // leaving square from this same slot.
            buffer[p] = val2;
            putp++;
            debug("%d ", (c + offset));
            int cnt = 0;
            for (int x = 0; x < powers.length; x++) {
                // Root of the window sum divided by window length, not an RMS; e.g. four squares
                // of 100 sum to 40000, giving 200/4 = 50.
                double v = Math.sqrt(powers[x]) / ((offsets[x][1] - offsets[x][0]));
                if (v > offsets[x][2] && v < offsets[x][3])
                    cnt++;
                debug("%.2f ", v);
                CyclicByteBuffer.sampleToBytes(oarr, 0, (int) (v * 100));
                streams[x].write(oarr, 0, 2);
            }
            // Moving sum of counts over the last avgsize samples: the count stored avgsize samples
            // ago is removed before the new one takes its slot.
            tot -= average[(int) (putp&(avgsize-1))];
            tot += cnt;
            average[(int) (putp&(avgsize-1))] = cnt;
            // Share of windows in range scaled to 32000; e.g. 3 of 4 gives 24000.
            int vv = cnt * 32000 / offsets.length;

            CyclicByteBuffer.sampleToBytes(oarr, 0, vv);
            streams[npowers].write(oarr, 0, 2);

            // Mean in-range windows per sample over the last 2048 samples; exceeding 3.8 needs at
            // least four windows.
            double rr = (double) tot / average.length;

            CyclicByteBuffer.sampleToBytes(oarr, 0, (int) (rr * 1000));
            streams[npowers + 1].write(oarr, 0, 2);

            debug("%d  %.2f\n", cnt, rr);
            if (rr>3.8) {
            	// it is high
            	if (overthresh==0) {
            		// this is the start of an event
            		start=putp;
                    // On the first high sample the start moves back to end age plus 1600 before
                    // now for an in-range window; e.g. putp 10000 and end 800 give 7600. A later
                    // window moves it further only if its end is over 1600 larger.
                    for (int x = 0; x < powers.length; x++) {
                        double v = Math.sqrt(powers[x]) / ((offsets[x][1] - offsets[x][0]));
                        if (v > offsets[x][2] && v < offsets[x][3]) {
                        	// go back to the longest possible
                        	// old start; this assumes that only one power wave leads to detection
                        	if (start>putp-offsets[x][1]) {
                        		start=putp-offsets[x][1]-1600;
                        	}
                        }
                    }
            	}
            	// The start is reported only after 1600 consecutive high samples, so short bursts
            	// produce no point.
            	if (!started && overthresh==1600) {
            		started=true;
            		started(start);
            	}
                overthresh++;
            } else {
            	// it is low
            	overthresh=0;
            	// After a start, samples with rr below 2.0 count toward an end; other low samples
            	// restart that count, while high samples leave it unchanged.
            	if (started&&rr<2.0) {
            		if (underthresh==0) {
            			endp=putp;
            		}
            		underthresh++;
            		// 8000 such samples end the event at 4000 past the first of them, then event
            		// state resets for the next start.
            		if (underthresh==4000*2) {
            			underthresh=0;
            			ended(endp+4000);
            			started=false;
            			endp=-1;
            			start=-1;
            		}
            	} else {
            		// quick breaks...
            		// go back down
            		underthresh=0;
            	}
            }
        }
    }

    void started(long p) {
    	System.err.println("START:"+p+":"+(putp-p));
    	points.addElement(p);
    }
    /**
     * Since started and ended alternate, points holds start, end, start, end.
     */
    void ended(long p) {
    	System.err.println("END:"+p+":"+(p-start)+":"+(putp-p));
    	points.addElement(p);
    }

    static void usage() {
            System.err.println("OldMultiPower <FILE> size startoff:endoff:low:high ....");
            System.exit(1);
    }

    public static void main(String args[]) throws Exception {

            if (args.length<3)
                    usage();

            InputStream fis=new FileInputStream(args[0]);

            int mins=Integer.parseInt(args[1]);

            int offsets[][] = new int[args.length-2][];

            for (int i=2; i<args.length; i++) {
                String sub[]=args[i].split(":");
                if (sub==null || sub.length!=4)
                    usage();
                offsets[i-2]=new int[4];
                for (int c=0; c<4; c++)
                    offsets[i-2][c]=Integer.parseInt(sub[c]);
            }

            OldMultiPower m=new OldMultiPower(mins, offsets);

            byte buff[]=new byte[1600];
            int inputs[]=new int[1600];
            byte silence[]=new byte[1600];

            int off=0;

            while (true) {
                    // Input is read as raw 16-bit samples, two bytes each.
                    int rd=fis.read(buff, 0, 1600);
                    if (rd<=0)
                            break;
                    int pos=0;
                    int idx=0;
                    while (pos<rd) {
                            inputs[idx]=CyclicByteBuffer.bytesToSample(buff, pos);
                            pos+=2;
                            idx++;
                    }

                    m.addBuffer(off, inputs, idx);

                    off+=idx;
            }

            fis.close();
            for (BufferedOutputStream s : m.streams)
                s.flush();

            fis = new FileInputStream(args[0]);

            FileOutputStream fos = new FileOutputStream("/tmp/MP/OldMulti_filtered.raw");

            long pp=0;
            boolean b_silent=true;
            for (Long p : m.points) {
            	// Sample positions become byte positions in the input.
            	p=p*2;
            	System.err.println("NP:"+p+":"+b_silent);
            	// Copies up to the point in chunks of at most 1600 bytes, as zero bytes before a
            	// start and original bytes before an end; nothing after the last point is copied.
            	while(pp<p) {
            		long nr=p-pp;
            		if (nr>1600)
            			nr=1600;
            		nr = fis.read(buff, 0, (int) nr);
            		if (nr<0)
            			break;
            		pp+=nr;
            		System.err.println("READ:"+nr+":"+b_silent);
            		if (b_silent)
            			fos.write(silence, 0, (int) nr);
            		else
            			fos.write(buff, 0, (int) nr);
                    fos.flush();
            	}

        		// flip state
        		b_silent=!b_silent;
            }
    }
}
