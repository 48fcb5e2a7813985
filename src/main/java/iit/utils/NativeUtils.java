package iit.utils;

public class NativeUtils {
  public static native void nativeBytesToInts(byte in[], int inStart, int len,
      int out[], int outStart);

  public static native void nativeIntsToShorts(int[] in, int inStart, int len,
      short[] out, int outStart);

  public static native double nativeIntsToShortsWithScaling(int[] in,
      int inStart, int len, short[] out, int outStart, double scale,
      double gain);

  public static native void nativeIntsToBytes(int[] in, int inStart, int len,
      byte[] out, int outStart);

  public static native void nativeIntsToBytesWithScaling(int[] in, int inStart,
      int len, byte[] out, int outStart, double scale);

  /**
   * loaded records that load has run; failed records that native code is unusable, which switches
   * every method to its Java fallback.
   */
  private static boolean loaded = false;
  private static boolean failed = false;

  public static void bytesToInts(byte in[], int inStart, int len, int out[],
      int outStart) {
    // Ranges are checked in Java before either path runs, and a bad range throws Error.
    if (inStart + len > in.length) {
      throw (new Error("bytesToInts instart + len > in.length"));
    }
    // len counts bytes and each pair becomes one int, so out needs len/2 slots and len is expected
    // to be even.
    if (outStart + len / 2 > out.length) {
      throw (new Error("bytesToInts outstart + len/2 > out.length"));
    }
    if (!failed) {
      nativeBytesToInts(in, inStart, len, out, outStart);
    } else {
      int last = inStart + len;

      while (inStart < last) {
        // Little-endian: the low byte is unsigned and the high byte is sign-extended, so 0x34,0x12
        // gives 4660 and 0xFF,0xFF gives -1.
        out[outStart++] = (in[inStart] & 0xff) | (in[inStart + 1] << 8);
        inStart += 2;
      }
    }
  }

  public static void intsToBytes(int in[], int inStart, int len, byte out[],
      int outStart) {
    if (inStart + len > in.length) {
      throw (new Error("bytesToInts instart + len > in.length"));
    }
    // len counts ints, each written as two bytes, so out needs len*2 slots.
    if (outStart + len * 2 > out.length) {
      throw (new Error("bytesToInts outstart + len/2 > out.length"));
    }
    if (!failed) {
      nativeIntsToBytes(in, inStart, len, out, outStart);
    } else {
      int last = inStart + len;

      while (inStart < last) {
        // Low byte first; bits above 16 are dropped, so 0x12345 writes 0x45 then 0x23.
        out[outStart++] = (byte) (in[inStart] & 0xff);
        out[outStart++] = (byte) ((in[inStart] >> 8) & 0xff);
        inStart++;
      }
    }
  }

  public static void intsToBytesWithScaling(int in[], int inStart, int len,
      byte out[], int outStart, double scale) {
    if (inStart + len > in.length) {
      throw (new Error("bytesToInts instart + len > in.length"));
    }
    if (outStart + len * 2 > out.length) {
      throw (new Error("bytesToInts outstart + len/2 > out.length"));
    }
    if (!failed) {
      nativeIntsToBytesWithScaling(in, inStart, len, out, outStart, scale);
    } else {
      int last = inStart + len;
      int intermediate;

      while (inStart < last) {
        // The product is truncated toward zero before packing, so 1000 at scale 0.5 writes
        // 0xF4,0x01.
        intermediate = (int) (in[inStart] * scale);
        out[outStart++] = (byte) (intermediate & 0xff);
        out[outStart++] = (byte) ((intermediate >> 8) & 0xff);
        inStart++;
      }
    }
  }

  /**
   * Convert a series of ints to shorts
   * 
   * @param in
   *          the input integers
   * @param inStart
   *          the first int to use
   * @param len
   *          number of integers to process
   * @param out
   *          the output shorts
   * @param outStart
   *          the first short to write into
   */
  public static void intsToShorts(int[] in, int inStart, int len, short[] out,
      int outStart) {
    if (inStart + len > in.length) {
      throw (new Error("intsToShorts instart + len > in.length"));
    }
    if (outStart + len > out.length) {
      throw (new Error("intsToShorts outstart + len > out.length"));
    }
    if (!failed) {
      nativeIntsToShorts(in, inStart, len, out, outStart);
    } else {
      int last = inStart + len;
      while (inStart < last) {
        // The cast keeps the low 16 bits, so 40000 becomes -25536.
        out[outStart++] = (short) in[inStart++];
      }
    }
  }

  /**
   * Convert ints to shorts with optional scaling. With a gain <= 0 automatic
   * gain control is applied: if the root mean square value of the input is
   * above 1 the samples are scaled so that it becomes the given scale,
   * otherwise they are copied unscaled. With a gain > 0 every sample is
   * multiplied by that gain.
   * 
   * @param in
   *          the input integers
   * @param inStart
   *          the first int to use
   * @param len
   *          number of integers to process
   * @param out
   *          the output shorts
   * @param outStart
   *          the first short to write into
   * @param scale
   *          the target root mean square level when autoscaling
   * @param gain
   *          >0 for fixed gain, <=0 to set the gain to the range of the input
   *          data.
   * @return the measured root mean square value when autoscaling, otherwise
   *         the scale
   */

  public static double intsToShortsWithScaling(int[] in, int inStart, int len,
      short[] out, int outStart, double scale, double gain) {
    if (inStart + len > in.length) {
      throw (new Error("intsToShorts instart + len > in.length"));
    }
    if (outStart + len > out.length) {
      throw (new Error("intsToShorts outstart + len > out.length"));
    }

    if (!failed) {
      return nativeIntsToShortsWithScaling(in, inStart, len, out, outStart,
          scale, gain);
    } else {
      int last = inStart + len;
      double rms = 0.0;

      // Example: samples 100 and -100 give rms 100, and with scale 1000 the gain is 10.
      if (gain <= 0.0) {
        // Autoscale

        gain = 1.0;

        for (int i = inStart; i < last; i++) {
          rms += (double) (in[i] * in[i]);
        }

        // With len 0 the rms stays 0 and the gain stays 1.
        if (len > 0) {
          rms = Math.sqrt(rms / (double) len);

          if (rms > 1) {
            gain = scale / rms;
          }
        }
      } else {
        // With a fixed gain the scale is returned instead of a measured level.
        rms = scale;
      }

      while (inStart < last) {
        // The scaled value is truncated and cast to short, so results beyond 16 bits wrap.
        out[outStart++] = (short) (in[inStart++] * gain);
      }

      return rms;
    }
  }

  // Check to see if using native methods has failed
  public static synchronized boolean loaded() {
    // Reports whether native code is usable, not whether loading was tried.
    return !failed;
  }

  public static synchronized void load() {
    // Runs once; both the opt-out and a failed load set loaded, so loading is never retried.
    if (!loaded) {
      String useNative = System.getProperty("loadNativeIIT");

      // Setting the loadNativeIIT property to false or no, in any case, forces the Java fallbacks.
      if (useNative != null
          && (useNative.equalsIgnoreCase("false") || useNative
              .equalsIgnoreCase("no"))) {
        System.err.println("NOT LOADING NATIVE IIT loadNativeIIT=" + useNative);
        failed = true;
        loaded = true;
        return;
      }

      loaded = true;
      try {
        System.loadLibrary("iitjni");
      } catch (Throwable t) {
        System.err.println("Loading of native methods failed");
        t.printStackTrace();
        failed = true;
      }
    }
  }

  static {
    load();
  }
}
