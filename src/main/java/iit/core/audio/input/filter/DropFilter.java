/*
 * Applies keep as a repeating per-channel pattern over the interleaved input and returns only
 * samples whose slot is true, pulling and discarding the others. With {true,false}, each call
 * returns one of every two samples. At least one entry must be true, or the call never returns.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

/**
 * 
 * Drops a given stream of samples from the PullFilter chain
 *
 */
public class DropFilter implements PullFilter {

	private boolean keep[];
	private int channel;
	PullFilter source;
	
	public DropFilter(PullFilter source,boolean ... keep) {
		this.source = source;
		this.keep = keep;
	}
	
	@Override
	public int getSample() {
		int sample = source.getSample();
		while ( !keep[channel++] ) {
			sample = source.getSample();
			if ( channel >= keep.length ) channel = 0;
		}
		if ( channel >= keep.length ) channel = 0;
		return sample;
	}

}
