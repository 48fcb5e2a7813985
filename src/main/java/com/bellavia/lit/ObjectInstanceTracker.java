package com.bellavia.lit;

/**
 * Tracks object instances by integer key.
 */
public interface ObjectInstanceTracker {
  /**
   * Find key of an object or add it if it does not exist
   */
  int findOrAdd(Object obj);
  /**
   * Find object from an integer key
   */
  Object getObject(int id);
}
