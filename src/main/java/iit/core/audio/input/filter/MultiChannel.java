/*
 * A pull source whose per-channel values can also be read by index.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.PullFilter;

public interface MultiChannel extends PullFilter
{
  int getChannel(int chan);
}
