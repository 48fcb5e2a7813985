/*
 * Single-pole low-pass smoothing: each output moves a fraction alpha of the way from the previous
 * output toward the new input.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class LowPassFilter implements PullFilter
{
  private PullFilter source;
  private double sample;
  private double alpha;

  public LowPassFilter(PullFilter source, double freq)
  {
    this.source = source;
    // 16000 is the sample rate
    alpha = 1.0 / ((16000.0 / (2.0*Math.PI*freq)) + 1.0);
  }

  public int getSample()
  {
    int input = source.getSample();
    // With freq 1000, alpha is about 0.282, so from 0 a step to 1000 gives 282, then 484.
    sample += alpha * (input - sample);
    return (int)sample;
  }
}
