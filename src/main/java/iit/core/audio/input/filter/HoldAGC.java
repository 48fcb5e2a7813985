/*
 * An AGC that wraps its source so every raw sample pulled is also pushed into a Delay sized by
 * length, and when the AGC's hasNoise() first turns true it replays buffered samples, scaled by
 * the current gain, before resuming live output. The fill field holds the state: -2 outside a
 * noise period, a positive count while replaying, 0 when replay ends, and -1 while live output
 * continues during noise.
 */
package iit.core.audio.input.filter;

import iit.core.audio.input.zeroc.Delay;
import iit.interfaces.audio.PullFilter;

public class HoldAGC extends AGC
{
  private Delay replay;
  private int fill = -2;
  private int length = 8000;
  public HoldAGC (PullFilter source, int length)
  {
    super(null,new AGCInit());
    this.length = length;
    setupSource(source);
  }
  public HoldAGC(PullFilter source, AGCInit init)
  {
    super(null,init);
    length = init.fade;
    setupSource(source);
  }
  private void setupSource(PullFilter source)
  {
    // length must be assigned before this runs, because it sizes the Delay.
    replay = new Delay(length);
    this.source = new NullFilter(source) 
    {
      public int getSample()
      {
        int out = super.getSample();
        replay.get(out);
        return out;
      }
    };
  }
  public int getSample()
  {
    if(fill > 0)
    {
      fill--;
      return (int)(replay.get(0) * getGain());
    }
    else if(fill == 0)
    {
      replay.restart();
      fill = -1;
    }
    int out = super.getSample();
    if(!hasNoise())
    {
      if(fill != -2)
        System.err.printf("// Marks end of noise period\n");
      fill = -2;
    }
    else if(fill == -2)
    {
      fill = replay.fill();
      System.err.printf("// New noise period begins. %d\n",fill);
      for(int i = length - fill; i > 0; i--)
      {
        replay.get(0);
      }
      out = getSample();
    }
    return out;
  }
}
