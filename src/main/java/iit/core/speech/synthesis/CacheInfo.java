/*
 * Plain transportable record of a text, when, size, file name and cached flag.
 */
package iit.core.speech.synthesis;

import com.bellavia.lit.Transportable;

public class CacheInfo implements Transportable 
{
  public String text;

  public long when;

  public int size;

  public String file;

  public boolean cached;
}
