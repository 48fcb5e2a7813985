/*
 * Returns the delayed input minus a smoothed value taken from a chain of order halving averages.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Delay;
import iit.interfaces.audio.PullFilter;

/**
 * Average Bias canceller.. However constant with time..
 */ 

public class BiasFilter implements PullFilter
{
  private PullFilter source;
  int[] current;
  Delay main;


  public BiasFilter(PullFilter src, int order)
  {
    source = src;
    current = new int[order];
    main = new Delay(order);
  }
  
  public int getSample()
  {
    int val = source.getSample();

    int tmp = main.get(val);
    
    // Example with order 1: a stored 10 and a new 20 give an average of 15, and 20 is stored for
    // the next call.
    for(int i=0; i < current.length; i++){

      /* Find new average */
      int avg = (current[i] + val)/2;

      /* Store and advance */
      current[i] = val;
      val = avg;
    }

    return tmp - val;
  }
}
