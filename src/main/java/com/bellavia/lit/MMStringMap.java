/*
 * Maps strings, themselves stored as cache objects, to their object id and a mapped int value.
 * Recent puts are kept in inmap and valmap, and older entries in a memory-mapped hash file. Each
 * file slot is two ints, string id then mapped value, with id 0 meaning empty, and an int after
 * the last slot holds the string count. Lookups check the maps first, then probe the file and
 * match stored string bytes through cache.objects.objAtEquals. save writes a larger merged table
 * and clears memory, and load must run before any put.
 */
package com.bellavia.lit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

public class MMStringMap {
  static final int RESET = 0;
  static final int UNCHANGED = -1;
  HashMap<String,Integer> inmap = null;
  HashMap<String,Integer> valmap = null;
  int last_mapped = 0;
  /**
   * Strings known: the file's trailing count plus each string newly added to inmap. save sizes the
   * table from it.
   */
  int last_string = 0;
  MMap index = null;
  int index_size = 0;
  byte[] byte_buffer = new byte[200];
  byte type = MMCache.TYPE_STRING;
  MMCache cache;

  public MMStringMap(MMCache cache) {
    this.cache = cache;
    reset();
  }

  private void reset() {
    inmap = new HashMap<String,Integer>();
    valmap = new HashMap<String,Integer>();
    index = null;
    index_size = 0;
    last_mapped = 0;
    last_string = 0;
  }

