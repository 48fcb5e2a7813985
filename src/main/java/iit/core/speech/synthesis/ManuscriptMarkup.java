/*
 * Flattens a manuscript tree into a sequence of marked-up text segments, one ManuscriptMarkup per
 * segment, with a TextMarkup writing the markup. The recursive process walks the tree depth-first
 * and keeps a stack of open manuscripts. A child that is tagged or flagged break_synthesis ends
 * the current segment if it has content, and the new segment reopens every still-enclosing
 * fragment. Tagged manuscripts are listed in notifyStart of the segment where they begin and in
 * notifyEnd of the segment where they end.
 */
package iit.core.speech.synthesis;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.speech.synthesis.TextMarkup;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class ManuscriptMarkup 
{
  public Manuscript manuscript;
  public String markedText;
  public Vector<Manuscript> notifyStart;
  public Vector<Manuscript> notifyEnd;
  public long start = -1;
  public long end = -1;
  
  Vector<SynthesisModule.RenderedAudio> audio = null;

  private static class State
  {
    public TextMarkup textMarkup;
    public Vector<Manuscript> stack = new Vector<Manuscript>();
    public Vector<ManuscriptMarkup> result = new Vector<ManuscriptMarkup>();
    public StringBuffer buffer = null;
    public ManuscriptMarkup head = null;
  }

  /**
   * Closes the last segment after the walk; by then every fragment has been ended and the stack is
   * empty, so only end is needed. Example: a root with text A and one tagged child with text B
   * gives two segments, and the second lists the child in both notifyStart and notifyEnd.
   */
  public static Vector<ManuscriptMarkup> process(TextMarkup tm, Manuscript script)
  {
    State state = new State();

    state.textMarkup = tm;

    process(state, script);

    state.textMarkup.end(state.buffer);

    state.head.markedText = state.buffer.toString();

    state.head = null;
    state.buffer = null;

    return state.result;
  }

  private static boolean isBreak(Manuscript m)
  {
    return (m.tag != null && m.tag.length() > 0) || m.break_synthesis;
  }

  private static void process(State state, Manuscript manuscript)
  {
    boolean first = false;

    // A null buffer means the previous segment was closed or none exists yet, so this manuscript
    // opens a new one.
    if (state.buffer == null)
    {
      first = true;
    }

    int num = state.stack.size();

    if (first)
    {
      state.head = new ManuscriptMarkup();
      state.head.manuscript = manuscript;

      state.result.addElement(state.head);

      state.buffer = new StringBuffer();

      state.textMarkup.start(state.buffer);
      
      // reopen the fragments still enclosing this one
      for (Manuscript m : state.stack)
        state.textMarkup.startFragment(state.buffer, m);
    }

    boolean withtag = manuscript.tag != null && manuscript.tag.length() > 0;

    if (withtag)
    {
      if (state.head.notifyStart == null)
      {
        state.head.notifyStart = new Vector<Manuscript>();
      }

      state.head.notifyStart.addElement(manuscript);
    }

    state.stack.addElement(manuscript);

    state.textMarkup.startFragment(state.buffer, manuscript);

    if (manuscript.text != null && manuscript.text.length() > 0)
    {
      state.textMarkup.addText(state.buffer, manuscript.text);
    }

    if (manuscript.submanuscripts != null)
    {
      for (Iterator<Manuscript> i = manuscript.submanuscripts.iterator();
          i.hasNext(); )
      {
        Manuscript m = i.next();

        // A break splits only if the buffer already holds something; an empty buffer is kept and
        // receives the break's own content.
        if (ManuscriptMarkup.isBreak(m) && state.buffer.length() > 0)
        {
          ListIterator<Manuscript> li = state.stack.listIterator(state.stack.size());
          
          while(li.hasPrevious())
          {
            Manuscript mm = li.previous();
            state.textMarkup.endFragment(state.buffer, mm);
          }

          state.textMarkup.end(state.buffer);

          state.head.markedText = state.buffer.toString();

          state.head = null;
          state.buffer = null;
        }

        ManuscriptMarkup.process(state, m);
      }
    }

    state.textMarkup.endFragment(state.buffer, manuscript);
    // num is this manuscript's index on the stack, taken before it was pushed.
    state.stack.removeElementAt(num);

    if (withtag)
    {
      if (state.head.notifyEnd == null)
      {
        state.head.notifyEnd = new Vector<Manuscript>();
      }

      state.head.notifyEnd.addElement(manuscript);
    }

  }

}
