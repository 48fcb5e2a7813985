/*
 * Contract for a component taking timestamped int buffers, with a settable client and reset.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.AudioClassifier;

public interface MultiPowerInterface
{
  void reset();
  void setClient(AudioClassifier.Client client);
  void addBuffer(long timestamp, int[] shorts, int shorts_len);
}
