/*
 * Stores cache objects in two files: an index of 4-byte record offsets, one per id, and a record
 * file where each record is a 4-byte length, a 1-byte type and the serialized bytes. cacheObject
 * hands out ids 1, 2, 3 and so on in memory. save appends the ids not yet on disk, and load maps
 * existing files so that later ids continue after them. loadObject and objAtEquals read records
 * back through the index, and load must come before any cacheObject call.
 */
package com.bellavia.lit;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.IdentityHashMap;

public class MMObjectSet {
  MMap index = null; // one int offset into objects per object id
  MMap objects = null;
  /**
   * Count of ints in the mapped index file, header included, so ids 1 to nmapped-1 are on disk.
   */
  int nmapped = 0;
  int nobjs = 0;
  int buflen = 1000;

  byte[][] buffers = {new byte[buflen],new byte[buflen],new byte[buflen],new byte[buflen],new byte[buflen],new byte[buflen]};
  private int load_recursion = 0;
  long tot_ser = 0;
  long tot_write = 0;
  byte[] t = new byte[1];
  byte[] cmp_buffer = new byte[200];
  MMCache cache;
  /**
   * Identity map, so objects that are equal but distinct get separate ids.
   */
  IdentityHashMap<Object,Integer> inmap;

  public MMObjectSet(MMCache cache) {
    this.cache = cache;
    inmap = new IdentityHashMap<Object,Integer>();

  }

  public int get(Object x) {
    Integer ret = inmap.get(x);
    return ret == null ? -1 : ret;
  }

  public Object get(int id) {
    return id <= 0 ? null : cache.loaded.get(id);
  }

  public int cacheObject(Object obj) {
    Integer key = inmap.get(obj);
    if (key != null) return key;
    nobjs++;
    cache.loaded.add(obj,nobjs);
    inmap.put(obj,nobjs);
    return nobjs;
  }

  private int getIndex(int id) {
      index.position(id*4);
      return cache.getInt(index);
  }


  /**
   * Returns null for ids of 0 or less, for ids not in the mapped files and for TYPE_NULL records.
   * For id 3 the offset is read at index byte 12.
   */
  Object loadObject(int id) {
    if (id <= 0 || id >= nmapped)
      return null;

    int pos = getIndex(id);
    objects.position(pos);
    int size = cache.getInt(objects);

    byte type = cache.getByte(objects);
    if (type == MMCache.TYPE_NULL)
      return null;

    byte[] ser;

    // reuse a per-recursion-level buffer when the object fits
    if (load_recursion >= buffers.length)
      ser = new byte[size];
    else if (size > buflen)
      ser = new byte[size];
    else
      ser = buffers[load_recursion];
    objects.get(ser,0,size);
    try {
      // Raised before deserialize, so a loadObject reached from inside it takes the next buffer
      // instead of overwriting this one.
      load_recursion++;
      return cache.deserialize(type,ser,size);
    } finally {
      load_recursion--;
    }
  }


  public void save(String dir,String prefix) throws Exception {
    File iDir = new File(dir);
    boolean append = false;
    if (nmapped > 0)
      append = true;
    File fInd = new File(iDir,prefix+"_ind.mmap");
    DataOutputStream index = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fInd,append)));
    File fObj = new File(iDir,prefix+"_objs.mmap");
    DataOutputStream objects = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fObj,append)));
    // Offsets start at 4 because each file begins with a 4-byte header int; when appending, the
    // next record starts at the current file length.
    int counter = 4;
    if (!append) {
      index.writeInt(0xBEADED);
      objects.writeInt(0xBEADED);
    } else {
      counter = (int) fObj.length();
    }
    long time = System.currentTimeMillis();
    // Writes ids nmapped to nobjs, skipping 0; with nmapped 5 and nobjs 7 it appends ids 5, 6 and
    // 7.
    for (int i=nmapped;i<=nobjs;i++) {
        if (i == 0) continue;
        Object ob = cache.get(i);
        index.writeInt(counter);
        counter += putObject(objects,ob);
    }

    index.close();
    objects.close();
  }

  /**
   * Returns the bytes written: 4 for the length, 1 for the type byte left in t, plus the payload.
   */
  int putObject(DataOutputStream objects,Object ob)  throws Exception {
    long time = System.currentTimeMillis();
    byte[] b = cache.serialize(ob,t);
    tot_ser += System.currentTimeMillis()-time;

    time = System.currentTimeMillis();
    objects.writeInt(b.length);
    objects.write(t);
    objects.write(b);
    tot_write += System.currentTimeMillis()-time;

    return 5+b.length;
  }

  public void load(String dir,String prefix) throws IOException {
    if (inmap.size() > 0)
      throw new Error("Calling load after using put is not allowed");
    File iDir = new File(dir);
    File fInd = new File(iDir,prefix+"_ind.mmap");
    File fObj = new File(iDir,prefix+"_objs.mmap");

    RandomAccessFile raf = new RandomAccessFile(fInd,"r");
    // The header takes slot 0, so a 44-byte index gives nmapped 11 and ids 1 to 10.
    nmapped = (int)(raf.length()/4);
    nobjs = nmapped-1;

    index = cache.map(""+fInd,MMap.READ);
    objects = cache.map(""+fObj,MMap.READ);

  } // load


  /**
   * pos is an object id. The length and type checks run before any bytes are copied, and a fresh
   * array replaces cmp_buffer only for records over 200 bytes.
   */
  boolean objAtEquals(int pos,byte type,byte[] value,int size) {
    pos = getIndex(pos);

    objects.position(pos);
    int cmpSize = cache.getInt(objects);
    if (cmpSize != size) return false;

    byte _type = cache.getByte(objects);
    if (_type != type)
      return false;

    size = cmpSize;
    byte[] buffer = cmp_buffer;
    if (size > buffer.length)
      buffer = new byte[size];
    objects.get(buffer,0,size);

    for (int i=0;i<size;i++) {
      if (value[i] != buffer[i])
        return false;
    }
    return true;
  }
}
