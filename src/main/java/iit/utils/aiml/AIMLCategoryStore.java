/*
 * Indexes categories by word and position. add() stores a rule in an MMCache under an integer
 * handle, then walks its non-wildcard tokens and adds a packed long (handle, rule_size,
 * leading-wildcard flag) to the LongSet keyed by the lowercased token and its position in that
 * stream. getRules() returns those sets, and the decode methods turn entries back into limits,
 * flags and rules.
 */
package iit.utils.aiml;

import com.bellavia.lit.LongSet;
import com.bellavia.lit.MMCache;

import iit.utils.NativeMMap;

public class AIMLCategoryStore implements RuleBase {

  private MMCache cache;

  private LongSet keep[] = new LongSet[1000];
  private int kept;

  private int count;

  public AIMLCategoryStore(String dirname) {
    count = 0;
    cache = new MMCache(dirname, ".aiml", NativeMMap.getFactory());
    if (System.getProperty("bot.debug", null) == null) {
      count = 1;
    }
  }

  /**
   * E.g. ("Hello", 0) gives hello__0; separators give keys such as ##__1.
   */
  private static String key(String word, int part) {
    return word.toLowerCase() + "__" + part;
  }

  public LongSet getRules(String word, int part) {
    LongSet s = (LongSet) cache.getMapped(key(word, part));
    // Holds references to the last 1000 sets returned, overwriting from the start once full.
    keep[kept++] = s;
    if (count >=0) count++;
    if (kept >= keep.length) kept = 0;
    return s;
  }

  // store the rule set for a word in a part
  private void putRuleSet(String word, int part, LongSet set) {
    cache.put(key(word, part), set);
  }

  public void add(AIMLCategory rule) {
    int id = cache.add(rule);
    int part = 0;
    for (String word: rule.getRule()) {
      LongSet set = getRules(word, part);
      if (set == null) {
        set = new LongSet();
        putRuleSet(word, part, set);
      }
      set.add(pack(id, rule.getLimit(), rule.startsWithWildcard()));
      // Counts every token, "##" included, so the key holds the token's position, not the part
      // number.
      part++;
    }
  }

  public void save() throws Exception {
    cache.save();
  }

  public void load() throws Exception {
    cache.load();
  }

  private long pack(int handle, int limit, boolean wildcard) {
    // Handle in the high 32 bits, limit shifted left by one, flag in bit 0; e.g. handle 5, limit 3
    // and a wildcard give (5 << 32) + 7.
    long ret = ((long)handle << 32L) + (limit << 1);
    if (wildcard) ret++;
    return ret;
  }

  public int getLimit(long rule_description) {
    return ((int)rule_description) >> 1;
  }

  public boolean startsWithWildcard(long rule_description) {
    return (1L & rule_description) != 0;
  }

  public Rule get(long rule_description) {
    int handle = (int)(rule_description >> 32);
    return (Rule)cache.get(handle);
  }

  public String toString(long rule_description) {
    return get(rule_description).toString();
  }

  /**
   * Returns the getRules() count gathered since the last call and resets it.
   */
  public int getRulesCount() {
    int ret = count;
    count = 0;
    return ret;
  }
}
