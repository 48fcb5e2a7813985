/*
 * Lets several readers each see the whole source stream through one ring buffer of size entries,
 * using one read pointer per channel and a shared write pointer. A reader that has caught up pulls
 * a new source sample for everyone, and getSample() with no argument rotates through the channels.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class DupFilter implements MultiChannel {

	private int buffer[];
	private int getp[];
	private int putp;
	PullFilter source;
	private int channels;
	private int sample;
	private int channel;
	
	public DupFilter(PullFilter source,int channels,int size) {
		this.channels = 2;
		this.channel = 0;
		this.source = source;
		this.channels = channels;
		buffer = new int[size];
		getp = new int[channels];
	}
	
	public int getSample(int ch) {
		if ( getp[ch] == putp ) loadSample();
		int out = buffer[getp[ch]++];
		if ( getp[ch] >= buffer.length ) getp[ch] = 0;
		return out;
	}
	
	private void loadSample() {
		buffer[putp++] = source.getSample();
		if ( putp >= buffer.length ) putp = 0;
		// When the write pointer lands on a lagging reader, that reader skips ahead and loses its
		// oldest unread sample, so it never reads new data as old.
		for ( int i = 0 ; i < getp.length ; i++ ) if ( putp == getp[i] ) {
			getp[i]++;
			if ( getp[i] >= buffer.length ) getp[i] = 0;
		}
	}
	
	public int getSample() {
		int ch = channel++;
		if ( channel >= channels ) channel = 0;
		return getSample(ch);
	}
	
	@Override
	public int getChannel(int ch) {
		return getSample(ch);
	}

}
