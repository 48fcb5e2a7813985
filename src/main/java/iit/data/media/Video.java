/*
 * Transportable video entry holding only a file name.
 */
package iit.data.media;

import com.bellavia.lit.Transportable;

public class Video implements Transportable 
{
  public String filename;
}
