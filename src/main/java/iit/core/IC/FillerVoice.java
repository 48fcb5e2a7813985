/*
 * Yields each filler string once, in array order, wrapped in a Manuscript, and then stops without
 * starting over.
 */
package iit.core.IC;

import iit.data.speech.synthesis.Manuscript;

import java.util.Iterator;

public class FillerVoice implements Iterator<Manuscript> {

	static private String [] default_fillers = new String[] 
	{". ",". ",". ","tick, tock: thinking. thinking.",
					 "waiting","waiting.","waiting and waiting.",
					 "waiting","waiting.","waiting and waiting.",
					 "waiting","waiting.","waiting and waiting.",
					 "waiting","waiting.","waiting and waiting.",
					 "waiting","waiting.","waiting and waiting."};
	
	private int i = 0;
	private String [] fillers;
	
	public FillerVoice(String [] _fillers)
	{
		// A null array gives an iterator that is empty from the start.
		fillers = _fillers == null ? new String[0] : _fillers;
	}
	
	public FillerVoice()
	{
		this(default_fillers);
	}
	
	@Override
	public boolean hasNext() 
	{ 
		return i < fillers.length; 
	}

	@Override
	public Manuscript next() 
	{ 
		// Past the end it returns null instead of throwing.
		return i < fillers.length ? new Manuscript(fillers[i++]) : null; 
	}

	@Override
	public void remove() 
	{ 
		// Removal is not supported; it always throws an Error.
		throw new Error("BAD PROGRAM"); 
	}
	
	
	
	
}
