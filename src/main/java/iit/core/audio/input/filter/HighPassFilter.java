package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

/**
 * Determines the term alpha from the cutoff frequency so that:
 * 	f = 6.283*HZ
 *  s = samplerate (16000)
 *  a = 1/(f/s + 1)
 *    = s/(f + s)
 */
public class HighPassFilter implements PullFilter {

	private PullFilter source;
	private double alpha;
	private int last;
	private double sample;
	
	public HighPassFilter(PullFilter source,double cutoff) {
		this.source = source;
		// The cutoff is in Hz. For example 100 gives 1/(628.3/16000 + 1) ≈
		// 0.962.
		this.alpha = 1.0/(2*Math.PI*cutoff/16000.0 + 1);
	}
	
	@Override
	public int getSample() {
		int s = source.getSample();
		// y = a·(y_prev + x - x_prev), so a constant input decays toward zero.
		sample = alpha * (sample + s - last);
		last = s;
		return (int)sample;
	}

}
