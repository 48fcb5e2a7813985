/*
 * Finds the rules of a RuleBase whose patterns fit a word list and binds their wildcards. Rules
 * found for input words at pattern index 0 seed matches, sorted into table rows by rule limit.
 * Each later offset advances every live match to the next input position whose word set holds the
 * rule, forking a copy to try later positions. Survivors are bound through MatchResult.capture,
 * which keeps the best-ranked bindings, and one random result may be moved to the end.
 */
package iit.utils.aiml;

import com.bellavia.lit.LongSet;

import java.util.Random;
import java.util.Vector;

public class AIMLMatcher{
	
	private RuleBase entries;
	private Random random;
	
	public AIMLMatcher(RuleBase entries, Random random){
		this.entries = entries;
		this.random = random;
	}
	
	@SuppressWarnings("unchecked")
	public Vector<MatchResult> match(StringList input){
		MatchTable matches = new MatchTable(input.size());
		for(int i=0; i<input.size(); i++){
			LongSet set = entries.getRules(input.get(i), 0);
			if (set != null){
				matches.addRules(set, input.size(), i);
			}
			// Scanning stops once the "##" word itself has been seeded, so words after it start no
			// rule.
			if ("##".equals(input.get(i))) break;
		}
		
		if (AIMLInterpreter.bot_debug){
			System.err.println("MATCHING "+matches.size());
		}
		// wildcards[i] holds the rules listed for input word i at the current offset; null means
		// none.
		LongSet[] wildcards = new LongSet[input.size()];
		
		// Row r holds rules with limit r+1, so offsets run only up to the largest limit seen, and
		// row r is advanced at offsets 1 through r.
		for (int offset=1; offset<input.size() && offset < matches.max; offset++){
			for (int start = offset; start < input.size(); start++){
				wildcards[start] = entries.getRules(input.get(start), offset);
			}
			for (int start=offset; start < input.size() && start < matches.max; start++){
				validate(matches.get(start), wildcards, input, offset, start);
			}
		}
		return matches.getResult(input);
	}
	
	/**
	 * Each valid match is cleared, then revalidated at the first position from its index whose set
	 * holds its rule; a match that finds none stays invalid and leaves the row. For example, a
	 * match with index 1 whose rule is found at word 2 gets history[offset] = 3 and index 3, and
	 * its copy searches again from word 3.
	 */
	private void validate(Vector<Match> newfocus, LongSet[] wildcards, 
				StringList input, int offset, int index){
		int inputsize = input.size();
		Vector<Match> queue = new Vector<Match>();
		queue.addAll(newfocus);
		newfocus.clear();
		
		while (queue.size() > 0){
			Match current = queue.remove(0);
			if (current.valid){
				current.valid = false;
				
				for (int i=current.index; i< inputsize; i++){
					if (wildcards[i] == null){
						continue;
					}
					if ((entries.getLimit(current.rule) - index) > (inputsize - i)){
						break;
					}
					if (wildcards[i].contains(current.rule)){
						current.valid = true;
						newfocus.add(current);
						// This must precede the copy below, which takes index i+1 and so resumes
						// the search after this word. At "##" a match still advances, but it is
						// not forked to look for later occurrences.
						current.setIndex(offset, i+1);
						if (!"##".equals(input.get(i))){
							queue.add(new Match(current, offset));
						}
						break;
					}
				}
			}
		}
	}
	
	
	class FocusSet{
		LongSet focus;
		FocusSet(LongSet focus, int size){
			this.focus = focus;
		}
		boolean contains(long rule){
			return (focus==null)?false: focus.contains(rule);
		}
	}
	private class MatchTable{
		int max;
		MatchVector[] table;
		
		MatchTable(int size){
			max = 0;
			table = new MatchVector[size];
			for (int s=0; s<size; s++){
				table[s] = new MatchVector();
			}
		}
		
		void addRules(LongSet rules, int inputsize, int index){
			for (LongSet.Iterator it = (LongSet.Iterator) rules.iterator(); it.hasNext();){
				long rule = it.nextLong();

				//	Only those rules which start with '*' or '_' should be added. 
				if (index > 0 && entries.startsWithWildcard(rule) == false){
					continue;
				}

				int limit = entries.getLimit(rule);
				if ((inputsize - index) >= limit){
					table[limit - 1].add(new Match(inputsize, rule, index+1));
					if (max < limit) max = limit;
				}
			}
		}
		
		Vector<Match> get(int i){
			return table[i];
		}
		
		Vector<MatchResult> getResult(StringList input){
			Vector<MatchResult> result = new Vector<MatchResult>();
			int i=0;
			for (Vector<Match> actual: table){
				if (i++ >= max) break;
				for (Match m: actual){
					if (m.valid){
						if (!MatchResult.capture(input, entries.get(m.rule), m.history, result))
							m.valid = false;
					}
				}
			}
			// A randomly picked nonzero index is moved to the end; a pick of 0 keeps the order.
			if (result.size() > 1){
				int dice = random.nextInt(result.size());
				if (dice > 0){
					result.add(result.remove(dice));
				}
			}
			return result;
		}
		
		
		public int size(){
			int sum = 0;
			for (MatchVector t: table){
				sum += t.size();
			}
			return sum;
		}
	}
	
	@SuppressWarnings("serial")
	private static class MatchVector extends Vector<Match>{};
	
	/**
	 * history[k] is one past the input position found at offset k, and 0 while unset; index is
	 * where the next search starts. The copy constructor keeps only the first shared entries.
	 */
	private static class Match{
		long rule;
		int[] history;
		int index;
		boolean valid = true;
		Match(int inputno, long rule, int index){
			this.rule = rule;
			history = new int[inputno];
			setIndex(0, index);
		}
		Match(Match oldmatch, int shared){
			rule = oldmatch.rule;
			index = oldmatch.index;
			history = new int[oldmatch.history.length];
			if (shared > 0){
				System.arraycopy(oldmatch.history, 0, history, 0, shared);
			}
		}
		void setIndex(int offset, int index){
			history[offset] = index;
			this.index = index;
		}
		
		public String toString(){
			return "("+index+") "+MatchResult.toString(history)+" "+rule;
		}
	}
	
}
