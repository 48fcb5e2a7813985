package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;
import iit.utils.CyclicByteBuffer;

/**
	* A null filter.
	* Just implements the PullFilter, passing samples through from its source
	* 
	*/

public class NullFilter implements PullFilter
{
	/**
		* Where does the data come from
		*/
	private PullFilter source;


	/**
		* Fills up the array with samples from
		*@param data  fill this up
		*@param source where do we get the samples
		*/
	public static void fill(int[] data, PullFilter source)
	{
		// Pulls exactly data.length samples, one per element.
		for (int i=0; i< data.length; i++)
			data[i]=source.getSample();

	}

	/**
		* Fills up the array with samples from
		*@param data  fill this up
		*@param source where do we get the samples
		*/
	public static void fill(byte[] data, PullFilter source)
	{
		// Each sample takes two bytes, so data.length/2 samples are pulled, rounded up for an odd
		// length.
		for (int i=0; i< data.length;i+=2)
		{
			int sample=source.getSample();
			CyclicByteBuffer.sampleToBytes(data,i,sample);
		}

	}


	/**
		*@param source el source
		*/
	public NullFilter(PullFilter source)
	{
		this.source=source;
	}
	public NullFilter()
	{
	}
	public void setSource(PullFilter source)
	{
		this.source=source;
	}


	public int getSample()
	{
		// With the no-argument constructor, the source must be set first, or this throws
		// NullPointerException.
		return source.getSample();
	}
}
