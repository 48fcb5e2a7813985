/*
 * Turns a match's history into wildcard bindings and ranks competing results. bind walks the
 * rule's pattern alongside the recorded word positions, capture keeps only the best-ranked
 * bindings in a shared result list, and MarkedBinding ranks them by marking which input words each
 * wildcard kind consumed.
 */
package iit.utils.aiml;

import java.util.Iterator;
import java.util.Vector;

public class MatchResult{
	public StringList input;
	public RuleBase.Rule rule;
	public  MarkedBinding mb;
	
	
	MatchResult(StringList input, RuleBase.Rule rule, MarkedBinding mb){
		this.input = input;
		this.rule  = rule;
		this.mb = mb;
	}
	
	public Binding[] getBinding(){
		return mb.bindings;
	}
	
	public String toString(){
		StringBuilder buf = new StringBuilder();
		buf.append("\ninput: ");
		buf.append((input == null)?"null": input.toString()); 
		buf.append("\nbinding: "); buf.append(toString(mb.marks)); buf.append(" ");
		if (mb.bindings != null){
			buf.append(Binding.toString(mb.bindings));
		}
		buf.append("\nrule: "); buf.append((rule == null)? "null" : rule.toString());
		return buf.toString();
	}
	
	
	
	
	public static String toString(int[] history){
		if (history == null) return null;
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		for (int i=0; i<history.length; i++){
			if (i > 0){
				buf.append(",");
			}
			buf.append(history[i]);
			
		}
		buf.append("]");
		return buf.toString();
	}
	
	
	
	/**
	 * Each history entry is one past the input word found for the next literal pattern word, and 0
	 * stands for the end of input. Wildcards before that word bind the input from the current
	 * position up to it; two wildcards in a row, a wildcard with nothing to bind, or extra input
	 * before a literal give null. Example: input HELLO BIG WORLD, pattern HELLO * WORLD, history
	 * [1,3,0]: HELLO takes word 0, * binds BIG, WORLD ends at 3, which reaches the input size, so
	 * the binding is returned.
	 */
	public static MarkedBinding bind(StringList input, RuleBase.Rule rule, int[] history){
		if (AIMLInterpreter.bot_debug){
			System.err.printf("BIND %s %s\n", toString(history), rule);
		}
		RuleBase.PatternIterator it = rule.getPatternIterator();
		MarkedBinding bind = new MarkedBinding(input, rule.getLimit());
		int start = 0;
		for (int i=0; i< history.length; i++){
			int end = history[i];
			if (end == 0) end = input.size() + 1;
			int position = start;
			while (it.hasNext()){
				int part = it.nextPart();
				bind.notePart(part, position);
				String pattern = it.next();
				if ("*".equals(pattern) || "_".equals(pattern)){
					if (position == end - 1){
						return null;// Too many wildcards in the rule
					}else{
						bind.add(pattern, input, part, position, end - 1);
						position = end - 1;
					}
				}else{
					break;
				}
			}
			if (end - position > 1){
				return null; //Too many words for the possible match. More than one word behind the last wildcard
			}else if (end >= input.size()){
				//	We've reached the end of the input; remaining pattern parts are checked below
				break;
			}
			start = end;
		}

		//	Pattern parts left unmatched: no binding
		if (it.hasNext()){
			bind = null;
		}
		return bind;
	}

	/**
	 * A successful binding removes every listed result it outranks and is added if it outranked
	 * one or none outranks it; the return value reports only whether binding succeeded, not
	 * whether it was added.
	 */
	public static boolean capture(StringList input, RuleBase.Rule rule, int[] history, Vector<MatchResult> result){
		MarkedBinding bind = bind(input, rule, history);
		if (bind != null){
			if (result.size() > 0){
				boolean better = false;
				boolean worse = false;
				for (Iterator<MatchResult> it = result.iterator(); it.hasNext();){
					int eq = bind.compareTo(it.next().mb);
					if (eq > 0){
						it.remove();
						better = true;
					}else if (eq < 0){
						worse = true;
					}
				}
				if (better || !worse){
					result.add(new MatchResult(input, rule, bind));
				}
			}else{
				result.add(new MatchResult(input, rule, bind));
			}
			return true;
		}else{
			return false;
		}
	}
	

	static int wildcardCount(Binding[] bindings){
		int result = 0;
		for (int i=0; i< bindings.length; i++){
			if (bindings[i] != null) result += bindings[i].size();
		}
		return result;
		
	}
	
	

	
	
	/**
	 * Bound input fragments per pattern part, with each input position marked
	 * by the kind of wildcard ('_' or '*') that bound it.
	 */
	static class MarkedBinding implements Comparable<MarkedBinding>{

		/**
		 * marks[i] is 1 when a "_" bound input word i, -1 for "*", 0 otherwise; compareTo counts
		 * positions above and below the other binding, so a "_" ranks above a literal and a
		 * literal above a "*".
		 */
		int[] marks;
		int size;
		int firstPosition = 0;
		int secondPosition = 0;
		int expectedPart = 1;
		
		
		Binding[] bindings = new Binding[]{
			new Binding(), 
			new Binding(), 
			new Binding()
		};
		
		MarkedBinding(StringList input, int size){
			this.marks = new int[input.size()];
			this.size  = size;
		}
		
		/**
		 * Records where parts 1 and 2 start, each the first time it is seen and only in that
		 * order.
		 */
		void notePart(int part, int position){
			if (part == expectedPart){
				if (expectedPart++ == 1){
					firstPosition = position;
				}else{
					secondPosition = position;
				}
			}
		}
		
		void add(String pattern, StringList input, int part, int start, int end){
			int delta = ("_".equals(pattern))? 1 : -1;
			for (int i=start; i< end; i++){
				marks[i] = delta;
			}
			bindings[part].add(input.sublist(start, end));
		} 
		
		/**
		 * 	Positive if more input positions are marked higher here than in
		 * 	the other binding, negative if fewer, 0 if equal.
		 */
		
		public int compareTo(MarkedBinding right){
			int lower = 0;
			int higher = 0;
			for (int i=0; i < marks.length; i++){
				if (marks[i] > right.marks[i]) higher ++;
				else if (marks[i] < right.marks[i]) lower ++;
			}			
			if (higher != lower){
				return (higher > lower)? 1 : -1;
			}else{
				return 0;
			}
		}
	}
		
	
	/**
	 *	Input fragments bound to the wildcards of one pattern part.
	 */
	
	@SuppressWarnings("serial")
	public static class Binding extends Vector<StringList>{
		
		/**
		 * offset picks the pattern part and index the fragment within it; a null array or a
		 * missing fragment gives StringList.EMPTYLIST.
		 */
		public static StringList getValue(Binding[] binding, int offset, int index){
			if (binding == null || binding[offset].size() <= index){
				return StringList.EMPTYLIST;
			}else{
				return binding[offset].get(index);
			}
		}
		
		public static String toString(Binding[] bindings){
			if (bindings == null) return "[]";
			return "["+bindings[0]+" ## "+bindings[1]+" ## "+bindings[2]+"]";
		}
		
		public String toString(){
			StringBuilder result = new StringBuilder();
			for (StringList sl: this){
				result.append("(");
				result.append(sl.toString());
				result.append(")");
			}
			return result.toString();
		}
					
	}
		

}
