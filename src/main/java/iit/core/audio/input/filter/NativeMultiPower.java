/*
 * Wraps a native speech and noise detector. The constructor reads thresholds and the slice layout
 * from Properties, rounds window sizes up to powers of two, and converts most sample counts to
 * down-sampled units. It turns each slice's level into a squared threshold scaled by the slice
 * width, then passes everything to createNativeInstance. Every later native call receives the
 * returned handle nativeInstance. MyC debug controls change the derived fields, and sendUpdate
 * pushes them to the native side through config. notification turns event codes 1 to 4 into calls
 * on the current client.
 */
package iit.core.audio.input.filter;

import iit.data.debug.BaseControl;
import iit.data.debug.NumberControl;
import iit.interfaces.audio.AudioClassifier;
import iit.utils.Attributes;

import java.util.Properties;

public class NativeMultiPower implements MultiPowerInterface 
{
	


	/**
		* Down sampling rate. Ie. Look at on one in this many samples
		*/
	int DOWN_SAMPLING_FACTOR=8;

	/**
		* The number of trigged window at which we consider speech to start
		* 4.5 out of 6 triggered windows means speech starts
		*/
	double SPEECH_START=4.5;


	/**
		* The number of samples that we need speech to hold before sending event
		*/
	int SPEECH_START_HOLD=1600*1;

	/**
		* The number of samples to include before we triggered speech start
		*/
	int LEAD_IN=1600*3;

	/**
		* The number of triggered window below which we consider speech to end
		* 2 out of 6 triggered windows means speech ends
		*/
	double SPEECH_END=2;

	/**
		* The number of samples that we need speech end to hold before sending event
		*/
	int SPEECH_END_HOLD=1600*2;

	/**
		* The number of samples to include after we triggered speech stop
		*/
	int LEAD_OUT=1600*1;

	/**
		* The power level at which we consider noise to have started
		*/
	double NOISE_START=100;

	/**
		* The number of samples that we need noise to hold before sending event
		*/
	int NOISE_START_HOLD=400;

	/**
		* The power level at which we consider noise to have ended
		*/
	double NOISE_END=24;

	/**
		* The number of samples that we need npoise end to hold before sending event
		*/
	int NOISE_END_HOLD=20;

	/**
		* The minimum duration of noise burst
		*/
	int NOISE_HOLD=1600*10;


	/**
		* the size of the window
		*/
	int WSIZE=4096;

	/**
		* the size of averaging window
		*/
	int AV_WSIZE=2048;

	/**
		* Native NativeMultiPower instance
		*/
	long nativeInstance=0;

	/**
	 * Default slice layout: colon-separated slices, each "start,end,low,high". Start and end are
	 * fractions of the window; low and high are levels that the constructor squares after scaling
	 * by the slice width.
	 */
	String SLICES="0,.125,37,300:.125,.25,37,300:.25,.375,37,300:.375,.5,37,300:.5,.75,37,300:.75,1.0,37,300";

	boolean debugging=   System.getenv("DEBUG")!=null;
	int debug_count=-1;

