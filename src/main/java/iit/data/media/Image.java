/*
 * Transportable image entry: file name and an integer duration.
 */
package iit.data.media;

import com.bellavia.lit.Transportable;

public class Image implements Transportable 
{
  public String filename;

  public int duration;
}
