/*
 * Outputs the gap between two followers that chase the input at different maximum speeds per
 * sample, so a step shows up briefly and then decays to zero.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public class InertialTunnelFilter implements PullFilter
{
  private PullFilter source;
  private int lasthi, lastlo;
  private int upper, lower;

  public InertialTunnelFilter(PullFilter source, int lower, int upper)
  {
    this.source = source;
    this.lower = lower;
    this.upper = upper;
  }

  private int inertial(int target, int last, int vel)
  {
    int next;
    if(last > target)
      next = Math.max(last - vel, target);
    else
      next = Math.min(last + vel, target);
    return next;
  }

  public int getSample()
  {
    int out = source.getSample();
    lasthi = inertial(out, lasthi, upper);
    lastlo = inertial(out, lastlo, lower);
    // Example: with upper 50, lower 10 and both followers at 0, a steady input of 100 gives 40,
    // then 80, then 70, falling to 0 by the tenth sample.
    return lasthi - lastlo;
  }
}
