/*
 * Automatic gain control as a pull filter. Each getSample pulls one source sample, tracks the peak
 * of the current half-cycle, and sets peak_gain to target divided by the previous opposite peak.
 * The applied gain creeps toward peak_gain while the signal is above the squelch level. Every
 * window samples, the min, max and average statistics and the squelch level are refreshed. Output
 * is zero once fade samples pass without signal.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class AGC implements PullFilter
{
    private double gain = 1;
    private double peak_gain = 1;
    private double max = 0, min = 0, average = 0;
    private int last = 0;
    private double squelch = 1.0;
    private int noise = 0;
    protected PullFilter source;

    private int count = 0;
    private AGCInit config;

    public AGC(PullFilter source, AGCInit config){
	this.source = source;
	this.config = config;
    }

    public AGC(PullFilter source, int target){
	this(source, new AGCInit());
	config.target = target;
    }

    /** 
     * Get next sampe at full scale
     */
    public int getSample(){

	int val = source.getSample();

	/* Count to the next peak */

	if (val > 0) {
	    // Example: target 3000 with a previous peak of -1500 (beyond floor 100) gives peak_gain
	    // 2.0; peaks within floor leave peak_gain unchanged.
	    if (last< (-config.floor)) peak_gain = -(double)config.target/last;
	    if (val>last) last = val;

	}
	else if (val < 0) {
	    if (last> config.floor) peak_gain = (double)config.target/last;
	    if (val<last) last = val;
	}

	/* Min peak */
	if (min==0)
	  min = peak_gain;
	else 
	  min = Math.min(min, peak_gain);
      
	if (!(peak_gain >= squelch) && (last != 0)) {
	    /* Signal still there : put noise back in */
	    noise = config.fade;

	    /* recalculate gain : slowly ! */
	    gain = (gain * config.window + peak_gain)/(config.window + 1);
	}
	else if (noise > 0) {
	    noise--;
	}

	/* Calculate AGC stats every so many samples */
	count++;

	if (count >= config.window) {

	    max = Math.max(max, min);
	    if (average==0) average = min;
	    average = (average * config.avg + min)/(config.avg + 1);

	    squelch = getSquelch(config.squelch);

	    if (max > 5 * min) max *= 0.9;
	    min = peak_gain;
	    count = 0;
	}

	/* Dont let the user hear it if its noise */
	return (noise <= 0) ? 0 : (int)(Math.min(gain, config.limit) * val);
    }

    public void setSquelch(double sq){
	config.squelch = sq;
	// Setting count to window makes the next getSample recompute squelch from the new fraction.
	count = config.window;
    }

    public double getGain(){
	return gain;
    }

    public boolean hasNoise(){
	return noise > 0;
    }

    public void getData(double data[]){
	data[0] = peak_gain;
	data[1] = gain;
	data[2] = max;
	data[3] = average;
	data[4] = squelch;
    }

    public double getSquelch(double f){
	return average*(1 - f);
    }
}
