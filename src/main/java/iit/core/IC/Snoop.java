package iit.core.IC;

import iit.data.IC.Speech;
import iit.debug.module.DebugModule;
import iit.interfaces.IC.SnoopFilter;

import java.util.LinkedList;

public class Snoop implements SnoopFilter {

private long length;
	
	/**
	 * Accepts speech whose length lies in [interrupt length / 2, interrupt length).
	 * Lengths are kept in samples, 16 per ms.
	 */
	public Snoop(long ms) {
		length = 16 * ms;
	}

	public boolean shouldRecognize(LinkedList<Speech> buf) 
	{
		// Drops non-matching speech from the head until one fits, leaving the match first. For ms
		// = 1000, length = 16000, so 8000..15999 samples (500–999 ms) match.
		while (buf.size() > 0)
		{
			Speech speech = buf.peek();
			int len = speech.getLength();
			
			if (len < length && len >= length / 2)
			{
				DebugModule.debug("speech of %d ms matches %d ms\n",len / 16,length / 16);
				return true;
			}
			DebugModule.debug("speech of %d ms is a mismatch for %d ms \n",len / 16,length / 16);
			
			// reject the speech we should not continue trying to recognize
			buf.poll();
		}
		
		return false;
	}
	
	public String toString()
	{
		return String.format("[%d ms]",length/16);
	}
	
}
