/*
 * Decodes one object per call from a byte array in the BinTransporterIn format, resolving instance
 * ids through the MMCache.
 */
package com.bellavia.lit;

 public class  MMTransporterIn extends BinTransporterIn {
  int theid = -1;
  BAInputStream bai;
  MMCache cache;

  public MMTransporterIn(MMCache cache) {
    super(null);
    bai = new BAInputStream();
    in = bai;
    this.cache = cache;
  }

  /**
   * For id -7, posid is 7, the low bit makes the reference hard, and the cached id is 7>>1 = 3.
   * This reverses the encoding in MMTransporterOut.putObject.
   */
  Object findObjectInstance(int id) {
    // negative ids encode cached references; the low bit marks hard references
    if (id < 0) {
      int posid = -id;
      boolean hard = (posid & 0x00000001) == 1;
      return hard ?
        new HardCachedReference(cache,posid >> 1) : new CachedReference(cache,posid >> 1);
    }
    return cache.get(id);
  }

  void addObjectInstance(int id,Object obj) {
    cache.loaded.add(obj,id);
    Object p = cache.get(id);
    if (p != obj) {
      System.err.printf("ERROR:Get after add of "+id+" failed %s %s\n",obj,p);
    }
  }

  String findStringInstance(int id) {
    return (String) cache.get(id);
  }

  /**
   * The id argument is not used; the string goes to cache.addString.
   */
  void addStringInstance(int id,String str) {
    cache.addString(str);
  }

  public void reset() {
    available = 1;
  }

  public Object read(byte[] data,int len) {
    reset();
    bai.reset(data,len);
    return readObject();
  }

}
