/*
 * Keeps a disk cache of raw audio keyed by the text it speaks, registered as the AudioCache
 * service only once both directories exist and their .info files have been loaded. A recording
 * runs addToCache, then addSample calls, then endCaching or abort, and one recording at a time
 * lives in outfile, snd and cache_info. endCaching writes an XML .info file beside the .raw file
 * and indexes the entry in the hashtable and, if it is cached rather than stored, in the
 * least-recently-used queue. Before each new recording, cleanup evicts the oldest cached entries
 * while used is over the limit.
 */
package iit.core.speech.synthesis;

import com.bellavia.lit.XMLTransporterIn;
import com.bellavia.lit.XMLTransporterOut;

import iit.interfaces.audio.AudioCache;
import iit.interfaces.controller.Controller;
import iit.utils.Attributes;
import iit.utils.ModuleBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.PriorityQueue;

public class SoundCacheModule extends ModuleBase implements AudioCache, FileFilter, Comparator<CacheInfo> {
	private String store_dir = "/tmp/sound_store";	// Where we store pre-recorded stuff
	private String cache_dir = "/tmp/sound_cache";  // Where we store a cache of recorded stuff
	/**
	 * Default of 10485760 bytes; cleanup starts evicting only at 102400 bytes above this, so at
	 * 10588160.
	 */
	private int cache_size = 10 * 1024 * 1024;

	private File cache_directory = null;
	private File store_directory = null;

	// The hash table of  cached recordings: text -> info
	Hashtable<String,CacheInfo> cache = new Hashtable<String,CacheInfo>();

	// The least recently used priority queue
	PriorityQueue<CacheInfo> lru = new PriorityQueue<CacheInfo>(100, this);

	// Where the new sound goes
	BufferedOutputStream outfile = null;
	File snd = null;
	CacheInfo cache_info = null;

	/**
	 * Sum of the sizes of indexed entries, raised in add and lowered in delete.
	 */
	long used = 0;

	public SoundCacheModule(Controller controller, Object config, String args []) {
		super(controller, config, args);

		Attributes.addDescription("store_dir", "The directory where pre-recorded ASR output is stored");
		Attributes.addDescription("cache_dir", "The directory where ASR cache is kept");
		Attributes.addDescription("cache_size", "The maximum size of the ASR cache in bytes");

		store_dir = getStringAttribute("store_dir", store_dir);
		cache_dir = getStringAttribute("cache_dir", cache_dir);
		cache_size = getIntAttribute("cache_size", cache_size);
	}

	public void register() {
		if (initCache()) {
			controller.getNameServer().register(AudioCache.SERVICE, this);
		}
	}

	public void remove() {
		controller.getNameServer().remove(AudioCache.SERVICE, this);
	}

	public void initialise() {
	}

	public void start() { 
	}

	// Interface

	// Call this to see if the sound file for this text already exists.
	// Returns null or the filename for the sound
	public String getCached(String text) {
		CacheInfo cache_info = cache.get(text);
		if (cache_info == null) {
			return null;
		}
		System.err.println("SC: Found cache for: "+text+" in "+cache_info.file);
		return cache_info.file;
	}

