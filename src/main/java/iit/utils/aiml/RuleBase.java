/*
 * Rule store addressed by long ids: getRules gives the rule set for a word at a pattern index and
 * may return null, which AIMLMatcher treats as no rules.
 */
package iit.utils.aiml;

import com.bellavia.lit.LongSet;

import java.util.Iterator;

public interface RuleBase{
	public LongSet getRules(String word, int index);
	public Rule get(long rule);
	public int getLimit(long rule);
	public boolean startsWithWildcard(long rule);
	public String toString(long rule);
	
	public interface PatternIterator extends Iterator<String>{
		public int nextPart();
	}
	
	public interface Rule{
		public PatternIterator getPatternIterator();
		public int getLimit();
	}
}
