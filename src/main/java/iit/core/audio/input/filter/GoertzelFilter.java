/*
 * Runs the Goertzel recurrence for each requested frequency at a 16000 sample rate, updating two
 * states per frequency from every pulled sample and returning the sample unchanged. getSpectrum
 * gives the log power per frequency from the current states and getReals an integer real part.
 * reset clears the states and reset(filter) copies them from another filter.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class GoertzelFilter implements PullFilter {

	private static int RATE = 16000;
	private static int MAX_SAMPLE = Integer.MAX_VALUE;
	private static int MIN_SAMPLE = -MAX_SAMPLE;
	
	private PullFilter source;
	private double factors[];
	private double states[];
	private double history[];
	private int count;
	
	public GoertzelFilter(PullFilter source,int freqs[]) {
		this.source = source;
		factors = new double[freqs.length];
		for ( int i = 0 ; i < freqs.length ; i++ ) 
			factors[i] = 2*Math.cos(2*Math.PI*freqs[i]/RATE);
		states = new double[freqs.length];
		history = new double[freqs.length];
		reset();
	}
	
	@Override
	public int getSample() {
		int x = source.getSample();
		for ( int i = 0 ; i < states.length ; i++ ) {
			// The update is s[n] = x + factor*s[n-1] - s[n-2]; history then holds s[n-1] and
			// states holds s[n].
			double t = x + factors[i] * states[i] - history[i];
			history[i] = states[i];
			states[i] = t;
		}
		count++;
		return x;
	}
	
	public int getCount() {
		return count;
	}
	
	public double[] getSpectrum() {
		double out[] = new double[states.length];
		for ( int i = 0 ; i < states.length ; i++ ) {
			double s0 = states[i];
			double s1 = history[i];
			// Power is s1² + s0² - factor*s0*s1, taken as a natural log; right after reset this is
			// log 0, which is negative infinity.
			out[i] = Math.log(s1*s1 + s0*s0 - s0*(s1*factors[i]));
		}
		return out;
	}
	
	public void reset() {
		for ( int i = 0 ; i < states.length ; i++ ) states[i] = history[i] = 0;
		count = 0;
	}
	
	public void reset(GoertzelFilter filter) {
		for ( int i = 0 ; i < states.length ; i++ ) {
			states[i] = filter.states[i];
			history[i] = filter.history[i];
		}
		count = filter.count;
	}
	
	public int[] getReals() {
		int out[] = new int[states.length];
		for ( int i = 0 ; i < out.length ; i++ ) {
			int t = (int)(states[i] - history[i]*factors[i]);
			out[i] = (t > MAX_SAMPLE) ? MAX_SAMPLE : (t < MIN_SAMPLE) ? MIN_SAMPLE : t;
		}
		return out;
	}

}
