/*
 * Detects where speech starts and ends in a stream of 16-bit samples. It uses every fourth sample
 * and keeps a ring of their squares, over which several sliding windows ("slices") sum energy; a
 * slice counts as valid when its sum falls inside its own band. The constructor reads tuning
 * values and slice definitions from properties and builds the sample ring, the average ring and
 * the cyclic slice list. addBuffer then advances all of them one step per kept sample and totals
 * the valid slices over the average ring, and that total drives a hold-based start/stop state
 * machine that reports positions to the Client. Debug controls can retune thresholds at run time,
 * and main runs the detector over a raw file and writes a copy with non-speech zeroed.
 */
package iit.core.audio.input.filter;

import iit.data.debug.BaseControl;
import iit.data.debug.NumberControl;
import iit.utils.Attributes;
import iit.utils.CyclicByteBuffer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class MultiPowerLL {
	/**
	 * Set by main so the per-step debug streams under /tmp/MP are written even without the DEBUG
	 * environment variable.
	 */
	static boolean   dump_streams = false;

	double SPEECH_START 	= 4.50; // average number of valid slices needed to count as speech
	/**
	 * Compared against overthresh and underthresh, which grow by one per kept sample, that is per
	 * fourth input sample.
	 */
	int SPEECH_START_HOLD 	= 8 * 200; // number of samples a speech needs to be high before "speech" is engaged
	int LEAD_IN   			= 8 * 400; // number of samples to start marking before finding speech
	double SPEECH_END 		= 2.0; // average number of valid slices below which speech is considered done
	int SPEECH_END_HOLD 	= 8 * 400; // number of samples that we allow to avoid end
	int LEAD_OUT 			= 8 * 200; // number of lead out samples to put beyond speech end
	/**
	 * Length of the squared-sample ring in kept samples; slice fractions are scaled by it, so with
	 * 4096 a fraction of .125 is 512 steps.
	 */
	int WSIZE =  8 * 512;  	// samples per cyclic window
	/**
	 * Length of the ring of per-step valid counts; the speech thresholds are multiplied by it,
	 * e.g. 4.5 * 2048 = 9216.
	 */
	int AV_WSIZE = 8 * 256;	// window for average
	long putp = 0;
	/**
	 * Sum of the counts held in the average ring; with six slices and 2048 entries it ranges from
	 * 0 to 12288.
	 */
	int tot = 0;
	int avmask;
	int mask;
	/**
	 * Each colon-separated slice is start fraction, end fraction, low level, high level; fractions
	 * are of WSIZE and measure age back from the newest sample.
	 */
	String SLICES="0,.125,20,300:.125,.25,20,300:.25,.375,20,300:.375,.5,20,300:.5,.75,20,300:.75,1.0,20,300";
	long startp = -1;
	long endp = -1;
	boolean started_speech = false;
	boolean started_noise = false;
	int overthresh = 0;
	int underthresh = 0;
	boolean debugging = System.getenv("DEBUG") != null;
	/**
	 * Negative means no limit; a non-negative value counts steps down in addBuffer and turns
	 * debugging off once it drops below zero.
	 */
	int debug_count = -1;
	byte[] oarr = new byte[2];
	/**
	 * Start and end positions in input samples, appended alternately by the default client and
	 * consumed as alternating points by main.
	 */
	Vector<Long> points = new  Vector<Long>();
	
	
	Client theClient = new Client() {
		@Override
		public void startSpeech(long time) {
			System.err.println("SPEECH START @" + time);
			points.addElement(time);
		}
		@Override
		public void endSpeech(long time) {
			System.err.println("SPEECH STOP @" + time);
			points.addElement(time);
		}
		public void endNoise(long time) {
			System.err.println("EndNoise: " + time);
		}
		public void startNoise(long time) {
			System.err.println("StartNoise: " + time);
		}
	};
	
	/**
	 * Node of a singly linked ring whose last node links back to the first.
	 */
	static class Sample {
		Sample next; public int value;
	}
	/**
	 * Sliding window over the sample ring: start and end stay start_pos and end_pos steps behind
	 * the newest sample, power is the sum of squares between them, and low/high are squared band
	 * limits.
	 */
	static class Slice {
		public int start_pos;
		public int end_pos;
		public long high;
		public long low;
		public Sample start;
		public Sample end;
		public long power;
		public boolean valid = false;
		public Slice next;
		
	}
	Sample[] samples;
	Sample current;
	Sample[] average;
	Sample   avcurrent;
	/**
	 * Thresholds for tot, SPEECH_START and SPEECH_END scaled by AV_WSIZE; the controls recompute
	 * them when those change.
	 */
	int      speech_start;
	int      speech_end;
	Slice[]  windows;
	Slice    first;
	
	BufferedOutputStream[] streams;
	
	public MultiPowerLL() {
		this(System.getProperties());
	}
	public MultiPowerLL(Properties sys) {
		int   i;
		boolean valid;
	
		// --------------------------------------------------------------------
		// FIRST update any global params
		// --------------------------------------------------------------------
		WSIZE = getInt(sys, "MultiPower.WSIZE", WSIZE);
		SPEECH_START = getDouble(sys, "MultiPower.SPEECH_START", SPEECH_START);
		SPEECH_START_HOLD = getInt(sys, "MultiPower.SPEECH_START_HOLD", SPEECH_START_HOLD);
		LEAD_IN = getInt(sys, "MultiPower.LEAD_IN", LEAD_IN);
		SPEECH_END = getDouble(sys, "MultiPower.SPEECH_END", SPEECH_END);
		SPEECH_END_HOLD = getInt(sys, "MultiPower.SPEECH_END_HOLD", SPEECH_END_HOLD);
		LEAD_OUT = getInt(sys, "MultiPower.LEAD_OUT", LEAD_OUT);
		AV_WSIZE = getInt(sys, "MultiPower.AV_WSIZE", AV_WSIZE);
		// --------------------------------------------------------------------
		// Now set up buffers
		// --------------------------------------------------------------------
		samples = initSamples(WSIZE);
		current = samples[0];
		average = initSamples(AV_WSIZE);
		avcurrent = average[0];
		// Truncated to int: 4.5 * 2048 gives 9216, so tot must exceed it, an average above 4.5
		// valid slices per step.
		speech_start = (int) (this.SPEECH_START * AV_WSIZE);
		speech_end   = (int) (this.SPEECH_END * AV_WSIZE);
		// --------------------------------------------------------------------
		// NOW parse our slices
		// --------------------------------------------------------------------
		String sslices = Attributes.getStringConfig(null, sys, "MultiPower.SLICES", null);
		System.err.println("SLICES=" + sslices);
		if (sslices == null) {
			sslices = SLICES;
		}
		// ------------------------------------------------------------------------------------------
		// Make sure sslices are valid
		// ------------------------------------------------------------------------------------------
		String[] pieces = sslices.split(":");
		if (pieces == null || pieces.length == 0) {
			valid = false;
		} else {
			valid = true;
			// Each piece needs four numeric fields with both fractions in 0..1.01; a missing field
			// or bad number throws, which the catch below turns into invalid.
			try {
				for (i = 0; i < pieces.length; i++) {
					String[] npieces = pieces[i].split(",");
					double sse;		
					if ((sse = Double.parseDouble(npieces[0])) < 0 || sse > 1.01) {
						throw new Error("NOT VALID");
					}
					if ((sse = Double.parseDouble(npieces[1])) < 0 || sse > 1.01) {
						throw new Error("NOT VALID");
					}
					// The level fields are only parsed here, not range checked.
					sse = Double.parseDouble(npieces[2]);
					sse = Double.parseDouble(npieces[3]);
				}
			} catch (Throwable e) {
				valid = false;
			}
		}
		// ------------------------------------------------------------------------------------------
		// If not valid, reset to default
		// ------------------------------------------------------------------------------------------
		if (!valid) {
			System.err.println("INVALID MultiPower.SLICES:" + sslices);
			sslices = SLICES;
		}
		// Create slices
		pieces = sslices.split(":");
		System.err.println("SLICES=" + sslices);
		windows = new Slice[pieces.length];
		try {
			for (i = 0; i < windows.length; i++) {
				windows[i] = new Slice();
			}
			first = windows[0];
			for (i = 0; i < windows.length; i++) {
				// Links the slices into a ring so the do/while loops can start at first and stop
				// on returning to it.
				windows[i].next = windows[(i+1)%windows.length];
				String[] npieces = pieces[i].split(",");
				windows[i].start_pos = (int) (Double.parseDouble(npieces[0]) * WSIZE);
				// Index WSIZE - start_pos lies start_pos nodes behind samples[0], where current
				// starts, so the pointer keeps that lag as both advance together; with .125 and
				// 4096, end is samples[3584], 512 behind.
				windows[i].start = samples[(WSIZE-windows[i].start_pos)%WSIZE];
				windows[i].end_pos = (int) (Double.parseDouble(npieces[1]) * WSIZE);
				windows[i].end = samples[(WSIZE-windows[i].end_pos)%WSIZE];
				// Levels are scaled by the slice width and squared so they compare with a plain
				// sum of squares: valid means low level <= sqrt(power)/width <= high level. Width
				// 512 and level 20 give (20*512)^2 = 104857600.
				windows[i].low = (long) Math.pow(Double.parseDouble(npieces[2]) * Math.abs(windows[i].start_pos-windows[i].end_pos), 2);
				windows[i].high = (long) Math.pow(Double.parseDouble(npieces[3]) * Math.abs(windows[i].start_pos-windows[i].end_pos), 2);
				System.err.println("SLICE:" + i + "=" + windows[i].start_pos + ":" + windows[i].end_pos + ":" + windows[i].low + ":" + windows[i].high);
			}
		} catch (Throwable e) {
			System.err.println("MultiPower invalid slices");
			e.printStackTrace();
			System.exit(1);
		}
		if (dump_streams || debugging) {
			try {
				new File("/tmp/MP").mkdirs();
				// Slice streams take indexes 0 to windows.length-1, then the count, average,
				// over-threshold and in-speech streams; the last slot stays null.
				streams = new BufferedOutputStream[windows.length + 5];
				for (i = 0; i < windows.length; i++) {
					streams[i] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_" + i + ".raw"));
				}
				streams[i++] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_N.raw"));
				streams[i++] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_M.raw"));
				streams[i++] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_S.raw"));
				streams[i++] = new BufferedOutputStream(new FileOutputStream("/tmp/MP/MultiPower_SPEECH.raw"));
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		for (i = 0; i < windows.length; i++) {
			System.err.printf("%d [%d - %d],%d, %d\n",i,windows[i].start_pos,windows[i].end_pos, windows[i].low, windows[i].high);
		}
		System.err.printf("WSIZE=%d\n",WSIZE);
		System.err.printf("SPEECH_START=%f\n",SPEECH_START);
		System.err.printf("SPEECH_START_HOLD=%d\n", SPEECH_START_HOLD);
		System.err.printf("LEAD_IN=%d\n",LEAD_IN);
		System.err.printf("SPEECH_END=%f\n", SPEECH_END);
		System.err.printf("SPEECH_END_HOLD=%d\n", SPEECH_END_HOLD);
		System.err.printf("LEAD_OUT=%d\n", LEAD_OUT);
		System.err.printf("AV_WSIZE=%d\n", AV_WSIZE);
		System.err.printf("SLICES=%s\n", SLICES);
		
		initDebug();
	}

	public void debug(String f, Object... o) {
		if (this.debugging) {
			System.err.printf(f, o);
		}
	}
	
	private int getInt(Properties sys, String n, int df) {
		return Attributes.getIntConfig(null, sys, n, df);
	}
	private double getDouble(Properties sys, String n, double df) {
		return Attributes.getDoubleConfig(null, sys, n, df);
	}

	/**
	 * Builds a ring of size zero-valued nodes, the last linking back to index 0.
	 */
	Sample[] initSamples(int size) {
		Sample arr[] = new Sample[size];
		int    i; for (i = 0; i < size; i++) arr[i] = new Sample();
						for (i = 0; i < size; i++) arr[i].next = arr[(i+1)%size];
						return arr;
	}
	
	/**
	 * Each low limit is shown converted back to the sqrt(power)/width scale, so a configured 20
	 * reads as 20; ALL starts from slice 0's value.
	 */
	void initDebug() {
		new MyC("SPEECH_START", 0, windows.length, SPEECH_START, false).send();
		new MyC("SPEECH_END", 0, windows.length, SPEECH_END, false).send();
		
		new MyC("SPEECH_START_HOLD", 0, 32000, SPEECH_START_HOLD, true).send();
		new MyC("SPEECH_END_HOLD", 0, 32000, SPEECH_END_HOLD, true).send();
		new MyC("LEAD_IN", 0, 32000, LEAD_IN, true).send();
		new MyC("LEAD_OUT", 0, 32000, LEAD_OUT, true).send();
		
		double vvv;
		vvv = Math.sqrt(windows[0].low);
		vvv /= Math.abs(windows[0].end_pos - windows[0].start_pos);
		new MyC("ALL", 0, 100, vvv, false).send();
		slice_controls = new MyC[windows.length];
		for (int i = 0; i < windows.length; i++) {
			vvv = Math.sqrt(windows[i].low);
			vvv /= Math.abs(windows[i].end_pos - windows[i].start_pos);
			this.slice_controls[i] = new MyC("SL_" + i, 0, 100, vvv, false);
			this.slice_controls[i].send();
		}
	}
	MyC   slice_controls[];

	/**
	 * Applies a changed value according to the label text after the MultiPower. prefix.
	 */
	class MyC extends NumberControl {
		public MyC(String label, double min, double max, double value, boolean isint) {
			super("MultiPower." + label, "", min, max, value, isint);			
		}
		@Override
		public void update(BaseControl bc) {
			NumberControl nc = (NumberControl) bc;
			String nr = nc.label.substring("MultiPower.".length());
			// Sets every slice's low limit from one level and pushes the round-tripped level to
			// each slice control; 25 on width 512 gives low 163840000 and reports 25.
			if (nr.startsWith("ALL")) {
				for (int i = 0; i < windows.length; i++) {
					Slice slice = windows[i];
					double vvv = nc.value;
					vvv *= Math.abs(slice.start_pos - slice.end_pos);
					slice.low = (long) Math.pow(vvv, 2);
					vvv = Math.sqrt(slice.low);
					vvv /= Math.abs(slice.end_pos - slice.start_pos);
					slice_controls[i].value = vvv;
					slice_controls[i].send();
				}
			} else if (nr.startsWith("SL_")) {
				try {
					// A bad index is caught and printed; only the low limit changes, never high.
					int    wn = Integer.parseInt(nr.substring("SL_".length()));
					double vvv = nc.value;
					Slice slice = windows[wn];
					vvv *= Math.abs(slice.start_pos - slice.end_pos);
					slice.low = (long) Math.pow(vvv, 2);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (nr.equals("SPEECH_START")) {
				SPEECH_START = nc.value;
        		speech_start = (int) (SPEECH_START * AV_WSIZE);				
			} else if (nr.equals("SPEECH_END")) {
				SPEECH_END = nc.value;
        		speech_end   = (int) (SPEECH_END * AV_WSIZE);				
			} else if (nr.equals("SPEECH_START_HOLD")) {
				SPEECH_START_HOLD = (int) nc.value;
			} else if (nr.equals("SPEECH_END_HOLD")) {
				SPEECH_END_HOLD = (int) nc.value;
			} else if (nr.equals("LEAD_IN")) {
				LEAD_IN = (int) nc.value;
			} else if (nr.equals("LEAD_OUT")) {
				LEAD_OUT = (int) nc.value;
			} else {
				System.err.println("UNEXPECTED CONTROL: " + nr);
			}
		}
	}
	
	/**
	 * Returns the largest end_pos among slices valid in the last step, in input samples (4 per
	 * step), or 0 if none is valid; the do/while walks the cyclic slice list once from first.
	 */
	int firstStart() {
		int ret = 0;
		Slice f = first;
		do {
			if (f.valid && f.end_pos > ret) {
				ret = f.end_pos;
			}
			f = f.next;
		} while (f != first);
		return ret * 4;
	}
	/**
	 * Processes cnt samples whose first is input position p; only indexes 0, 4, 8 and so on are
	 * used, and that spacing restarts at each call.
	 */
	public void addBuffer(long p, int[] source, int cnt) {
		int i;
		int j;
		int sq;
		for (i = 0; i < cnt; i+=4) { // only sample every 4th
			sq =  source[i];
			// A 16-bit sample squared fits in int (at most 1073741824); power sums these in a
			// long.
			sq *= sq;
			// --------------------------------------------------------
			// first update all the subsums
			// --------------------------------------------------------
			j = 0;
			Slice f = first;
			do {
				f.power -= f.end.value;
				// A slice with lag 0 has start on the current node, not yet written, so it adds
				// the new square directly; others add the value reaching their start lag, and each
				// drops the value reaching end_pos.
				f.power += (((f.start == current)) ? sq : f.start.value);
				f.start = f.start.next;
				f.end = f.end.next;
				f.valid = f.power >= f.low && f.power <= f.high;
				if (f.valid) j++;
				f = f.next;
			} while (f != first);
			// --------------------------------------------------------
			// Update the average of the total
			// --------------------------------------------------------
			current.value = sq;
			current = current.next;
			// Swaps the count from AV_WSIZE steps ago for this step's, keeping tot the sum of the
			// last AV_WSIZE counts.
			tot -= avcurrent.value;
			tot += j;
			avcurrent.value = j;
			avcurrent = avcurrent.next;
			// --------------------------------------------------------
			// MUST be able to debug AT end of updating average, else
			// the average is inacurate
			// --------------------------------------------------------
			putp = (p + i);
			// --------------------------------------------------------
			if (started_speech) {
				// SPEECH_END_HOLD consecutive steps below speech_end end speech, reported LEAD_OUT
				// input samples past the current one; any step at or above resets the run.
				if (tot < speech_end) {
					underthresh++;
					if (underthresh == SPEECH_END_HOLD) {
						underthresh = 0;
						overthresh = 0;
						theClient.endSpeech(p + i + LEAD_OUT);
						started_speech = false;
						endp = -1;
						startp = -1;
					}
				} else {
					underthresh = 0;
				}
			} else {
				if (tot > speech_start) {
					// The start is fixed on the first step of a run, moved back by the longest
					// valid lag and LEAD_IN: at 100000 with a valid full-width slice, 100000 -
					// 16384 - 3200 = 80416. Near the input start it can be negative.
					if (overthresh == 0) {
						startp = (p + i - firstStart() - LEAD_IN);
					}
					overthresh++;
					// A single step at or below speech_start resets the run, so SPEECH_START_HOLD
					// consecutive steps above are needed.
					if (overthresh == SPEECH_START_HOLD && !started_speech) {
						started_speech = true;
						overthresh = 0;
						underthresh = 0;
						theClient.startSpeech(startp);
					}
				} else {
					overthresh = 0;
				}
			}
			// --------------------------------------------------------
			if (debugging || dump_streams) {
				if (debugging) {
					if (debug_count >= 0) {
						if (--debug_count < 0) debugging = false;
					}
				}
				debug("%d ", putp);
				try {
					for (int w = 0; w < windows.length; w++) {
						Slice slice = windows[w];
						// Same scale as the controls, written times 100, so level 20 writes 2000.
						double vvv = Math.sqrt(slice.power);
						vvv /= Math.abs(slice.end_pos - slice.start_pos);
						debug("%.2f ", vvv);
						sq  =  (int) (vvv * 100);
						CyclicByteBuffer.sampleToBytes(oarr, 0, sq);
						streams[w].write(oarr, 0, 2);
					}
					// ------------------------------------------------
					// Do the num detected regions graph	
					// ------------------------------------------------
					sq = j * 32000 / windows.length;
					CyclicByteBuffer.sampleToBytes(oarr, 0, sq);
					streams[windows.length].write(oarr, 0, 2);
					// ------------------------------------------------
					// Do the moving average
					// ------------------------------------------------
					double vvv = tot;
					// Average valid slices per step, written times 1000, so 4.5 writes 4500; vvv
					// is reused in the log line below.
					vvv /= average.length;
					sq = (int) (1000 * vvv);
					CyclicByteBuffer.sampleToBytes(oarr, 0, sq);
					streams[windows.length + 1].write(oarr, 0, 2);
					// ------------------------------------------------
					// What is the start/stop
					// ------------------------------------------------
					sq = 0;
					if (tot > speech_start) {
						sq = 32000/2;
					}
					CyclicByteBuffer.sampleToBytes(oarr, 0, sq);
					streams[windows.length + 2].write(oarr, 0, 2);
					
					sq = 0;
					if (started_speech) {
						sq = 32000/2;
					}
					CyclicByteBuffer.sampleToBytes(oarr, 0, sq);
					streams[windows.length + 3].write(oarr, 0, 2);
					
					debug("%d %.2f %s %d\n", j, vvv, (tot > speech_start) + "", overthresh);
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	public static interface Client {
		void endSpeech(long time);
		/**
		 * Positions are input sample indexes; a start may be negative.
		 */
		void startSpeech(long time);
	}
	public void setClient(Client cc) {
		theClient = cc;
	}
	static void usage() {
		System.err.println("MultiPower <FILE> [skipto]");
		System.exit(1);
	}
	/**
	 * Reads raw 16-bit samples, runs the detector, then copies the file to /tmp/MP/filtered.raw
	 * with bytes outside detected speech replaced by zeros.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			usage();
		}
		InputStream input = new FileInputStream(args[0]);
		dump_streams = true;
		MultiPowerLL mp = new MultiPowerLL(System.getProperties());
		// Two bytes per sample, so each read gives up to 800 samples.
		byte[] buf = new byte[1600];
		byte[] obuf = new byte[buf.length];
		int p = 0;
		int r;
		int i;
		int j;
		int[] arr = new int[buf.length];
		long bskip = -1;
		if (args.length == 2) {
			// Debugging turns on after the buffer holding this position has been processed, so its
			// output begins with the next buffer.
			bskip = Integer.parseInt(args[1]);
		}
		System.err.println("Skipping to " + bskip);
		while ((r = input.read(buf, 0, buf.length)) > 0) {
			i = 0;
			j = 0;
			while (i < r) {
				arr[j] = CyclicByteBuffer.bytesToSample(buf, i);
				j++;
				i+=2;
			}
			mp.addBuffer(p, arr, j);
			if (bskip > 0) {
				if (p < bskip && p + j >= bskip) {
					mp.debugging = true;
				}
			}
			p += j;
		}
		input.close();
		for (BufferedOutputStream s : mp.streams)
			if (s != null) s.flush();
		input = new FileInputStream(args[0]);
		FileOutputStream fos = new FileOutputStream("/tmp/MP/filtered.raw");
		long skip = 0;
		boolean ss = true;
		// ss true writes zeros from obuf up to the point, false copies audio, and each point flips
		// it; a point at or before the bytes already written writes nothing but still flips the
		// mode.
		for (Long point : mp.points) {
			Long bytes = point * 2;
			
			while (skip < bytes) {
				long toRead = bytes - skip;
				if (toRead > buf.length) toRead = buf.length;
				long read = input.read(buf, 0, (int) toRead);
				if (read < 0) break;
				skip += read;
				if (ss) {
					fos.write(obuf, 0, (int) read);
				} else {
					fos.write(buf, 0, (int) read);
				}
			}
			ss = !ss;
		}
		// The rest of the file is zeros if the last point was an end, audio if speech never ended.
		while ((r = input.read(buf, 0, buf.length)) > 0) {
			if (ss) {
				fos.write(obuf, 0, r);
			} else {
				fos.write(buf, 0, r);
			}
		}
		
		fos.flush();
	}
}
