/*
 * Holds one AIML rule: a word pattern, a that pattern and a topic, each a StringList, plus the
 * template that builds its answer. The constructor sorts parsed elements into these parts, fills
 * any absent part with the shared STAR list and precomputes rule_size. The inner iterators walk
 * the three parts as one token stream with "##" between parts: getRule() skips wildcards and feeds
 * the index built by the category store, while getPatternIterator() keeps them. Equal pattern
 * lists are shared through the static uniq table.
 */
package iit.utils.aiml;

import com.bellavia.lit.Transportable;

import iit.utils.aiml.template.AIMLTemplate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AIMLCategory implements Transportable, RuleBase.Rule {

  /**
   * Counts lookup() calls that found an equal list already stored.
   */
  static int reused;

  static HashMap<String, StringList> uniq = new HashMap<String, StringList>();

  public static StringList STAR = new StringList("*");

  /**
   * Interns lists by their toString() text: the first list seen for a text is stored and returned
   * for every later equal one, so categories with equal patterns hold the same object.
   */
  public static StringList lookup(StringList list) {
    String key = list.toString();
    StringList ret = uniq.get(key);
    if (ret == null) {
      uniq.put(key, list);
      ret = list;
    } else {
      reused++;
    }
    return ret;
  }

  public StringList pattern;
  public StringList that;
  public StringList topic;
  public AIMLTemplate template;

  public int rule_size;

  public int getLimit() { return rule_size; }

  private int getLimit(StringList list) {
    int len = 0;
    for (String word: list) {
      if (!wildcard(word)) len++;
    }
    return len;
  }

  public AIMLCategory() {
  }

  public AIMLCategory(String topicname, Vector<Object> elements) {
    for (Object e: elements) {
      // The that-pattern test comes first, so an element of both types becomes the that part.
      if (e instanceof AIMLThatPattern) that = lookup((AIMLThatPattern)e);
      else if (e instanceof AIMLPattern) pattern = lookup((AIMLPattern)e);
      else if (e instanceof AIMLTemplate) template = (AIMLTemplate)e;
    }
    if (pattern == null) pattern = STAR;
    if (that == null) that = STAR;
    if (topicname == null) topic = STAR;
    else topic = new StringList(topicname);
    // Non-wildcard words of the three parts plus the two "##" separators, which equals the number
    // of tokens getRule() yields; e.g. pattern HELLO *, that *, topic * gives 1+0+0+2 = 3.
    rule_size = getLimit(pattern) + getLimit(that) + getLimit(topic) + 2;
  }

  public static boolean wildcard(String w) {
    return "*".equals(w) || "_".equals(w);
  }

  public boolean startsWithWildcard() {
    return wildcard(pattern.get(0));
  }

  public boolean endsWithWildcard() {
    return wildcard(pattern.get(pattern.size()-1));
  }

  public CombinedPattern getRule() {
    return new CombinedPattern(true);
  }

  public RuleBase.PatternIterator getPatternIterator() {
    return new CombinedPatternIterator(false);
  }

  class CombinedPattern implements Iterable<String> {

    boolean skip;

    CombinedPattern(boolean sk) {
      skip = sk;
    }

    public Iterator<String> iterator() {
      return new CombinedPatternIterator(skip);
    }
  }

  class CombinedPatternIterator implements RuleBase.PatternIterator {

    StringList list;
    int part, index;
    boolean skip;

    CombinedPatternIterator(boolean skip_except_topic) {
      // start with the initial pattern
      list = pattern;
      part = index = 0;
      skip = skip_except_topic;
    }

    /**
     * Must run before each next(): it steps past skipped wildcards and, when a part runs out,
     * switches to that and then topic and sets index to -1 so next() returns "##". With skipping,
     * HELLO * / * / * yields HELLO, ##, ## and then false.
     */
    public boolean hasNext() {
      boolean ret = true;
      // a negative index marks the part separator that was just returned
      if (index < 0) {
        index = 0;
      }
      while (list != null) {
        if (index >= list.size()) {
          // current list is finished, go to the next part
          if (part >= 2) {
            // no more lists to process
            list = null;
            ret = false;
          } else {
            list = (part++ == 0) ? that : topic;
            // return the "##" separator before the words of the new part
            index = -1;
          }
          break;
        }
        if (skip && wildcard(list.get(index))) {
          index++;
          continue;
        }
        break;
      }
      if (list == null) {
        ret = false;
      }
      return ret;
    }

    public String next() {
      return index < 0 ? "##" : list.get(index++);
    }

    public void remove() {
      throw new Error("N/A");
    }

    /**
     * part advances when the separator is produced, so right after a "##" it already names the new
     * part: 1 for that, 2 for topic.
     */
    public int nextPart() {
      return part;
    }
  }

  public StringList eval(AIMLInterpreter interpreter, MatchResult.Binding []
      binding) {
    return template.eval(interpreter, binding);
  }

  public String toString() {
    return (pattern == null ? "*" : pattern.toString()) +
      " ## " + (that == null ? "*" : that.toString()) +
      " ## " + (topic == null ? "*" : topic.toString()) +
      " => " + template.toString();
  }
}