  public void save(String dir,String prefix) throws IOException {
    int old_is = index_size;
    File iDir = new File(dir);
    File temp = File.createTempFile(prefix+"_hash",".mmap",iDir);
    RandomAccessFile out = new RandomAccessFile(temp,"rw");
    out.seek(last_string*3*8); // extend the file to the table size
    out.writeInt(0); // plus a trailing int for the string count
    // Three slots per string: 10 strings give 30 slots of 8 bytes plus the count, a 244-byte file,
    // and load gets 30 back from 244/8.
    this.index_size = last_string*3;
    System.err.println("SAVE: last_string="+last_string+" index_size="+this.index_size);
    out.close();
    MMap tmp_index = index;
    index = cache.map(""+temp,MMap.READ | MMap.WRITE);

    index.position(index_size*4*2);
    cache.putInt(index,last_string);
    // Copies each used slot of the old table, taking any newer value from valmap and removing it
    // there so the next loop does not insert it again.
    if (old_is > 0) {
      tmp_index.position(0);
      for (int j=0;j<old_is;j++) {
        int kid = cache.getInt(tmp_index);
        int mapvalue = cache.getInt(tmp_index);
        if (kid > 0) {
          String str = (String) (cache.get(kid));
          if (str == null) throw new Error("Unknown object: "+kid);
          Integer rv = valmap.get(str);
          if (rv != null) {
            mapvalue = rv;
            valmap.remove(str);
          }
          putEntry(str,kid,mapvalue);
        }
      }
      tmp_index.close();
    }

    // Adds the strings put since the last load or save that were not in the old table.
    for (String str : valmap.keySet()) {
        int kid = inmap.get(str);
        Integer rv = valmap.get(str);
        int mapvalue = rv==null ? -1 : (int) rv;
        putEntry(str,kid,mapvalue);
    }


    index.close();
    // Afterwards the maps are empty and index_size is 0, so lookups return -1 until load runs
    // again.
    reset();
    System.gc();
    // The table is built in a temporary file in the same directory and only then moved over the
    // hash file; a failed move throws.
    Files.move(temp.toPath(),new File(iDir,prefix+"_hash.mmap").toPath(),StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Writes into the first slot from the string's hash that is empty or already holds kid. With 30
   * slots and hash 47, probing starts at slot 17, byte 136.
   */
  private void putEntry(String str,int kid,int mapvalue) {
    // open addressing with linear probing
    int pos = Math.abs(str.hashCode()) % index_size;
    for (int k=0;k<index_size;k++) {

      index.position(pos*2*4);
      int ckid = cache.getInt(index);
      if (ckid == kid || ckid == 0) {
        index.position(pos*2*4);
        cache.putInt(index,kid);
        cache.putInt(index,mapvalue);
        return;
      }
      pos++;
      pos = pos % index_size;
    }
    throw new Error("MMStringMap:putEntry cant find slot");
  }

  public void load(String dir,String prefix) throws IOException {
    if (valmap.size() > 0)
      throw new Error("Calling load after using put is not allowed");
    reset();
    File iDir = new File(dir);
    File fHash = new File(iDir,prefix+"_hash.mmap");

    index_size = (int)(fHash.length()/8);
    index = cache.map(""+fHash,MMap.READ);
    index.position(index_size*2*4); // last cell holds the string count
    this.last_string = cache.getInt(index);
    System.err.println("LOAD: last_string="+last_string+" index_size="+index_size);

  }


  /**
   * Returns the string's object id, or -1 when it is neither in inmap nor in the table; probing
   * stops at the first empty slot.
   */
  int getId(String t) {
    Integer rt = inmap.get(t);
    if (rt != null) { return rt; }
    if (index_size <= 0) return -1;
    int pos = Math.abs(t.hashCode()) % index_size;
    int tv = t.length();
    byte[] test = byte_buffer;
    int nsize = tv;
    // Allows three bytes per char, so strings up to 66 chars use the shared 200-byte buffer and
    // longer ones get a new array.
    if (tv*3 > byte_buffer.length) {
      test = cache.stringToBytes(t);
      nsize = test.length;
    } else {
      nsize = cache.stringToBytes(t,test);
    }
    while (true) {
      index.position(pos*2*4);
      int kid = cache.getInt(index);
      if (kid == 0) return -1;
      if (cache.objects.objAtEquals(kid,type,test,nsize)) {
        return kid;
      }
      pos++;
      pos %= index_size;
    }
  }

  public int getMappedId(String str) {
    Integer rt0 = valmap.get(str);
    if (rt0 != null) return rt0;
    if (index_size <= 0) return -1;
    int pos = Math.abs(str.hashCode()) % index_size;
    int tv = str.length();
    byte[] test = byte_buffer;
    int nsize = tv;
    if (tv*3 > byte_buffer.length) {
      test = cache.stringToBytes(str);
      nsize = test.length;
    } else {
      nsize = cache.stringToBytes(str,test);
    }
    while (true) {
      index.position(pos*2*4);
      int kid = cache.getInt(index);
      int rv = cache.getInt(index);
      if (kid == 0) return -1;
      // Slots holding a negative value are passed over even when the string matches, so probing
      // goes on to the next slot.
      if (rv >= 0 && cache.objects.objAtEquals(kid,type,test,nsize)) {
        return rv;
      }
      pos++;
      pos %= index_size;
    }
  }

  int put(String str) {
    return put(str,-1);
  }
  int put(String str,Object valueObj) {
    // Adds valueObj to the cache and uses its id as the mapped value.
    return put(str,cache.add(valueObj));
  }
  /**
   * A realv of -1 keeps the string's current mapped value, which is itself -1 if there is none.
   * The string must already have a cache id, and that id is returned.
   */
  int put(String str,int realv) {
    int mv = realv == -1 ? getMappedId(str) : realv;
    int rt = cache.getId(str);
    if (rt < 0)
      throw new Error("MMStringMap.put called with String not in object map");
    // last_string counts a string only on its first put since load or save.
    if (inmap.get(str) == null) {
      inmap.put(str,rt);
      last_string++;
    }
    valmap.put(str,mv);
    return rt;
  }

  int put(int kid,int realv) {
    String key = (String) (cache.get(kid));
    if (kid < 0)
      throw new Error("MMStringMap.put called with id not in object map");
    put(key,realv);
    return kid;
  }
}
