/*
 * Serves samples one at a time from a buffer that is refilled in blocks from an AudioInput.Stream.
 */
package iit.core.audio.input.filter;

import iit.interfaces.audio.AudioInput;
import iit.interfaces.audio.PullFilter;

/**
 * Turns an AudioInput.Stream into a PullFilter
 *
 */

public class AudioInputStreamFilter implements PullFilter
{
  private AudioInput.Stream source;
  private int[] buffer;
  private int getp;

  /**
   * Wrap an audio stream.
   */
  public AudioInputStreamFilter(AudioInput.Stream s, int size)
  {
    source = s;
    buffer = new int[size];
    // Starting getp at size forces a fill on the first call.
    getp = size;
  }

  public int getSample()
  {
    if (getp >= buffer.length) {
      long num = source.getSamples(buffer);
      // A negative count ends the whole JVM with status 0.
      if (num < 0) {
        System.err.println("** AudioInputStreamFilter: Reached end of input stream: exiting **");
        System.exit(0);
      }
      getp = 0;
    }
    return buffer[getp++];
  }
}