	public   NativeMultiPower(Properties p)
	{
		addDescriptions();

		/**
			* Down sampling rate, rounded up to a power of two
			*/
		int dsf=getInt(p,"MultiPower.DOWN_SAMPLING_FACTOR",DOWN_SAMPLING_FACTOR);

		// Finds the smallest power of two not below dsf (5 gives 8, 8 stays 8, values up to 1 give
		// 1). This keeps the factor at least 1 for the divisions that follow.
		DOWN_SAMPLING_FACTOR=1;
		while (DOWN_SAMPLING_FACTOR<dsf) DOWN_SAMPLING_FACTOR=DOWN_SAMPLING_FACTOR<<1;

		int wsize=getInt(p,"MultiPower.WSIZE",WSIZE);

		WSIZE=1;
		while (WSIZE<wsize)	WSIZE=WSIZE<<1;

		// WSIZE becomes a count of down-sampled samples. With the defaults, 4096/8 = 512. The
		// division is exact unless the factor exceeds the window, in which case it gives 0.
		WSIZE=WSIZE/DOWN_SAMPLING_FACTOR;

		SPEECH_START=getDouble(p,"MultiPower.SPEECH_START",SPEECH_START);
		SPEECH_START_HOLD=getInt(p,"MultiPower.SPEECH_START_HOLD",SPEECH_START_HOLD);
		// Hold times are read in raw samples and stored in down-sampled units (1600/8 = 200).
		// LEAD_IN and LEAD_OUT below are not divided and stay in raw samples.
		SPEECH_START_HOLD=SPEECH_START_HOLD/DOWN_SAMPLING_FACTOR;

		LEAD_IN=getInt(p,"MultiPower.LEAD_IN",LEAD_IN);

		SPEECH_END=getDouble(p,"MultiPower.SPEECH_END",SPEECH_END);

		SPEECH_END_HOLD=getInt(p,"MultiPower.SPEECH_END_HOLD",SPEECH_END_HOLD);
		SPEECH_END_HOLD=SPEECH_END_HOLD/DOWN_SAMPLING_FACTOR;

		LEAD_OUT=getInt(p,"MultiPower.LEAD_OUT",LEAD_OUT);

		int avWsize=getInt(p,"MultiPower.AV_WSIZE",AV_WSIZE);
		AV_WSIZE=1;
		while (AV_WSIZE<avWsize)	AV_WSIZE=AV_WSIZE<<1;
		// With the defaults, the averaging window is 2048/8 = 256 down-sampled samples.
		AV_WSIZE=AV_WSIZE/DOWN_SAMPLING_FACTOR;

		// The native side gets these counts scaled by the averaging window: 4.5*256 = 1152 and
		// 2*256 = 512.
		speech_start = (int) (SPEECH_START*AV_WSIZE);
		speech_end = (int) (SPEECH_END*AV_WSIZE);

		// The null default means an unset property yields null, so the fallback below can choose
		// the built-in layout.
		String ss=Attributes.getStringConfig(null,p,"MultiPower.SLICES",null);

		System.err.println("SLICES="+ss);

		if (ss==null) ss=SLICES;

		boolean failed=false;
		String[] from=(ss==null || ss.length()==0) ? null : ss.split(":");

		// This first pass only validates the layout. Start and end must lie in 0..1.01. A slice
		// with fewer than four fields, or a number that won't parse, throws and is caught as a
		// failure, so x3 and x4 are parsed only to check them.
		try
		{
			if (from==null || from.length==0)
				failed=true;
			else
			{
				for (String f:from)
				{
					String[] t=f.split(",");

					double x1=Double.parseDouble(t[0]); // start
					if (x1<0 || x1>1.01)	throw new Error("NOT VALID");

					double x2=Double.parseDouble(t[1]); // end
					if (x2<0 || x2>1.01)	throw new Error("NOT VALID");
					double x3=Double.parseDouble(t[2]); // low level

					double x4=Double.parseDouble(t[3]); // high level
				}
			}
		} catch (Throwable T)
		{
			failed=true;
		}
		if (failed)
		{
			System.err.println("INVALID NativeMultiPower.SLICES:"+ss);

			// Any invalid slice discards the whole configured string, not just the bad slice.
			ss=SLICES;
		}
		from=ss.split(":");
		System.err.println("SLICES="+ss);
		windows= new Slice[from.length];


		try
		{
			for (int i=0; i< from.length; i++)
			{
				Slice window= new Slice();
				windows[i]= window;
				String[] t=from[i].split(",");

				double x1=Double.parseDouble(t[0]); // start
				// Slice offsets are fractions of the down-sampled window, e.g. .125*512 = 64.
				window.start= (int) (x1*WSIZE);

				double x2=Double.parseDouble(t[1]); // end
				window.end= (int) (x2*WSIZE);

				double x3=Double.parseDouble(t[2]); // low level
				// The level is scaled by the slice width and stored squared. For the first default
				// slice the width is 64, so 37*64 = 2368 and 2368² = 5,607,424.
				x3 *= Math.abs(window.start-window.end);

				window.low= (long) (x3*x3);

				double x4=Double.parseDouble(t[3]); // high level
				x4 *= Math.abs(window.start-window.end);

				window.high= (long) (x4*x4);

				System.err.println("SLICE:"+i+"="+window.start+":"+window.end+":"+window.low+":"+window.high);
			}
		} catch (Throwable T)
		{
			System.err.println("MultiPower invalid slices");
			T.printStackTrace();
			// A parse error here ends the whole JVM. The validation pass above is what normally
			// keeps this from happening.
			System.exit(1);
		}
		/**
			* The power level at which we consider noise to have started
			*/
		NOISE_START=getDouble(p,"MultiPower.NOISE_START",NOISE_START);

		/**
			* The number of samples that we need noise to hold before sending event
			*/
		NOISE_START_HOLD=getInt(p,"MultiPower.NOISE_START_HOLD",NOISE_START_HOLD);

		/**
			* The power level at which we consider noise to have ended
			*/
		NOISE_END=getDouble(p,"MultiPower.NOISE_END",NOISE_END);

		/**
			* The number of samples that we need npoise end to hold before sending event
			*/
		NOISE_END_HOLD=getInt(p,"MultiPower.NOISE_END_HOLD",NOISE_END_HOLD);

		/**
			* The minimum duration of noise burst
			*/
		NOISE_HOLD=getInt(p,"MultiPower.NOISE_HOLD",NOISE_HOLD);

		// The noise hold counts are converted to down-sampled units like the speech holds.
		// NOISE_HOLD is left in raw samples.
		NOISE_END_HOLD=NOISE_END_HOLD/DOWN_SAMPLING_FACTOR;
		NOISE_START_HOLD=NOISE_START_HOLD/DOWN_SAMPLING_FACTOR;

		System.err.println("NOISE_START=="+NOISE_START);
		System.err.println("NOISE_START_HOLD=="+NOISE_START_HOLD);
		System.err.println("NOISE_END=="+NOISE_END);
		System.err.println("NOISE_END_HOLD=="+NOISE_END_HOLD);

		{
			// Noise thresholds scale by the width of slice 0 only, then square. With the defaults,
			// w0sz = 64, so 100*64 = 6400 gives 40,960,000 and 24*64 = 1536 gives 2,359,296.
			Slice s=windows[0];
			w0sz=Math.abs(s.end-s.start);
			double x=NOISE_START*w0sz;
			noise_start=(long) (x*x);
			x=NOISE_END*w0sz;
			noise_end=(long)(x*x);
		}

		// The slices are flattened into parallel arrays for the native call. lows and highs are
		// kept as fields so that config sends the same arrays that the debug controls modify in
		// place.
		int[] starts=new int[windows.length];
		int[] ends=new int[windows.length];
		lows=new long[windows.length];
		highs=new long[windows.length];
		for (int i=0; i< windows.length; i++)
		{
			Slice s=windows[i];
			starts[i]=s.start;
			ends[i]=s.end;
			lows[i]=s.low;
			highs[i]=s.high;

			System.err.println("SL:"+i+":"+s.start+":"+s.end+":"+s.low+":"+s.high);
		}

		System.err.println("CREATING NATIVE MULTIPOWER:"+noise_start);

		nativeInstance=createNativeInstance(WSIZE,AV_WSIZE,DOWN_SAMPLING_FACTOR,
			speech_start,SPEECH_START_HOLD ,
			speech_end,SPEECH_END_HOLD,
			LEAD_IN, LEAD_OUT,
			noise_start,NOISE_START_HOLD,
			noise_end,NOISE_END_HOLD,
			NOISE_HOLD,
			starts,ends,
			lows,highs, windows.length);

		System.err.println("CREATED NATIVE MULTIPOWER");
		// A zero handle is how native creation reports failure.
		if (nativeInstance==0) throw new Error("Unable to create NativeMultiPower");


	}
	private int getInt(Properties p, String s, int def)
	{
		return Attributes.getIntConfig(null,p,s,def);
	}
	private double getDouble(Properties p, String s, double def)
	{
		return Attributes.getDoubleConfig(null,p,s,def);
	}

