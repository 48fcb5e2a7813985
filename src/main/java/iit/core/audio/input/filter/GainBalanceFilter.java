package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Delay;
import iit.interfaces.audio.PullFilter;

/**
 * 
 * Feeds two AGC copies of the input and keeps running sums of squares
 * for candidate gain combinations of the two copies.
 * 
 * Candidate gain options:
 * 		1.0  0.0
 * 		1.0 -1.0
 * 		1.0  1.0
 * 		
 */
public class GainBalanceFilter extends NullFilter {

	private Reviewed main;
	private Reviewer loop;
	
	public GainBalanceFilter(PullFilter source) {
		main = new Reviewed(source);
		loop = new Reviewer(source);
		// main and loop share source. MultiFilter over both becomes this filter's source.
		setSource(new MultiFilter(new PullFilter[] { main, loop }));
	}

	/**
	 * Reviews its own samples against the last sample of the Reviewed copy
	 */
	private class Reviewer extends AGC {

		/**
		 * Each option keeps 16000 values, with the gains set in the constructor.
		 */
		GainOption options[] = {
			new GainOption(16000),
			new GainOption(16000),
			new GainOption(16000)
		};
		long threshold = 1;
		
		public Reviewer(PullFilter source) {
			super(source,3000);
			options[0].setGains(1,0);
			options[1].setGains(1,-1);
			options[2].setGains(1,1);
		}

		private boolean digest(int next) {
			// Pairs this sample with the latest sample main returned. The pairing relies on main
			// being pulled before loop.
			for ( int i = 0 ; i < options.length ; i++ )
				options[i].digest(main.last,next);
			// Only option 0 decides when gains are checked.
			return options[0].again();
		}

		@Override
		public int getSample() {
			int sample = super.getSample();
			if ( digest(sample) ) determineGains();
			return sample;
		}

		private void determineGains() {
			long diff = options[1].getSum() - options[2].getSum();
			if ( (diff < -threshold) || (diff > threshold) ) {
				
			}
		}

		
	}
	
	/**
	 * Keeps current sum of squares for a given set of gains
	 */
	private class GainOption extends Delay {

		private double gains[] = {1,1};
		private long sum;
		
		GainOption(int length) {
			super(length);
		}
		
		public void restart() {
			super.restart();
			sum = 0;
		}
		
		public void setGains(double operandA,double operandB) {
			gains[0] = operandA;
			gains[1] = operandB;
		}
		
		public double getGain(int i) {
			return gains[i];
		}
		
		public long getSumSq() {
			return sum;
		}

		/**
		 * For example gains 1 and -1 with 300 and 100 give 200, which adds 40000 to sum.
		 */
		public void digest(int next,int against) {
			int value = (int)(gains[0]*next + gains[1]*against);
			int delta = get(value);
			// Once full, the value leaving the window is subtracted, giving a sliding sum over
			// length values.
			if ( isFilled() ) sum -= delta*delta;
			sum += value*value;
		}
		
	}
	
	private class Reviewed extends AGC {

		/**
		 * Holds the latest sample returned, which Reviewer reads.
		 */
		int last;
		
		public Reviewed(PullFilter source) {
			super(source,3000);
		}
		
		public int getSample() {
			return last = super.getSample(); 
		}
		
	}
	
}
