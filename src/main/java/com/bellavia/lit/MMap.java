package com.bellavia.lit;

/**
 * Interface for random access byte arrays
 */
public interface MMap {
  /**
   * Modes are combined with OR, so READ | WRITE = 3.
   */
  static int READ = 0x00000001;
  static int WRITE = 0x00000002;
  /**
   * Allocator for MMap's
   */
  public interface Factory {
    MMap create(String path,int mode);
  }
  /**
   * Moves the position pointer
   */
  void position(int npos);
  /**
   * Gets the position pointer
   */
  int position();
  /**
   * Reads a chunk
   */
  int get(byte[] buf,int pos,int size);
  /**
   * Writes a chunk
   */
  void put(byte[] buf,int pos,int size);
  /**
   * Closes underlying resources
   */
  void close();
}
