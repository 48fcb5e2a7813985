/*
 * Stand-in for the goal engine's Data: the named values of one intention, and the triggers on
 * which its blocked goal waits. An instance that returned BLOCKED is run again once one of the
 * triggers set during that step notifies its observers.
 */
package com.bellavia.gorite;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class Data
{
	private HashMap<String, Object> values = new HashMap<String, Object>();
	private Vector<Observable> triggers = new Vector<Observable>();

	/** Set by the performer running this data's intention. */
	Performer performer;
	Goal.Instance intention;
	boolean woken;

	private Observer waker = new Observer()
	{
		public void update(Observable o, Object arg)
		{
			performer.wake(Data.this);
		}
	};

	public synchronized Object getValue(String name)
	{
		return values.get(name);
	}

	public synchronized void setValue(String name, Object value)
	{
		values.put(name, value);
	}

	/** A name holds one value here, so replacing it is setting it. */
	public void replaceValue(String name, Object value)
	{
		setValue(name, value);
	}

	public void setTrigger(Observable trigger)
	{
		if (performer == null)
			return;
		triggers.add(trigger);
		trigger.addObserver(waker);
	}

	void clearTriggers()
	{
		for (Observable o : triggers)
			o.deleteObserver(waker);
		triggers.clear();
	}

	boolean stopping()
	{
		return performer != null && performer.changed;
	}
}
