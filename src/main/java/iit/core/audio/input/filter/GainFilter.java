/*
 * Scales each source sample by gain, which is 1 until setGain changes it; the int cast truncates
 * toward zero, so 0.5 times -3 gives -1.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class GainFilter implements PullFilter {

	private double gain;
	private PullFilter source;
	
	public GainFilter(PullFilter source) {
		this.gain = 1;
		this.source = source;
	}
	
	public int getSample() {
		return (int)(gain*source.getSample());
	}

	public void setGain(double gain) {
		this.gain = gain;
	}
	
	public double getGain() {
		return gain;
	}
	
}