	/**
	 * Takes every setting from the JVM system properties.
	 */
	public   NativeMultiPower()
	{
		this(System.getProperties());
	}

	/**
	 * Sends only thresholds, holds and leads. The slice offsets, window sizes and down-sampling
	 * factor are fixed once the native instance exists.
	 */
	void sendUpdate()
	{
		config(nativeInstance,speech_start,SPEECH_START_HOLD ,
			speech_end,SPEECH_END_HOLD,
			LEAD_IN, LEAD_OUT,
			noise_start,NOISE_START_HOLD,
			noise_end,NOISE_END_HOLD,
			NOISE_HOLD,
			lows,highs);

	}
	/**
	 * Derived values exactly as the native side receives them: counts scaled by AV_WSIZE, and
	 * squared powers.
	 */
	int speech_start;
	int speech_end;
	Slice[] windows;
	long noise_start;
	long noise_end;
	long lows[];
	long highs[];

	/**
	 * Width of slice 0 in down-sampled samples. It is kept so noise thresholds can be recomputed
	 * when the NOISE_START or NOISE_END controls change.
	 */
	int w0sz;


	/**
	 * Indexed like windows. It is filled only by initDebug, which must run before an ALL control
	 * change can refresh it.
	 */
	MyC[] slice_controls;

	void initDebug()
	{
		// Publishes controls holding the current values. Hold controls are shown in raw samples by
		// multiplying back (200*8 = 1600).
		new MyC("SPEECH_START",0,windows.length,SPEECH_START,false).send();
		new MyC("SPEECH_END",0,windows.length,SPEECH_END,false).send();

		new MyC("SPEECH_START_HOLD",0,32000,SPEECH_START_HOLD*DOWN_SAMPLING_FACTOR,true).send();
		new MyC("SPEECH_END_HOLD",0,32000,SPEECH_END_HOLD*DOWN_SAMPLING_FACTOR,true).send();

		new MyC("LEAD_IN",0,32000,LEAD_IN,true).send();
		new MyC("LEAD_OUT",0,32000,LEAD_OUT,true).send();

		{
			Slice w=windows[0];
			// Recovers the level from the squared threshold: sqrt(5,607,424)/64 = 37 for the
			// defaults. Because of truncation, the result can come out slightly below the
			// configured level.
			double perc= Math.sqrt(w.low)/Math.abs(w.end-w.start);
			new MyC("ALL",0,100,perc,false).send();
		}
		slice_controls= new MyC[windows.length];

		for (int i=0; i<windows.length;i++)
		{
			Slice w=windows[i];
			double perc= Math.sqrt(w.low)/Math.abs(w.end-w.start);
			slice_controls[i]= new MyC("SL_"+i,0,100,perc,false);

			slice_controls[i].send();
		}
	}

