/*
 * Feeds each source sample to Runner and returns level times its first sign, a square wave of plus
 * or minus level that flips when getZV changes.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class ZeroFilter extends Runner implements PullFilter {
    private PullFilter source;
    private int level;

    public ZeroFilter(PullFilter src, int level) {
        this.source = src;
        this.level = level;
    }

    @Override
    public int getSample() {
        int s = source.getSample();
        digest(s);
        return getSignal(level, 0, 0);
    }

}
