package iit.core.audio.input.filter;

import com.bellavia.lit.Transportable;

public class LoopAGCInit implements Transportable
{
  /**
   * Replay delay length in samples; 0 or less disables replay.
   */
  public int leadin = 1600;
  public AGCInit agc;
  public double off_squelch; // Squelch used while the input is active
  public int silence = 160;  // Number of silent samples before switching to the on squelch
}