	// This will add this text string to the cache, filled with addSample
	public synchronized void addToCache(String text) {
		// A second addToCache without endCaching or abort throws away the unfinished .raw file,
		// which was never indexed.
		if (outfile != null) {
			new Error("addToCache when already adding to cache").printStackTrace();
			try {
				outfile.close();
			} catch (Exception bb) {
			}
			outfile = null;
			snd.delete();
		}
		cleanup();
		try {
			// The name ends in ".raw", and write and delete swap those last four characters for
			// ".info" to find the paired file.
			snd = File.createTempFile("SND", ".raw", cache_directory);
			outfile = new BufferedOutputStream(new FileOutputStream(snd));
			cache_info = new CacheInfo();
			cache_info.text = text;
			cache_info.cached = true;
			cache_info.when = System.currentTimeMillis();
			cache_info.file = snd.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void endCaching() {
		if (outfile != null) {
			try {
				outfile.close();
				outfile = null;
			} catch (Exception bb) {
			}
			// Stamping completion time places the new entry last in the eviction order.
			cache_info.when = System.currentTimeMillis();
			write(cache_info);
			outfile = null;
			snd = null;
			cache_info = null;
		}
	}

	private void write(CacheInfo ci) {
		try {
			String f = ci.file;
			// For example /tmp/sound_cache/SND42.raw becomes /tmp/sound_cache/SND42.info.
			f = f.substring(0, f.length()-4)+".info";
			OutputStream o = new FileOutputStream(f);
			new XMLTransporterOut(o).writeObject(ci);
			o.close();
			add(ci);
		} catch (Exception e) {
			e.printStackTrace();
			// The entry was never added, so zeroing its size stops delete from lowering used for
			// bytes it never counted.
			ci.size = 0;
			delete(ci);
		}
	}

	public synchronized void abort() {
		if (outfile != null) {
			try {
				outfile.close();
			} catch (Exception bb) {
			}
		}
		if (cache_info != null) {
			// Same reason as in write: an unfinished recording is not in used yet.
			cache_info.size = 0;
			delete(cache_info);
		}
		outfile = null;
		snd = null;
		cache_info = null;
	}

	public synchronized void addSample(byte [] sample, int len) {
		if (outfile != null) {
			// Size grows by len before the write, whether or not the write succeeds.
			cache_info.size += len;
			try {
				outfile.write(sample,0,len);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					outfile.close();
				} catch (Exception bb) {
				}
				// With outfile null, later addSample calls and endCaching do nothing for this
				// recording.
				outfile = null;
			}
		}
	}

	// Add something to the list and the statistics, but not the
	// filesystem
	void add(CacheInfo ci) {
		// kill any mappings that exist
		CacheInfo old = cache.get(ci.text);
		// A new entry for the same text deletes the old one's files and subtracts its size first.
		if (old != null) {
			delete(old);
		}
		used += ci.size;
		cache.put(ci.text, ci);
		// Entries from the store directory stay out of the queue, so cleanup never evicts them.
		if (ci.cached) {
			lru.add(ci);
		}
	}

	void update(CacheInfo ci) {
		if (ci.cached) {
			// The queue does not reorder when when changes, so the entry is taken out and put
			// back.
			lru.remove(ci);
			ci.when = System.currentTimeMillis();
			lru.add(ci);
			File cf = new File(ci.file);
			// Saving recency as the file time lets loadCacheInfo restore the order after a
			// restart.
			cf.setLastModified(ci.when);
		}
	}
   
	void cleanup() {
		while (used >= (cache_size+(100*1024))) {
			CacheInfo ci = lru.poll();
			// An empty queue ends the loop even if used is still high, as store entries count
			// toward used but cannot be evicted.
			if (ci == null) {
				break;
			}
			delete(ci);
		}
	}

	public boolean accept(File file) {
		// Used as the FileFilter for listFiles in initCache.
		return file.toString().endsWith(".info");
	}

	boolean initCache() {
		boolean fail = false;
		cache_directory = new File(cache_dir);
		if (!cache_directory.isDirectory()) {
			cache_directory.mkdirs();
		}
		if (!cache_directory.isDirectory()) {
			System.err.println("SC: Can't open "+cache_directory);
			fail = true;
		}
      
		store_directory = new File(store_dir);
		if (!store_directory.isDirectory()) {
			store_directory.mkdirs();
		}
		if (!store_directory.isDirectory()) {
			System.err.println("SC: Can't open "+store_directory);
			fail = true;
		}

		if (fail) {
			return false;
		}

		// Cache entries load before store entries, so a stored entry for the same text replaces
		// the cached one through add.
		File cache_files [] = cache_directory.listFiles(this);
		for (int i=0; i<cache_files.length; i++) {
			loadCacheInfo(cache_files[i], true);
		}

		File store_files [] = store_directory.listFiles(this);
		for (int i=0; i<store_files.length; i++) {
			loadCacheInfo(store_files[i], false);
		}

		return true;
	}

	// Reads an .info file; unreadable or orphaned entries are removed from disk
	void loadCacheInfo(File f, boolean cached) {
		CacheInfo ci = null;
		InputStream fi = null;
		try {
			fi = new FileInputStream(f);
			Object xm = new XMLTransporterIn(fi).readObject();
			if (xm instanceof CacheInfo) {
				ci = (CacheInfo)xm;
				ci.cached = cached;
				// Recency comes from the .raw file's modification time, which update keeps
				// current.
				ci.when = new File(ci.file).lastModified();
			}
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception bb) {
				}
			}
		}
		if (ci == null) {
			String base = ""+f;
			// Strips ".info" (5 characters) to find the paired .raw file when the .info file
			// cannot be read.
			base = base.substring(0,base.length()-5);
			File rf = new File(base+".raw");
			System.err.println("SC: Deleting "+f+" and "+rf);
			f.delete();
			rf.delete();
		} else {
			File rf = new File(ci.file);
			if (!(rf.exists() && rf.canRead()))  {
				System.err.println("SC: Deleting "+f+" and "+rf);
				f.delete();
				rf.delete();
			} else {
				// Size is taken from the real file length, not the value in the .info file.
				ci.size = (int)rf.length();
				add(ci);
			}
		}
	}

	byte [] loadCache(CacheInfo ci) {
		// Marks the entry as just used before reading it.
		this.update(ci);
		System.err.println("SC: Found cache for: "+ci.text+" Loading: "+ci.file);
		BufferedInputStream bi = null;
		try {
			byte [] data = new byte[ci.size];
			int len = ci.size;
			bi = new BufferedInputStream(new FileInputStream(ci.file));
			int count = 0;
			int d = 0;
			boolean complete = true;
			do {
				// len is the number of bytes still missing and count is where they go, so each
				// read fills the rest of the array.
				d = bi.read(data, count, len);
				if (d <= 0) {
					// Short read: the cached file is dropped below
					System.err.println("SC: Loaded "+count);
					complete = false;
					break;
				}
				count += d;
				len -= d;
			} while (len > 0);
			try {
				bi.close();
			} catch (Exception bb) {
			}
			if (complete) {
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (bi != null) {
				try {
					bi.close();
				} catch (Exception bb) {
				}
			}
		}
		// Reached on a short read or an exception: the entry and its files are removed and the
		// caller gets null.
		delete(ci);
		return null;
	}

	private void delete(CacheInfo ci) {
		// Removes the sizes, both files and both index mappings together, keeping used in line
		// with the index.
		used -= ci.size;
		String f = ci.file;
		f = f.substring(0, f.length()-4)+".info";
		System.err.println("SC: Deleting "+ci.file+" and "+f);
		new File(ci.file).delete();
		new File(f).delete();
		cache.remove(ci.text);
		lru.remove(ci);
	}

	public int compare(CacheInfo l, CacheInfo r) {
		// Older when sorts first, so poll returns the least recently used entry.
		int res = Long.compare(l.when, r.when);
		if (res == 0) {
			if (l == r) {
				res = 0;
			} else {
				// Distinct entries with equal times never compare as 0.
				res = -1;
			}
		}
		return res;
	}

	public boolean equals(CacheInfo l, CacheInfo r) {
		// Compares by identity only.
		return l == r;
	}}
