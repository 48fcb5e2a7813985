/*
 * Maps the sign of each source sample to a level that moves toward amplitude, minus amplitude or
 * zero by gap/ramp per sample.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class RampFilter implements PullFilter {
    private int output;
    private int amplitude = 1000;
    private PullFilter source;
    private int ramp;

    public RampFilter(PullFilter source, int amplitude, int ramp) {
        this.source = source;
        this.amplitude = amplitude;
        this.ramp = ramp;
    }

    @Override
    public int getSample() {
        int sig;
        sig = source.getSample();
        if (sig == 0) {
            output -= output / ramp;
        } else if (sig > 0) {
            // Integer steps: amplitude 1000, ramp 4 gives 250, 437, 577; gaps below ramp stop
            // moving.
            output += (amplitude - output) / ramp;
        } else {
            output -= (amplitude + output) / ramp;
        }
        return output;
    }
}
