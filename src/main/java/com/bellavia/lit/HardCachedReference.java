/*
 * Keeps a strong reference to the object looked up from cache by id. get fetches it on first use
 * and returns the held object afterwards.
 */
package com.bellavia.lit;

public class HardCachedReference<T> extends CachedReference<T> implements Transportable {

  protected T obj = null;
  
  public HardCachedReference () {
    super ();
  }

  public HardCachedReference (MMCache cache,int id) {
    super (cache,id);
  }

  public T get () {
    // A null lookup is not remembered, so the cache is asked again on the next call.
    return (obj != null) ? obj : (obj = (T) cache.get (id));
  }
}
