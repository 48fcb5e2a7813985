package iit.utils;

import java.util.Date;

// A pulse, stamped with the time of its creation.

public class Pulse {
  /**
   * Milliseconds since the epoch, taken when the Pulse is constructed.
   */
  public long time = (new Date()).getTime();
}
