/*
 * Holds an ordered list of words and punctuation marks in a plain array: WORDSPLIT splits text
 * into it, and toString joins it back with no space before punctuation. Every add or set interns
 * its string, so equals can compare elements by reference. The array is null while the list is
 * empty. Each add replaces it with a copy one slot longer.
 */
package iit.utils.aiml;

import com.bellavia.lit.Transportable;

import java.util.Iterator;

public class StringList implements Transportable, Iterable<String> {

	static public final String EMPTY = intern("");
	/**
	 * One shared mutable instance that empty results return, so adding to it would change every
	 * later empty result.
	 */
	static public final StringList EMPTYLIST = new StringList();
	
	public static String intern(String s) {
		return (s == null) ? null : s.intern();
	}

	public static final String PUNCTUATION = ",.?!:;";
	/**
	 * Splits on whitespace or just before a punctuation mark, so "Hi, there." gives "Hi", ",",
	 * "there", ".". Runs of spaces yield empty tokens, which addAll drops.
	 */
	public static final String WORDSPLIT = "\\s|" + "(?=[" + PUNCTUATION + "])";
	
	public boolean isPunctuation(String s) {
		return (s.length() == 1) && (PUNCTUATION.indexOf(s) >= 0);
	}
	
	public String toString() {
		String rv = EMPTY;
		if (size() == 0) {
			rv = EMPTY;
		} else if (size() == 1) {
			rv = get(0);
		} else if (size() > 1) {
			StringBuilder b = new StringBuilder();
			boolean sep = false;
			if (strings != null) {
				for (String s : strings) {
					// The first element only sets sep. After that, punctuation gets no leading
					// space, so "hi", ",", "you" joins as "hi, you".
					if (sep && !isPunctuation(s)) b.append(" ");
					else sep = true;
					b.append(s);
				}
			}
			rv = b.toString();
		}
		return rv;
	}
	
	public int size() {
		return (strings == null) ? 0 : strings.length;
	}
	
	/**
	 * On an empty list strings is null, so any index throws.
	 */
	public String get(int i) {
		return strings[i];
	}
	
	public String set(int i, String s) {
		return strings[i] = intern(s);
	}

	public boolean equals(Object o) {
		return (o instanceof StringList) ? equals((StringList)o) : false;
	}

	public boolean equals(StringList l) {
		if (size() != l.size()) {
			return false;
		}
		for (int i=0; i<size(); i++) {
			if (get(i) != l.get(i)) {
				return false;
			}
		}
		return true;
	}
	
	public StringList() {
	}
	
	public StringList(String s) {
		addAll(s);		
	}

	public StringList(StringList l) {
		addAll(l);
	}
	
	public boolean add(String s) {
		boolean rv = false;
		if (s == null) {
			rv = false;
		} else {
			String a[] = new String[size()+1];
			// Skips the copy when the list was empty, because strings is then null.
			if (a.length > 1) {
				System.arraycopy( strings, 0, a, 0, size() );
			}
			a[size()] = intern(s);
			strings = a;
			rv = true;
		}
		return rv;
	}
	
	public void addAll(String s) {
		for (String t : s.split(WORDSPLIT)) {
			if (t.length() > 0) {
				add(t);
			}
		}
	}
	
	public void addAll(StringList l) {
		for (String s : l) {
			if (s.length() > 0) {
				add(s);
			}
		}
	}
	
	public StringList sublist(int i) {
		return sublist(i, size());
	}

	public StringList sublist(int i, int j) {
		StringList l = new StringList();
		while (i < j) {
			l.add(get(i++));
		}
		return l;
	}
	
	@Override
	public Iterator<String> iterator() {
		return new Iterator<String>() {
			int i = 0;
			public boolean hasNext() { 
				return (strings != null) && (i < strings.length); 
			}
			public String next() { 
				return strings[i++]; 
			}
			public void remove()  {
				throw new Error( "N/A" );
			}
		};
	}
	
	public String strings[];
}
