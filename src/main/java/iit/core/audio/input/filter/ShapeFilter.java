/*
 * Passes samples through a Goertzel spectrum of the source while a second spectrum runs on a
 * delayed copy, and whenever the delayed one's count reaches period records the Euclidean distance
 * between the two spectra as similarity.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class ShapeFilter implements PullFilter {
    private double similarity;
    private int period;
    private GoertzelFilter main;
    private GoertzelFilter loop;

    private int[] computeBins(int num, int period) {
        int[] freqs = new int[num];
        // 16000 / period is integer division; e.g. period 300 gives 53, so bins sit at 26, 79,
        // 132.
        double nd = 16000 / period;
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = (int) ((i + 0.5) * nd);
        }
        return freqs;
    }

    public ShapeFilter(PullFilter source, int binnum, int period, int delay) {
        this.period = period;
        int bins[] = computeBins(binnum, period);
        main = new GoertzelFilter(source, bins);
        // A delay of zero or less feeds both spectra from the same source object.
        PullFilter delayed = delay > 0 ? new DelayFilter(source, delay) : source;
        loop = new GoertzelFilter(delayed, bins);
    }

    @Override
    public int getSample() {
        int ret = main.getSample();
        loop.getSample();
        if (loop.getCount() == period) {
            double[] mainVector = main.getSpectrum();
            double[] loopVector = loop.getSpectrum();
            double ll = 0;
            for (int i = 0; i < mainVector.length; i++) {
                double d = mainVector[i] - loopVector[i];
                ll += d * d;
            }
            // Keeps its last value between updates and is 0 before the first.
            similarity = Math.sqrt(ll);
        }
        return ret;
    }

    public boolean ready() {
        return loop.getCount() == period;
    }

    public double getSimilarity() {
        return similarity;
    }

}
