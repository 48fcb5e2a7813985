/*
 * Wraps a memory-mapped file held by the native library behind the MMap interface, keeping only an
 * integer handle that each method passes to its native counterpart. getFactory hands out one
 * shared factory, built on first use, whose create returns null instead of throwing when mapping
 * fails.
 */
package iit.utils;

import com.bellavia.lit.MMap;

import java.io.File;
import java.io.IOException;

// Use the native Memory mapping code

public class NativeMMap implements MMap {
  private int nativeInstance;

  /**
   * Built lazily by getFactory and reused by later calls.
   */
  static Factory factory;

  public static Factory getFactory() {
    if (factory != null) {
      return factory;
    }

    // Nothing is cached while native loading has failed, so every later call checks again and
    // returns null.
    if (!NativeUtils.loaded()) {
      return null;
    }

    factory = new Factory() {
      public MMap create(String name, int size) {
        NativeMMap m;

        try {
          m = new NativeMMap(name, size);
        } catch (Exception e) {
          e.printStackTrace();
          m = null;
        }
        return m;
      }
    };
    return factory;
  }

  public NativeMMap(String fname, int rwmode) throws IOException {
    File f = new File(fname);
    long len;

    if (!f.canRead()) {
      throw new IOException("Cant read " + fname);
    }

    byte[] fb = fname.getBytes();

    // The length is narrowed to int and passed with the name's bytes in the platform default
    // encoding and their count.
    len = f.length();
    nativeInstance = nativeCreateMMap(fb, fb.length, (int) len, rwmode);
    // A handle of zero or below means the native mapping failed.
    if (nativeInstance <= 0) {
      throw new IOException("Cant map " + fname);
    }
    System.err.println("CREATED NATIVE MMAP");
  }

  public static native int nativeCreateMMap(byte fileName[], int len,
      int fileSize, int mode);

  public static native void nativeMMapClose(int inst);

  public static native void nativeSetMMapPosition(int inst, int position);

  public static native int nativeGetMMapPosition(int inst);

  public static native int nativeMMapGet(int inst, byte out[], int len,
      int offset);

  public static native void nativeMMapPut(int inst, byte out[], int len,
      int offset);

  public void position(int position) {
    nativeSetMMapPosition(nativeInstance, position);

  }

  public int position() {
    return nativeGetMMapPosition(nativeInstance);
  }

  public int get(byte[] out, int len, int offset) {
    return nativeMMapGet(nativeInstance, out, len, offset);
  }

  public void put(byte[] in, int len, int offset) {
    nativeMMapPut(nativeInstance, in, len, offset);
  }

  public void close() {
    nativeMMapClose(nativeInstance);
  }
}
