package iit.core.speech.synthesis.test;

import iit.data.speech.synthesis.Manuscript;
import iit.interfaces.controller.Controller;
import iit.interfaces.speech.synthesis.Synthesis;
import iit.utils.ModuleBase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads paragraphs separated by blank lines from a file or stdin. "p" pauses, "r" resumes, and
 * "d:N" removes manuscript N.
 */
public class Test extends ModuleBase implements Synthesis.Client
{
	private Synthesis synth;

	String infile=null;
	LinkedList<Manuscript> mans=new LinkedList<Manuscript>();
	Vector<Manuscript> all=new Vector<Manuscript>();
	/**
	 * Manuscripts handed to synthesis and not yet finished output or removed. Guarded by mans.
	 */
	int sent=0;
	/**
	 * Manuscripts whose output finished or that were removed, so neither is counted twice. Guarded
	 * by mans.
	 */
	HashSet<Manuscript> ended=new HashSet<Manuscript>();
	boolean debug=Boolean.getBoolean("iit.synthesis.debug");
	
	public Test(Controller controller,Object owner,String[] opts)
	{
		super(controller,owner,opts);
		infile=getStringAttribute("story",infile);
	}

	public void register()
	{
	}
	
	public void remove()
	{
	}

	
	public void initialise()
	{
		synth=findModule(Synthesis.class);
		synth.registerClient(this);
	}
	
	public void start()
	{
		System.err.println(getClass().getName()+" Started");
		super.start();
	}	
	
	public void run()
	{
		try {Thread.sleep(1000);} catch (Exception e) {};
		try 
		{
			BufferedReader r=infile==null?new BufferedReader(new InputStreamReader(System.in)):new BufferedReader(new FileReader(infile));
			StringBuffer buff=new StringBuffer();
			int cnt=0;
			String line;
			while ((line=r.readLine())!=null || buff.length()>0)
			{
				line=line==null?"":line.trim();	// the end of input ends the last paragraph too
				if (line.equals("p")) synth.pauseSynthesis();
				else if (line.startsWith("d:")) 
				{
					int c=Integer.parseInt(line.substring(2));
					// N indexes every manuscript read, including those already sent. An
					// N that was never read is reported, and reading goes on.
					if (c<0 || c>=all.size())
					{
						System.err.println("No manuscript "+c);
						continue;
					}
					Manuscript m=all.elementAt(c);
					if (debug) System.err.println("Removing "+m.tag);
					synth.removeSpeech(m);
					synchronized (mans)
					{
						// One still queued is only taken out of the queue.
						if (ended.add(m) && !mans.remove(m)) sent--;
						if (sent<=0) addNext();
					}
				}
				else if (line.equals("r")) synth.resumeSynthesis();
				else if (line.equals("") && buff.length()>0)
				{
					Manuscript man=new Manuscript();
					man.text=buff.toString();
					// The tag equals the index in all, so d:N refers to it.
					man.tag=""+cnt++;
					synchronized(mans)
					{
						mans.addLast(man);
						all.addElement(man);
						if (debug) System.err.println("Read Man "+man.tag);
						// Only sends directly when nothing is outstanding. Otherwise
						// finishedRendering, or the last outstanding finishedOutput, pulls
						// the next one.
						if (sent==0) 
						{
							addNext();
						}
					}
					buff=new StringBuffer();
				}
				else
				{
					// Lines of a paragraph are joined with one space.
					if (buff.length()>0) buff.append(' ');
					buff.append(line);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}
	
	void addNext()
	{
		Manuscript m;
		synchronized (mans)
		{
			// Does nothing when the queue is empty, and sent stays unchanged.
			if ((m=mans.poll())==null) return;
			sent++;
		}
		if (debug) System.err.println("Adding man:"+m.tag);
		// Called outside the lock.
		synth.addSpeech(m);
	}

	@Override
	public void startedRendering(String tag, Manuscript man)
	{
		if (debug) System.err.println("startedRendering:"+tag);
	}

	@Override
	public void finishedRendering(String tag, Manuscript man)
	{
		if (debug) System.err.println("finishedRendering:"+tag);
		addNext();
	}

	@Override
	public void startedOutput(String tag, Manuscript man)
	{
		if (debug) System.err.println("startedOutput:"+tag);
	}

	@Override
	public void finishedOutput(String tag, Manuscript man)
	{
		if (debug) System.err.println("finishedOutput:"+tag);
		synchronized (this.mans)
		{
			if (ended.add(man)) sent--;
			// With nothing outstanding no finishedRendering comes to pull the next one.
			if (sent<=0) addNext();
		}
	}

}
