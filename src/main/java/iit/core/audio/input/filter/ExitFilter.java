/*
 * Passes samples through and stops the JVM with exit status 0 once total is reached; the call that
 * reaches total exits before pulling, so total-1 samples are returned.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class ExitFilter implements PullFilter {

	private PullFilter source;
	private long total;
	private long count;
	private long report;
	private long reported;
	private long start;
	
	public ExitFilter(PullFilter source,long total,int reports) {
		this.source = source;
		this.total = total;
		if ( reports > 0 ) report = this.total / reports;
		// With total 1000 and reports 4, report is 250 and reported starts at -250, so progress
		// lines go to stderr at counts 0, 250, 500 and 750.
		reported = -report;
	}
	
	@Override
	public int getSample() {
		if ( report > 0 ) {
			long milli;
			if ( count == 0 ) { 
				milli = 0;
				start = System.currentTimeMillis();
			} else {
				milli = System.currentTimeMillis()-start;
			}
			if ( count >= reported + report ) {
				int percent = (int)(100*count/total);
				double rate = 1000.0*count/milli;
				System.err.printf("%7d %d %% %.2f samples/sec\n",milli,percent,rate);
				reported = count;
			}
		}
		if ( ++count >= total ) System.exit(0);
		return source.getSample();
	}
	
}
