/*
 * Drives an AGC over a source and adds two behaviours around it. It counts runs of raw zero
 * samples and switches the AGC squelch to on_squelch after silence of them, and back to
 * off_squelch when a nonzero sample arrives. When a lead-in Delay exists, every raw sample also
 * goes into it, and at the start of a noise period the buffered samples are replayed, scaled by
 * the AGC gain, before live output resumes. setConfig and getConfig expose the settings by their
 * index in configs.
 */
package iit.core.audio.input.filter;

import com.bellavia.lit.Transportable;

import iit.core.audio.input.zeroc.Delay;
import iit.interfaces.audio.PullFilter;

public class LoopAGC implements PullFilter
{
  /**
   * Holds the most recently constructed instance; each constructor call overwrites it.
   */
  public static LoopAGC self;
  /**
   * Setting names, in the key order used by setConfig and getConfig.
   */
  public static String configs[] =
    { "On Sql"
    , "Off Sql"
    , "leadin"
    , "fade"
    , "avg"
    , "limit"
    , "window"
    , "floor"
    , "silence"
    , "target"
    };
  private int count = 0;
  private int silence = 16;
  private Delay replay = null;
  private int fill = -2;
  private int last = 0;
  double gap = 0.0;

  private PullFilter source;
  private AGC main;
  private double off_squelch;
  private double on_squelch;
  LoopAGCInit init;

  public void setConfig(int k, String value)
  {
    switch(k)
    {
      case 0:
        on_squelch = Double.parseDouble(value);
        // The off squelch stays gap below the on squelch: with gap 0.2, setting On Sql to 0.6
        // gives 0.4.
        off_squelch = on_squelch - gap;
        break;
      case 1:
        gap = Double.parseDouble(value);
        off_squelch = on_squelch - gap;
        break;
      case 2:
        init.leadin = Integer.parseInt(value);
        // Rebuilds the replay buffer at the new size, which also makes replay active when it was
        // null.
        replay = new Delay(init.leadin);
        break;
      case 3:
        init.agc.fade = Integer.parseInt(value);
        break;
      case 4:
        init.agc.avg = Integer.parseInt(value);
        break;
      case 5:
        init.agc.limit = Integer.parseInt(value);
        break;
      case 6:
        init.agc.window = Integer.parseInt(value);
        break;
      case 7:
        init.agc.floor = Integer.parseInt(value);
        break;
      case 8:
        silence = Integer.parseInt(value);
        break;
      case 9:
        init.agc.target = Integer.parseInt(value);
        break;
      default: throw new Error("BAD KEY " + k);
    }
  }
  public String getConfig(int k)
  {
    String par;
    switch(k)
    {
      case 0: par = String.format("%.3f", on_squelch); break;
      case 1: par = String.format("%.3f", gap); break;
      case 2: par = String.format("%d", init.leadin); break;
      case 3: par = String.format("%d", init.agc.fade); break;
      case 4: par = String.format("%d", init.agc.avg); break;
      case 5: par = String.format("%d", init.agc.limit); break;
      case 6: par = String.format("%d", init.agc.window); break;
      case 7: par = String.format("%d", init.agc.floor); break;
      case 8: par = String.format("%d", silence); break;
      case 9: par = String.format("%d", init.agc.target); break;
      default: throw new Error("BAD KEY " + k);
    }
    return par;
  }

  public LoopAGC(PullFilter source, Transportable init_)
  {
    // Throws ClassCastException when init_ is not a LoopAGCInit.
    this(source, (LoopAGCInit)init_);
  }
  public LoopAGC(PullFilter source, LoopAGCInit init_)
  {
    self = this;
    this.source = source;
    init = init_;
    if(init.leadin > 0)
      replay = new Delay(init.leadin);
    main = new AGC( new NullFilter(source)
    {
      public int getSample()
      {
        // Records each raw sample in last for the silence counter and feeds it into the replay
        // buffer before the AGC sees it.
        int out = last = super.getSample();
        if(replay != null)
          replay.get(out);
        return out;
      }
    }, init.agc);

    off_squelch = init.off_squelch;
    on_squelch = init.agc.squelch;
    gap = (on_squelch - off_squelch);
    silence = init.silence;
  }
  public int getRealSample()
  {
    int out = main.getSample();

    if(last == 0)
    {
      // Example with silence 16: sixteen zero samples raise count to 16, the seventeenth applies
      // on_squelch and sets count to 17, and further zeros change nothing.
      if(count == silence)
      {
        main.setSquelch(on_squelch);
        count++;
      }
      else if(count < silence)
      {
        count++;
      }
    }
    else
    {
      // Restores off_squelch only if the silence threshold had been reached.
      if(count >= silence)
        main.setSquelch(off_squelch);
      count = 0;
    }

    return out;
  }
  public int getSample()
  {
    int out;
    // Without a lead-in buffer the replay logic is skipped entirely.
    if(replay == null)
    {
      out = getRealSample();
    }
    else if(fill > 0)
    {
      fill--;
      // Replayed samples are scaled by the AGC's current gain and truncated to int.
      out = (int)(replay.get(0) * main.getGain());
    }
    else
    {
      if(fill == 0)
      {
        replay.restart();
        fill = -1;
      }
      out = getRealSample();
      if(!main.hasNoise())
      {
        if(fill != -2)
          System.err.printf("// Marks end of noise period\n");
        fill = -2;
      }
      else if(fill == -2)
      {
        // Advances the buffer by size() minus fill() steps, then recurses so the recursive result
        // replaces the live sample.
        fill = replay.fill();
        System.err.printf("// New noise period begins. %d\n", fill);
        for(int i = replay.size() - fill; i > 0; i--)
        {
          replay.get(0);
        }
        out = getSample();
      }
    }
    return out;
  }
  public boolean isVoice() { return main.hasNoise(); }
}
