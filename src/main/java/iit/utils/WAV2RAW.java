/*
 * Converts a WAV stream to raw 16-bit samples at 16000 Hz: the constructor consumes the 44-byte
 * header to learn the input rate, and read passes bytes through when rates match or else resamples
 * by linear interpolation and a single-pole low-pass filter. Phase, previous sample, filter output
 * and buffer position persist between calls so resampling resumes where it stopped.
 */
package iit.utils;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WAV2RAW {
  private InputStream source;

  private byte buffer[];

  private int samples[];
  private int next;
  private int end;
  private int index;
  private int last;
  private int out;
  private int inRate;
  private int outRate = 16000;

  /**
   * Loops because one read may return fewer bytes than asked; a stream ending first raises
   * EOFException.
   */
  private static void readN(InputStream in, byte b[], int start, int len)
      throws IOException {
    int n;

    while (len > 0) {
      n = in.read(b, start, len);
      if (n <= 0) {
        throw (new EOFException("Insufficient data"));
      }
      len -= n;
      start += n;
    }
  }

  private byte[] header = new byte[44];
  private double alpha;

  public WAV2RAW(InputStream in) throws IOException {
    source = in;
    readN(source, header, 0, 44);
    // Little-endian 32-bit value at offset 24, the sample rate in the standard WAV header.
    inRate = (((int) header[24]) & 0xff) | ((((int) header[25]) & 0xff) << 8)
        | ((((int) header[26]) & 0xff) << 16)
        | ((((int) header[27]) & 0xff) << 24);

    // Low-pass filter coefficient for the output bandwidth
    alpha = 0.6110154703516573;

    samples = new int[2500];
    buffer = new byte[2 * samples.length];
  }

  // Linear interpolation resampling with a single-pole low-pass filter
  public int read(byte[] out, int offset, int len) throws IOException {
    if (inRate == outRate) {
      return source.read(out, offset, len);
    }

    int l2 = 0;
    int n;

    while (l2 < len) {
      if (next >= end) {
        n = source.read(buffer);
        if (n <= 0) {
          // At end of input the bytes already produced are returned; only an empty call passes on
          // the source's 0 or -1.
          return l2 > 0 ? l2 : n;
        }
        NativeUtils.bytesToInts(buffer, 0, n, samples, 0);
        end = n / 2;
        next = 0;
      } else {
        // Phase accumulator: adding outRate per input sample and emitting on reaching inRate
        // yields one output per three inputs for 48000 to 16000, and two outputs per input for
        // 8000 to 16000; outputs that don't fit in len follow in the next call.
        index += outRate;
        while (index >= inRate && l2 < len) {
          index -= inRate;
          n = samples[next];
          // After the subtraction index is the overshoot, weighting the previous sample by
          // index/inRate; with inRate 44100 the third input takes index to 48000, leaving 3900, so
          // last gets weight 3900/44100.
          n = n + (last - n) * index / inRate;

          // The field is an int, so the compound assignment truncates the filtered value each
          // step.
          this.out += alpha * (n - this.out);
          n = this.out;
          if (n > 32767) {
            n = 32767;
          } else if (n < -32767) {
            n = -32767;
          }
          CyclicByteBuffer.sampleToBytes(out, offset, n);
          offset += 2;
          l2 += 2;
        }
        last = samples[next++];
      }
    }
    return l2;
  }

  public void close() throws IOException {
    source.close();
  }

  public static void main(String args[]) throws Exception {
    WAV2RAW w2r = new WAV2RAW(new FileInputStream(args[0]));
    byte[] b = new byte[3200];
    int l;

    System.err.println("inRate " + w2r.inRate);
    for (;;) {
      l = w2r.read(b, 0, b.length);
      if (l <= 0) {
        break;
      }
      System.out.write(b, 0, l);
    }

  }
}
