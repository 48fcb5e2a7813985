package iit.core.audio.input.filter;

import java.util.Arrays;

/**
 * Circular buffer of ints; now is the next slot to write, which is also the oldest entry.
 */
public class Buffer 
{
  protected int[] buffer;
  protected int now;

  /** Create a buffer holding size samples */
  public Buffer(int size){
    buffer = new int[size];
    size *= 3;
  }
 
  /** 
   * Store a sample in the buffer, retrieve an older one 
   */
  public int putGet(int val){

    // A zero-length buffer passes samples straight through.
    int old = val;

    if (buffer.length != 0){
      old = buffer[now];
      buffer[now++] = val;
      if (now >= buffer.length) now = 0;
    }
    
    return old;
  }
  
  /** 
   * Store a sample in the buffer, retrieve the difference between the stored value
   * and the one retrieved
   */
  public int putReflect(int val){
    return val - putGet(val);
  }
 
  /** Get a past value */
  public int getPast(int offset){
    // Offset 0 is the newest sample; offset must stay below the length. E.g. size 4, now 1, offset
    // 2: index -2 + 4 = 2.
    int index = now - offset - 1;
    if (index < 0) index += buffer.length;
    return buffer[index];
  }
 
  /** Change a past value */
  public void setPast(int offset, int val){
    int index = now - offset - 1;
    if (index < 0) index += buffer.length;
    buffer[index] = val;
  }

 
  /** Get the oldest value */
  public int getOldest(){
    return buffer[now];
  }

  /** @returns a value in the future, that is the value offset samples after the oldest */
  public int getFuture(int offset){
  
    // Offset 0 is the oldest sample; offsets up to length - 1 wrap once.
    int index = now + offset;
    if (index >= buffer.length) index -= buffer.length;
    return buffer[index];
  }

  /** The length of the buffer */
  public int getSize(){
    return buffer.length;
  }

  /** Reset the entire buffer */
  public void reset(){
    Arrays.fill(buffer, 0);
    now = 0;
  }

  /** Reset the bufffer entirely to a specific value */
  public void reset(int value){
    Arrays.fill(buffer, value);
    now = 0;
  }

  /** Reset the buffer, copying values from another */
  public void reset(Buffer other){
    // other must be at least as long as this buffer.
    System.arraycopy(other.buffer, 0, buffer, 0, buffer.length);
    now = other.now;
  }

  /**
   * Get an interpolated value between the indicated entry and the next
   * 
   * @param n   the numerator
   * @param d   the denominator
   * @return    the interpolated value
   */
  public int interpolate(int index, int n, int d){

    int result;

    // There is no fraction:

    if(n == 0){
      result = getPast(index);
    }
    else {
      int v0 = getPast(index);
      int v1 = getPast(index + 1);

      // Integer division truncates towards zero. E.g. v0 10, v1 20, n 1, d 4: 10 + 10/4 = 12.
      result = v0 + (v1 - v0) * n / d;
    }
    return result;
  }

  /**
   * Get an interpolated value.
   * @param x   the numerator
   * @param y   the denominator
   * @return    the interpolated value
   */
  public int getAt(int x, int y){
    // x/y picks a fraction of the length. E.g. size 100, x 1, y 3: n 100, index 33, rem 1, so a
    // third of the way from past 33 to past 34.
    int n = getSize() * x;
    int index = n / y;
    int rem = n - y * index;

    return interpolate(index, rem, y);
  }

  /** Get a string repesentation of the last n samples */
  public String toString(int n){
    StringBuilder sb = new StringBuilder();

    // Newest first, with no separator between values.
    int index = now - 1;
    
    while (n > 0){

      if (index < 0) index += buffer.length;
      sb.append(buffer[index]);
      n--;
      index--;
    }

    return sb.toString();
  }
}
