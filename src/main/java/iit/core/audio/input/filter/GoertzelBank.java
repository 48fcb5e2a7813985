/*
 * Runs count GoertzelFilters over the same source, all reading the latest sample through a shared
 * feed, with start times staggered so that filters complete rank samples at regular intervals.
 * After a call where ready() is true, getSpectrum and getReals read the completed filter; the next
 * call resets that filter and moves on to the next one.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class GoertzelBank implements PullFilter {

	private PullFilter source;
	private int sample;
	private GoertzelFilter bank[];
	private int current;
	private int rank;
	private int initial = 0;
	
	public GoertzelBank(PullFilter source,int freqs[],int rank,int count) {
		this.source = source;
		this.rank = rank;
		bank = new GoertzelFilter[count];
		PullFilter feed = new PullFilter() {
			public int getSample() {
				return sample;
			}
		};
		for ( int i = 0 ; i < bank.length ; i++ )
			bank[i] = new GoertzelFilter(feed,freqs);
	}
	
	@Override
	public int getSample() {
		sample = source.getSample();
		if ( ready() ) {
			bank[current].reset();
			current = (current +  1) % bank.length;
		}
		int count = bank.length;
		if ( initial < rank ) {
			// With rank 128 and count 32, filter k is first fed on call 4k+1, so after the first
			// 128 samples one filter becomes ready every 4 samples.
			count = initial * bank.length / rank + 1;
			initial++;
		}
		for ( int i = 0 ; i < count ; i++ ) bank[i].getSample();
		return sample;
	}

	public boolean ready() {
		return bank[current].getCount() == rank;
	}
	
	public double[] getSpectrum() {
		return bank[current].getSpectrum();
	}
	
	public int[] getReals() {
		return bank[current].getReals();
	}
	
}
