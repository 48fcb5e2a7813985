/*
 * A GoertzelBank of 32 filters over 128 samples each, for fifteen bands 125 Hz apart, that keeps a
 * table of spectra smoothed over time.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class GoertzelFork extends GoertzelBank {

	private static int bands[] = new int[] {
		187, 312, 437, 562, 687, 
		812, 937, 1062, 1187, 1312, 
		1437, 1562, 1687, 1812, 1937,
	};

	private double table[][];
	
	public GoertzelFork(PullFilter source,int elements) {
		super(source,bands,128,32);
		table = new double[elements][bands.length];
	}
	
	/**
	 * Puts each new spectrum in row 0; each row below becomes the average of the old and new
	 * values of the row above, so deeper rows change more slowly, and the last row's old values
	 * are dropped.
	 */
	public void update(double spectrum[]) {
		double low[] = spectrum;
		for ( int highs = 0 ; highs < table.length ; highs++ ) {
			double high[] = table[highs];
			table[highs] = low;
			for ( int i = 0 ; i < low.length ; i++ ) high[i] = (high[i] + low[i])/2.0;
			low = high;
		}
	}
	
	public int getSample() {
		int sample = super.getSample();
		if ( ready() ) update(super.getSpectrum());
		return sample;
	}
	
	public int getSize() {
		return table.length;
	}
	
	public double[] getSpectrum(int i) {
		return table[i];
	}
	
}
