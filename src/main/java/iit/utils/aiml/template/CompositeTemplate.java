/*
 * A template node that keeps an ordered array of child templates and evaluates them in turn,
 * joining their string lists into one result. setParts builds that array from parsed contents:
 * StringList entries become AIMLText, and each Template child is swapped for the first template
 * seen whose toString text is equal. That lookup goes through a static map shared by every
 * instance, so equal subtrees end up as one shared object. Because toString is the sharing key, a
 * subclass that overrides getArgs also changes which nodes get merged.
 */
package iit.utils.aiml.template;

import iit.utils.aiml.AIMLInterpreter;
import iit.utils.aiml.StringList;

import java.util.Vector;

public class CompositeTemplate
	implements
		iit.utils.aiml.template.Template,
		com.bellavia.lit.Transportable
{
	/**
	 * Stays null until setParts keeps at least one item. While it is null, apply returns an empty
	 * list, collectLeaves counts this node as a leaf, and countNodes returns 1.
	 */
	public Template [] parts;
	
	/**
	 * Maps toString text to the first template seen with that text, across all instances. Nothing
	 * in this class removes entries.
	 */
	public static java.util.HashMap<String, Template> uniq = new java.util.HashMap<String, Template>();
	/**
	 * Returns the stored template when one has the same text, and otherwise records t and returns
	 * it. For example, two separately parsed children that both print as "AIMLGet(x)" both resolve
	 * to the first one.
	 */
	Template lookup(Template t)
		{
		String s = t.toString();
		Template u = uniq.get(s);
		if (u == null) {
			uniq.put(s,t);
			u = t;
			}
		return u;
		}
	 
	public CompositeTemplate setParts(java.util.Vector<Object> p)
		{
		// A null vector leaves parts unchanged. Items that are neither Template nor StringList are
		// dropped without notice.
		if (p != null)
			{
			java.util.Vector q = new java.util.Vector();
			java.util.Iterator items = p.iterator();
			while (items.hasNext())
				{
				Object o = items.next();
				if (o instanceof Template) {
					q.add(lookup((Template)o));
					} else {
					if (o instanceof StringList) {q.add(new AIMLText((StringList)o));}
					}
				}
			// If nothing was kept, parts keeps its earlier value, which is null on a fresh
			// instance.
			if (q.size() > 0) {
				parts = (Template[]) q.toArray(new Template[q.size()]);			
				}
			}
		return this;
		}

	/**
	 * Delegates to apply, so subclasses can override apply while eval keeps its public signature.
	 */
	public StringList eval(AIMLInterpreter env, iit.utils.aiml.MatchResult.Binding[] bound) 
		{return apply(env, bound);}
	protected StringList apply(AIMLInterpreter env, iit.utils.aiml.MatchResult.Binding[] bound) {
		StringList rvl;
		
			// With no parts, the shared StringList.EMPTYLIST is returned instead of a new list.
			if (parts == null) {
				rvl = StringList.EMPTYLIST;
				} 
			else {
				rvl = new StringList();
				for (int i=0;i<parts.length;i++) {
					StringList sl = parts[i].eval(env, bound);
					// Children that return null add nothing, so the result holds the children's
					// lists in part order.
					if (sl != null) rvl.addAll(sl);
					}
				} 
		return rvl;
		}

	/**
	 * Subclasses return text here so that toString shows it inside brackets after the class name.
	 */
	protected String getArgs() {return null;}
	public String toString() {
		StringBuilder b = new StringBuilder();
		String s = this.getClass().getName();
		// Keeps only the simple class name. For example, "iit.utils.aiml.template.AIMLSet" becomes
		// "AIMLSet", and with args "x" and two children the whole string reads
		// "AIMLSet[x](c1,c2)".
		s = s.substring(s.lastIndexOf(".")+1);
		b.append(s);
		String args = getArgs();
		if (args != null)
			{
			b.append("[").append(args).append("]");
			}
		b.append("(");
		if (parts != null) {
			for (int i=0;i<parts.length;i++) {
				if (i>0) b.append(",");
				b.append(parts[i].toString());
				}
			}
		b.append(")");
		return b.toString();
		}

	/**
	 * Appends leaves to the given vector and returns how many were added. A node without parts
	 * counts itself, and any other node adds up its children's counts.
	 */
	public int collectLeaves(Vector<Template> leaves) {
		int k = 0;
		if (parts == null) 
			{
			leaves.add(this); k = 1;
			} else {
			for (Template t : parts){
				k += t.collectLeaves(leaves);
				}
			}
		return k;
		}	

	/**
	 * Counts this node plus all descendants. For example, a node with two children that have no
	 * parts returns 1 + 1 + 1 = 3.
	 */
	public int countNodes() {
		int k = 1;
		if (parts != null) 
			{
			for (Template t : parts){
				k += t.countNodes();
				}
			}
		return k;
		}	

}
