/*
 * Pulls each source sample through a Delay of length len and returns whatever Delay.get gives;
 * getPast reads back through the same Delay.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Delay;
import iit.interfaces.audio.PullFilter;

public class DelayFilter implements PullFilter {

	private PullFilter source;
	private Delay delay;
	
	public DelayFilter(PullFilter source,int len) {
		this.source = source;
		delay = new Delay(len);
	}
	
	@Override
	public int getSample() {
		return delay.get(source.getSample());
	}

	public int getPast(int offset) {
		return delay.getPast(offset);
	}
	
}
