/*
 * Passes each sample through unchanged while keeping a window of the last size = 2^sizepow
 * samples. It runs a radix-2 FFT over that window the first time the window fills, and again after
 * every extendlen further samples. The magnitudes of the lower size/2 bins are stored in spectrum,
 * which getPeaks ranks. ready() is true from the end of a transform until the next pull.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Formatter;
import java.util.TreeSet;

public class DFTFilter implements PullFilter {

	private PullFilter source;
	private int size;
	/**
	 * history holds the window oldest first; extend collects the next extendlen samples before
	 * they are shifted in.
	 */
	private int history[];
	private int extend[];
	private double even[][];
	private double odd[][];
	private double W[][];
	private double spectrum[];
	private boolean filled;
	/**
	 * where indexes history while filling and extend afterwards; its return to 0 marks a finished
	 * transform.
	 */
	private int where;
	private long count;
	
	public DFTFilter(PullFilter source,int sizepow,int extendlen) {
		this.where = 0;
		this.filled = false;
		this.source = source;
		size = 1<<sizepow;
		spectrum = new double[size>>1];
		history = new int[size];
		extend = new int[extendlen];
		even = new double[2][size];
		odd = new double[2][size];
		// W holds cos and sin of -2πi/size; only indexes below size/2 are ever read.
		W = new double[2][size];
		double theta = -2.0*Math.PI/size;
		for ( int i = 0 ; i < size ; i++ ) {
			W[0][i] = Math.cos(i*theta);
			W[1][i] = Math.sin(i*theta);
		}
	}
	
	public static int freqOfIndex(int index,int dftsize) {
		// For example index 10 with dftsize 256 gives 10*8000/256 = 312.5, plus 1, truncated to
		// 313; indexOfFreq(313,256) gives 10 back.
		return (int)(index*8000.0/dftsize + 1);
	}
	
	public static int indexOfFreq(int freq,int dftsize) {
		return (int)((freq*dftsize)/8000.0);
	}
	
	public int getSample() {
		double R,I;
		double Wr,Wi;
		double Br,Bi,tr,ti,Ar,Ai;
		int sample = source.getSample();
		count++;
		if ( filled ) {
			extend[where++] = sample;
			if ( where < extend.length ) return sample;
			// Slides the window down by extendlen and appends extend; if extendlen is at least
			// size, the first size samples of extend become the whole window.
			int offset = history.length - extend.length;
			if ( offset > 0 ) System.arraycopy(history,extend.length,history,0,offset);
			else offset = 0;
			int length = Math.min(history.length,extend.length);
			System.arraycopy(extend,0,history,offset,length);
		} else {
			history[where++] = sample;
			if ( where < history.length ) return sample;
			filled = true;
		}
		where = 0;
		// The two buffers swap roles every pass, so the one read first must be reloaded with the
		// window and its imaginary part cleared.
		for ( int i = 0 ; i < history.length ; i++ ) {
			even[0][i] = history[i];
			even[1][i] = 0.0;
			odd[0][i] = 0.0;
			odd[1][i] = 0.0;
		}
		double odds[][] = null;
		/**
		 * Process complex FFT for the entire set
		 * Feasable with audio due to power of 2 length
		 */
		for ( int length = spectrum.length ; length > 0 ; length >>= 1 ) {
			// for each sub array
			for ( int subarray = 0 ; subarray < length ; subarray++ ) {
				// Each pass pairs elements length apart and multiplies the upper one by W[offset],
				// writing the sum to the lower half and the difference to the upper half of the
				// other buffer; after log2(size) passes the result is in odds.
				int iwpoint = subarray;
				for ( int offset = 0, xpoint = subarray ; offset < spectrum.length ; offset += length ) {
					// for each section of the sub array subarray
					Wr = W[0][offset];
					Wi = W[1][offset];
					// Br + i Bi = X[l][subarray+length]
					Br = even[0][iwpoint+length];
					Bi = even[1][iwpoint+length];
					Ar = even[0][iwpoint];
					Ai = even[1][iwpoint];
					// tr + i ti = X[l][subarray+length]e(-j2PI*offset/count)
					tr = Wr * Br - Wi * Bi;
					ti = Wr * Bi + Wi * Br;
					// X[l+i][subarray+offset]
					odd[0][xpoint] = Ar + tr;
					odd[1][xpoint] = Ai + ti;
					// X[l+i][subarray+N/2+offset]
					odd[0][spectrum.length+xpoint] = Ar - tr;
					odd[1][spectrum.length+xpoint] = Ai - ti;
					iwpoint += length << 1;
					xpoint += length;
				}
			}
			odds = odd;
			odd = even;
			even = odds;
		}
		// Only the first half of the final pass output is kept, as each bin's magnitude.
		for ( int i = 0 ; i < spectrum.length; i++ ) {
			R = odds[0][i];
			I = odds[1][i];
			spectrum[i] = Math.sqrt(R*R + I*I);
		}
		return sample;
	}
	
	public boolean ready() {
		return where == 0 && filled;
	}
	
	/**
	 * The sort is descending, so these are the bins with the largest magnitudes. A count above
	 * size/2 throws.
	 */
	public TreeSet<Integer> getPeaks(int count,Formatter format) {
		// Arrays.sort on objects is stable, so bins of equal magnitude keep ascending index order;
		// the Formatter gets the sample count and then the bins in rank order, while the returned
		// set is in index order.
		Integer list[] = new Integer[spectrum.length];
		for ( int i = 0 ; i < spectrum.length ; i++ ) list[i] = i;
		Arrays.sort(list,new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				double value = spectrum[o2] - spectrum[o1];
				if ( value > 0 ) return 1;
				if ( value < 0 ) return -1;
				return 0;
			}
		});
		TreeSet<Integer> out = new TreeSet<Integer>();
		if ( format != null ) format.format("%d",this.count);
		for ( int x = 0 ; x < count ; x++ ) {
			out.add(list[x]);
			if ( format != null ) format.format(" %d",list[x]);
		}
		if ( format != null ) format.format("\n");
		return out;
	}
	
}
