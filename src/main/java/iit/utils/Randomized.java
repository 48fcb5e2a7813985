/*
 * Picks a random element from an array of options, drawing from one Random shared by all
 * instances.
 */
package iit.utils;

import java.util.Random;

public class Randomized<T> {
  public static Random random = new Random();
  
  public static int nextInt(int i) {
    // Locking the shared generator makes concurrent callers draw in turn.
    synchronized(random) {
      return random.nextInt(i);
    }
  }
  private T options[];

  public Randomized(T[] options) {
    this.options = options;
  }

  /**
   * @return the options
   */
  public T[] getOptions() {
    return options;
  }

  /**
   * @param options
   *          the options to set
   */
  public void setOptions(T[] options) {
    this.options = options;
  }

  public T get() {
    // An empty options array makes nextInt throw IllegalArgumentException.
    return options[nextInt(options.length)];
  }

}
