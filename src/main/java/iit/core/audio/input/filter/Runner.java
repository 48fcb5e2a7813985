/*
 * Extends Ruler with three signs, each starting at 1 and flipping whenever the matching Ruler
 * value changes during a digest call; getSignal returns the three inputs weighted by those signs.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Ruler;

public class Runner extends Ruler {

    private int zm = 1;
    private int zdm = 1;
    private int zddm = 1;

    @Override
    public void digest(int sample) {
        long zv = getZV();
        long zdV = getZdV();
        long zddV = getZddV();

        super.digest(sample);
        if (zv != getZV()) {
            zm = -zm;
        }
        if (zdV != getZdV()) {
            zdm = -zdm;
        }
        if (zddV != getZddV()) {
            zddm = -zddm;
        }
    }

    public int getSignal(int value, int dval, int ddval) {
        return zm * value + zdm * dval + zddm * ddval;
    }

}