	/**
	 * Forwards a buffer of sz samples with its timestamp to the native instance.
	 */
	public void addBuffer(long ts,int[] buffer,int sz)
	{
		addBuffer(nativeInstance,ts,buffer,sz);
	}

	public void reset()
	{
		reset(nativeInstance);
	}

	/**
		* The client we are notifying
		*/
	AudioClassifier.Client theClient= new AudioClassifier.Client()
		{
			public void startSpeech(long ts)
			{
				System.err.println("StartSpeech:"+ts);
			}
			public void endSpeech(long ts)
			{
				System.err.println("EndSpeech:"+ts);
			}
			public void endNoise(long ts)
			{
				System.err.println("EndNoise: "+ts);
			}
			public void startNoise(long ts)
			{
				System.err.println("StartNoise: "+ts);
			}

		} ;


	public void setClient(AudioClassifier.Client theClient)
	{
		this.theClient=theClient;
	}

	/**
	 * Codes: 1 speech start, 2 speech end, 3 noise start, 4 noise end. Any other code is ignored.
	 */
	public void notification(int what,long ts)
	{

		if (what ==1) 	theClient.startSpeech(ts);
		else
		if (what==2)	theClient.endSpeech(ts);
		else
		if (what==3)	theClient.startNoise(ts);
		else
		if (what==4)	theClient.endNoise(ts);
	}

	private native void addBuffer(long nativeInstance,long ts,int buffer[],int size);
	private native void reset(long nativeInstance);

	private native void config(long nativeInstance,
		int speech_start,
		int speech_start_hold,
		int speech_end,
		int speech_end_hold,
		int lead_in,
		int lead_out,
		long noise_start,
		int noise_start_hold,
		long noise_end,
		int noise_end_hold,
		int noise_hold,long lows[],long highs[]);

	private native long createNativeInstance(	int wsize ,
		int aw,
		int down_sampling_factor,
		int speech_start,
		int speech_start_hold,
		int speech_end,
		int speech_end_hold,
		int lead_in,
		int lead_out,
		long noise_start,
		int noise_start_hold,
		long noise_end,
		int noise_end_hold,
		int noise_hold,
		int start[],
		int end[],
		long lows[],long highs[],
		int l
	);
	public static void addDescriptions()
	{
		Attributes.addDescription("MultiPower.DOWN_SAMPLING_FACTOR","Down sampling rate. Ie. Look at on one in this many samples");
		Attributes.addDescription("MultiPower.WSIZE","The overall window size for multipower computations");
		Attributes.addDescription("MultiPower.SPEECH_START","The number of trigged window at which we consider speech to start");
		Attributes.addDescription("MultiPower.SPEECH_START_HOLD","The number of samples that we need speech to hold before sending event");
		Attributes.addDescription("MultiPower.LEAD_IN","The number of samples to include before we triggered speech start");
		Attributes.addDescription("MultiPower.SPEECH_END","The number of trigged window below which we consider speech to end");
		Attributes.addDescription("MultiPower.SPEECH_END_HOLD","The number of samples that we need speech end to hold before sending event");
		Attributes.addDescription("MultiPower.LEAD_OUT","The number of samples to include after we triggered speech stop");
		Attributes.addDescription("MultiPower.AV_WSIZE","The size of averaging window");
		Attributes.addDescription("MultiPower.SLICES","The description of the MultiPower windows");
		Attributes.addDescription("MultiPower.NOISE_START","The power level at which we consider noise to have started");
		Attributes.addDescription("MultiPower.NOISE_START_HOLD","The number of samples that we need noise to hold before sending event");
		Attributes.addDescription("MultiPower.NOISE_END","The power level at which we consider noise to have started");
		Attributes.addDescription("MultiPower.NOISE_END_HOLD","The number of samples that we need silence to hold before sending event");
		Attributes.addDescription("MultiPower.NOISE_HOLD","The minum duration of noise");
	}

