/*
 * Estimates a delay between two interleaved channels by matching events in them: even-position
 * samples go to main and odd-position samples go to loop. Through Ruler, both take an event when
 * getZV() changes on a positive sample while getZN() is 2. loop records its event times, and main,
 * which delays its input by offset samples, builds a histogram of its own event times minus each
 * recorded time. Every 16000 odd-position samples main.getOffset() is stored, and getBalance hands
 * that value out once and then clears it. Samples pass through unchanged.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Delay;
import iit.core.audio.input.zeroc.Ruler;
import iit.interfaces.audio.PullFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.TreeSet;

public class DiffPhaseLockFilter implements PullFilter {

	private PullFilter source;
	private RunMap loop;
	private ReviewRuns main;
	private long displacement;
	private int channel;
	private int count;
	
	public DiffPhaseLockFilter(PullFilter source,int offset,int looplen) {
		this.displacement = 0;
		this.channel = 0;
		this.source = source;
		loop = new RunMap(looplen);
		main = new ReviewRuns(offset,loop);
	}
	
	public int getSample() {
		int sample = source.getSample();
		if ( channel++ == 0 ) {
			main.digest(sample);
		} else {
			channel = 0;
			loop.digest(sample);
			if ( ++count >= 16000 ) {
				count = 0;
				displacement = main.getOffset();
			}
		}
		return sample;
	}
	
	public long getBalance() {
		long out = displacement;
		displacement = 0;
		return out;
	}
	
	public void paint(Graphics2D canvas,Dimension size) {
		main.paint(canvas,size);
	}
	
	public void restart() {
		main.restart();
	}
	
	/*
	 * Inner Class for maintaining map of delay run length of complementary channel
	 * 
	 * Records the times of positive-going crossings that end a run of two zero crossings, within the window
	 */
	private class RunMap extends Ruler {

		private Hashtable<Integer,TreeSet<Long>> map;
		private int window;
		
		private RunMap(int size) {
			map = new Hashtable<Integer,TreeSet<Long>>();
			this.window = size;
		}
		
		private void captureRun() {
			Integer crosses = getZN();
			if ( crosses == 2 ) {
				TreeSet<Long> set = map.get(crosses);
				if ( set == null ) map.put(crosses,set = new TreeSet<Long>());
				// Times more than window older than now are evicted, so the set only spans the
				// recent window.
				Long now = getTime();
				set.add(now);
				while ( set.first() + window < now ) set.pollFirst();
			}
		}
		
		public void digest(int sample) {
			long now = getZV();
			super.digest(sample);
			if ( now != getZV() ) if ( sample > 0 ) captureRun();
		}
		
		public TreeSet<Long> get(Integer crossings) {
			return map.get(crossings);
		}
		
		public int getSize() {
			return window;
		}
		
		public void setSize(int size) {
			window = size;
		}
		
		/**
		 * The outer restart does not call this; only main is cleared there.
		 */
		public void restart() {
			map = new Hashtable<Integer,TreeSet<Long>>();
		}
		
	}
	
	/**
	 * Inner Class for looking for common distance over which a delay may be detected
	 * 
	 * Counts the time offsets between runs in this channel and the runs recorded in the other channel
	 */
	private class ReviewRuns extends Ruler {
		
		private Hashtable<Integer,Long> counters;
		private int bias;
		private Delay delay;
		private Integer peak;
		private long total;
		private RunMap map;
		
		private ReviewRuns(int bias,RunMap map) {
			counters = new Hashtable<Integer,Long>();
			peak = 0;
			total = 0;
			delay = new Delay(bias);
			this.bias = bias;
			this.map = map;
		}
		
		public long get(Integer idx) {
			Long l = counters.get(idx);
			if ( l == null ) return 0;
			return l;
		}
		
		/**
		 * increment, paint and restart share this object's lock, so paint never iterates counters
		 * while they are being updated or replaced.
		 */
		private synchronized void increment(int idx) {
			Integer in = idx;
			counters.put(in,get(in) + 1);
			total++;
			// The peak moves only when a key strictly beats the current peak count, so ties keep
			// the earlier peak.
			if ( get(in) > get(peak) ) peak = in;
		}
		
		private void countCrossing() {
			Integer crosses = getZN();
			if ( crosses == 2 ) {
				TreeSet<Long> runs = map.get(crosses);
				if ( runs != null ) {
					// For example getTime() 5000, bias 20 and a recorded time of 4900 give key
					// 5000-20-1-4900 = 79.
					long now = getTime() - bias - 1;
					for ( Long delta : runs ) increment((int)(now-delta));
				}
			}
		}
		
		public void digest(int sample) {
			int input = delay.get(sample);
			long now = getZV();
			super.digest(input);
			if ( now != getZV() ) if ( input > 0 ) countCrossing(); 
		}
		
		public int getOffset() {
			int offset = 0;
			// An offset is reported only after the delay has filled, when the peak has at least 50
			// counts and beats multipl times the per-slot average total/window.
			if ( !delay.isFilled() ) return 0;
			if ( get(peak) < 50 ) return 0;
			// With window 400 and total 50000, total is not above 400*200 = 80000, so multipl
			// stays 2 and the peak needs more than 125*2 = 250 counts.
			int multipl = 2;
			if ( total > map.getSize() * (16000/80) ) multipl = 1;
			if ( get(peak) > (int)(total/map.getSize())*multipl ) {
				// Narrows the window to the found delay plus twice bias.
				map.setSize(peak + bias*2);
				offset = peak;
			} else {
				// Once plenty of data has come in (multipl 1) and no peak stands out, the
				// histogram and delay are cleared so counting starts over.
				if ( multipl == 1 ) DiffPhaseLockFilter.this.restart();
			}
			return offset;
		}
		
		public synchronized void paint(Graphics2D canvas,Dimension size) {
			AffineTransform restore = canvas.getTransform();
			Color save = canvas.getColor();
			canvas.setColor(Color.WHITE);
			canvas.fillRect(0,0,size.width,size.height);
			double xscale = 1.0*size.width/map.getSize();
			// The vertical scale covers at least 100 counts; x spans the window, with each key
			// drawn shifted right by bias.
			int b = (int)Math.max(get(peak),100) + 1;
			double yscale = 1.0*size.height/b;
			canvas.scale(xscale,yscale);
			canvas.setColor(Color.BLACK);
			int avg = 0;
			int samples = 0;
			for ( Integer x : counters.keySet() ) {
				int y = (int)get(x);
				samples++;
				avg += y;
				canvas.drawRect(x + bias,y-2,1,2);
			}
			if ( samples > 1 ) {
				// The line sits at the sum divided by half the number of keys (integer division),
				// which is about twice the mean count.
				avg /= (samples/2);
				canvas.drawLine(0, avg, map.getSize(), avg);
			}
			// Marks key 0, since keys are drawn shifted by bias.
			canvas.drawLine(bias, 0, bias, b);
			canvas.setTransform(restore);
			canvas.setColor(save);
		}
		
		public synchronized void restart() {
			counters = new Hashtable<Integer,Long>();
			peak = 0;
			total = 0;
			delay.restart();
		}
		
	}
	
}
