/*
 * Implements MMap over a MappedByteBuffer that covers the whole file at its length when opened. A
 * file must therefore be sized before it is mapped, as MMStringMap.save does.
 */
package com.bellavia.lit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedBufferMMap implements MMap {


  int flags = 0;
  MappedByteBuffer buffer;

  public MappedBufferMMap(String path,int flags) throws IOException {
    this.flags = flags;
    String mode = "";
    // READ alone opens the file with "r" and maps it read-only; READ|WRITE gives "rw" and a
    // read-write map.
    if ((this.flags & MMap.READ) != 0)
      mode += "r";
    if ((this.flags & MMap.WRITE) != 0)
      mode += "w";
    FileChannel.MapMode openMode = FileChannel.MapMode.READ_ONLY;
    if (mode.equals("rw")) openMode = FileChannel.MapMode.READ_WRITE;
    System.err.println("Opening map "+path+" with "+mode+":"+openMode);
    RandomAccessFile raf = new RandomAccessFile(path,mode);
    FileChannel channel = raf.getChannel();
    buffer = channel.map(openMode,0,raf.length());
  }

  public MappedBufferMMap(File f,int flags) throws IOException {
    this(""+f,flags);
  }

  public void position(int npos) {
    ((Buffer) buffer).position(npos);
  }

  public int position() {
    return buffer.position();
  }

  /**
   * Reads exactly size bytes and advances the position; if fewer remain, the buffer throws
   * BufferUnderflowException.
   */
  public int get(byte[] buf,int pos,int size) {
    buffer.get(buf,pos,size);
    return size;
  }

  public void put(byte[] buf,int pos,int count) {
    buffer.put(buf,pos,count);
  }

  public void close() {
  }
}
