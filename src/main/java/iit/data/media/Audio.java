/*
 * Transportable audio entry: file name and volume, initially 1.0.
 */
package iit.data.media;

import com.bellavia.lit.Transportable;

public class Audio implements Transportable 
{
  public String filename;

  public float volume = 1.0f;
}
