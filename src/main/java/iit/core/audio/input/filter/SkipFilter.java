/*
 * Discards the first skip source samples on the first pull, then passes samples through.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class SkipFilter implements PullFilter {
    private PullFilter source;
    private int skip;

    public SkipFilter(PullFilter source, int skip) {
        this.source = source;
        this.skip = skip;
    }

    @Override
    public int getSample() {
        while (skip-- > 0)
            source.getSample();
        // Resetting keeps skip from counting down below zero on every later call.
        skip = 0;
        return source.getSample();
    }
}