	/**
	 * start and end are offsets in down-sampled samples within the window; low and high are
	 * squared thresholds scaled by the slice width.
	 */
	static class Slice
	{
		public int start;
		public int end;

		public long low;
		public long high;
		public long power;
	}

	class MyC extends NumberControl
	{

		public MyC(String name,double min,double max,double value,boolean integral)
		{
			super("MultiPower."+name,"",min,max,value,integral);
		}

		public void update(BaseControl p)
		{
			// The constructor puts "MultiPower." before each control's name.
			NumberControl c= (NumberControl) p;
			// The constructor puts "MultiPower." before each control's name.
			String what= c.label.substring("MultiPower.".length());

			// Sets the same level for every slice, rewrites lows in place, and refreshes each
			// slice control so its shown value matches.
			if (what.startsWith("ALL"))
			{
				{
					for (int i=0; i< windows.length; i++)
					{
						Slice w=windows[i];
						double x4=c.value;
						x4 *= Math.abs(w.start-w.end);

						w.low= (long)(x4*x4);
						lows[i]=w.low;

						double perc= Math.sqrt(w.low)/Math.abs(w.end-w.start);
						slice_controls[i].value=perc;
						slice_controls[i].send();
					}
				}
			} else
			if (what.startsWith("SL_"))
			{
				try
				{
					// The index follows "SL_", so "SL_3" updates slice 3. A bad index is printed
					// and that slice is left unchanged, but sendUpdate still runs.
					int idx= Integer.parseInt(what.substring(3));
					double x4=c.value;
					Slice w=windows[idx];
					x4 *= Math.abs(w.start-w.end);

					w.low=(long)(x4*x4);
					lows[idx]=w.low;
				} catch (Throwable T)
				{
					T.printStackTrace();
				}
			} else
			if (what.equals("SPEECH_START"))
			{
				SPEECH_START=c.value;
				// Uses the same averaging-window scaling as the constructor.
				speech_start= (int) (SPEECH_START*AV_WSIZE);
			} else
			if (what.equals("SPEECH_END"))
			{
				SPEECH_END=c.value;
				speech_end= (int) (SPEECH_END*AV_WSIZE);
			} else
			if (what.equals("SPEECH_START_HOLD"))
			{	SPEECH_START_HOLD=(int)c.value;
				// Control values are raw samples, so they are converted back to down-sampled units
				// as at construction.
				SPEECH_START_HOLD=SPEECH_START_HOLD/DOWN_SAMPLING_FACTOR;
			} else
			if (what.equals("SPEECH_END_HOLD"))
			{	SPEECH_END_HOLD=(int)c.value;
				SPEECH_END_HOLD=SPEECH_END_HOLD/DOWN_SAMPLING_FACTOR;
			} else
			if (what.equals("LEAD_IN"))
			{	LEAD_IN=(int)c.value;
			} else
			if (what.equals("LEAD_OUT"))
			{	LEAD_OUT=(int)c.value;
			} else
			if (what.equals("NOISE_START"))
			{	NOISE_START=c.value;
				{
					// The level is scaled by the slice 0 width and squared, as in the constructor.
					double x=NOISE_START*w0sz;
					noise_start=(long) (x*x);

				}
			} else
			if (what.equals("NOISE_START_HOLD"))
			{	NOISE_START_HOLD=(int)c.value;
				NOISE_START_HOLD=NOISE_START_HOLD/DOWN_SAMPLING_FACTOR;
			} else
			if (what.equals("NOISE_END"))
			{	NOISE_END=c.value;
				{
					double x=NOISE_END*w0sz;
					noise_end=(long)(x*x);
				}
			} else
			if (what.equals("NOISE_END_HOLD"))
			{	NOISE_END_HOLD=(int)c.value;
				NOISE_END_HOLD=NOISE_END_HOLD/DOWN_SAMPLING_FACTOR;
			} else
			if (what.equals("NOISE_HOLD"))
			{
				NOISE_HOLD=(int)c.value;
			}
			// Every control change, even one whose name matches no case, resends the full
			// configuration.
			sendUpdate();
		}
	};
}
