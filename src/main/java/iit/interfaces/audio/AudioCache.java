package iit.interfaces.audio;

/** Object used to manage a cache of audio files.
 */
public interface AudioCache {

    /** The name of the Controller Service */
    String SERVICE = AudioCache.class.getName();

    /** Notify the cache that we've finished, and everything in cache might as well be removed */
    void abort();

    /** Add a sample to the cache.
     *  Subsequent calls of getCached with a name
     */
    void addSample(byte[] buffer, int offset);

    /** Notify Cache at start of a SoundFile, so it knows sample boundaries.  Call with null at end when done. */
    void addToCache(String name);

    /** Stop caching audio files. */
    void endCaching();

    /**
    * @return null if name not found, or will find, otherwise return full path.
     *         Always called with name, in the same order caching was requested for that name.
    */
    String getCached(String name);

}
