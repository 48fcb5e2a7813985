package iit.data.speech.synthesis;

import com.bellavia.lit.Transportable;

import iit.interfaces.speech.synthesis.Synthesis;

import java.util.Vector;

/** A tree-structure representation of a part of text (utterance) for
 * speech synthesis. Synthesis module could also support tagged parts
 * of text (utterances) representing particular type of speech, e.g.
 * voice in fairy tales Lilly is supposed to talk in childrens voice,
 * while the old woman is supposed to talk in very old womans voice.
 */
public class Manuscript implements Transportable {
  
  public static final String
  	/** English */
  	ENGLISH= "ENGLISH",
  	/** German */
  	GERMAN="GERMAN", 
  
	/** UK */
	UK = "UK",
	/** US */
	US = "US";

  public static final String
	/** Adult voice */
  	ADULT= "ADULT",
	/** Child voice */
  	CHILD="CHILD";
  
  public static final String
    FEMALE = "FEMALE",
    MALE = "MALE";
    
  /** Flag to break the synthesis */
    public boolean break_synthesis = false;
    
    /** Sound file used for output */
    public String soundFile = null;
    
    /** This text should be pronounced by the synthesis. */
	public String text;

	/**
	 * The assignment of the Manuscript (utterance)
	 * to the speaker of a given <code>tag</code> type.
	 * This e.g. could be used with fairy tales to differentiate between
	 * various types of voice: adult, child...
	 */
	public String tag;
	
	/**
	 * Voice to be used for the utterance.
	 * If <code>null</code> the default voice will be used.
	 * If no such voice is avaliable, default voice should be selected by
	 * the assigned TTS.
	 */
	public String voice;
	
	/**
	 * Language to be used for utterance.
	 * If <code>null</code> the default language will be used. 
	 */
	public String language;

	/**
	 * Emphasis applied to the utterance.
	 * If <code>null</code> the default emphasis will be used. 
	 */
	public String emphasis;

	/**
	 * Volume of utterance.
	 * If <code>null</code> the default volume will be used. 
	 */
	public String volume;

	/**
	 * Speed of utterance to be used.
	 * If <code>null</code> the default speed will be used. 
	 */
	public String speed;

	/**
	 * Pitch of the given utterance (manuscript).
	 * If <code>null</code> the default pitch will be used. 
	 */
	public String pitch;


	/** If <code>non-null</code> this is a subtree of the parent
	 * utterance. It should be considered as a continous part.
	 * If <code>null</code>, this is a leaf in the Manuscript tree.
	 * Sub utterances could be considered as a whole.
	 */
	public Vector<Manuscript> submanuscripts;

	/**
	 * Identifies the data source which should be responsible for 
	 * the data required by the utterance and its description.
	 */
	public Synthesis.DataSource data_source;
	
	/**
	 * Create empty Manuscript
	 */
	public Manuscript() {
	}
	
	/**
	 * Create Manuscript containing only the given text (utterance) 
	 * @param text the text (utterance)
	 */
	public Manuscript(String text) {
		// A text-only manuscript starts with an empty child list. The no-argument constructor
		// leaves submanuscripts null instead.
		this.text = text;
		this.submanuscripts = new Vector<>();
	}
	
	/**
	 * Adds a sub manuscript to the given one.
	 * This makes the given manuscript a parent of a tree
	 * structure. Sub manuscript could also have sub-manuscripts
	 * creating the tree structure.
	 * @param sub_manuscript Manuscript to be added.
	 */
	public void addSubManuscript(Manuscript sub_manuscript) {
		  // Created lazily because the no-argument constructor, also used by the transporter
		  // factory, leaves the list null.
		  if (submanuscripts==null) submanuscripts = new Vector<>();
		  submanuscripts.add(sub_manuscript);
	}
	
	/**
	 * Collects all texts appear in the manuscript and all its descendants
	 * flattening the manuscript.
	 * Texts are separated by whitespace.
	 * @param buffer Collected texts.
	 */
	public void toString(StringBuffer buffer) {
		// Same flattening as computeMarks, with no marks collected.
		computeMarks(buffer, null);
	}
	
	/**
	 * Compute marks
	 * @param buffer Collecting text is put into this buffer.
	 * @param marks only affected when not null
	 */
	public void computeMarks(StringBuffer buffer, Vector<Mark> marks) {
		// The text is trimmed before it is appended, so null, empty or whitespace-only text adds
		// neither text nor a separating space.
		String text = this.text;
		if (marks!=null && tag!=null) {
				// The start mark is taken before the separating space is appended, so when the
				// buffer is not empty it points at that space. For example, buffer "Hello" (length
				// 5) and text "world" give a start mark at 5 and an end mark at 11.
				marks.addElement(new Mark(buffer.length(), true, this));
		}	
		if (text!=null) {
			text = this.text.trim();
			if (text.length()>0) {
				if (buffer.length()>0) buffer.append(" ");
				buffer.append(text);
			}
		}
		// Children are flattened with the same marks list, so tagged descendants add their marks
		// too.
		if (submanuscripts!=null) for (Manuscript sub : submanuscripts) sub.computeMarks(buffer, marks);	
		
		if (marks!=null && tag!=null) marks.addElement(new Mark(buffer.length(), false, this));		
		
	}
		
	/**
	 * Records a position in the flattened buffer. start is true for the position before the
	 * manuscript's text and false for the position after its text and children.
	 */
	public static class Mark {
		public int pos;
		public boolean start;
		public Manuscript manuscript;
		public Mark(int pos, boolean start, Manuscript manuscript) {
			this.pos = pos;
			this.start = start;
			this.manuscript = manuscript;
		}
	}
	
	  /**
	   * Flattened text of the manuscript followed by its identity hash code.
	   * @see java.lang.Object#toString()
	   */
	  public String toString() {
	    StringBuffer _buffer = new StringBuffer();
	    toString(_buffer);
	    // The identity hash code keeps the strings of different manuscripts with the same text
	    // distinct.
	    return _buffer.toString()+"@"+System.identityHashCode(this);
	  }

}
