/*
 * Stand-in for the goal engine's Performer, written from this project's callers. performGoal
 * runs a goal as an intention for its caller. The intentions of all callers form one todo group
 * of which one runs at a time: the topmost of the stack that is ready (STOPPED). A new or woken
 * intention makes the running one stop at its next plan step; then the todo group management
 * goal, if given, runs with the group under the data name "todogroup" and may reorder the stack,
 * and the topmost ready intention runs next.
 */
package com.bellavia.gorite;

import java.util.Vector;

public class Performer
{
	public static class TodoGroup
	{
		/** The intentions, the top last. */
		public Vector<Goal.Instance> stack = new Vector<Goal.Instance>();

		public void promote(int index)
		{
			stack.add(stack.remove(index));
		}
	}

	private Goal manager;
	private Capability [] capabilities;
	private TodoGroup todo = new TodoGroup();
	private Goal.Instance running;
	volatile boolean changed;

	/** manager may be null; the capabilities hold the goals that plain named goals stand for. */
	public Performer(Goal manager, Capability ... capabilities)
	{
		this.manager = manager;
		this.capabilities = capabilities;
	}

	Vector<Goal> lookup(String name)
	{
		Vector<Goal> found = new Vector<Goal>();
		for (Capability c : capabilities)
			for (Goal g : c.goals)
				if (g.name.equals(name))
					found.add(g);
		return found;
	}

	/**
	 * Performs goal with data as an intention, in the caller's thread, and returns when it has
	 * ended: true if it passed.
	 */
	public boolean performGoal(Goal goal, String head, Data data) throws InterruptedException
	{
		data.performer = this;
		Goal.Instance in = goal.instantiate(head, data);
		data.intention = in;
		synchronized (this)
		{
			in.state = Goal.States.STOPPED;
			todo.stack.add(in);
			changed = true;
			notifyAll();
		}
		while (true)
		{
			synchronized (this)
			{
				while (running != in)
				{
					if (running == null)
						schedule();
					if (running != in)
						wait();
				}
				data.woken = false;
			}
			data.clearTriggers();
			Goal.States s = Goal.States.FAILED;
			try
			{
				s = in.action(head, data);
			}
			finally
			{
				synchronized (this)
				{
					running = null;
					if (s == Goal.States.PASSED || s == Goal.States.FAILED)
						todo.stack.remove(in);
					// A trigger that notified during the step makes the intention ready at once.
					in.state = s == Goal.States.BLOCKED && data.woken ? Goal.States.STOPPED : s;
					notifyAll();
				}
			}
			if (s == Goal.States.PASSED || s == Goal.States.FAILED)
			{
				data.clearTriggers();
				return s == Goal.States.PASSED;
			}
		}
	}

	synchronized void wake(Data data)
	{
		data.woken = true;
		if (data.intention.state == Goal.States.BLOCKED)
			data.intention.state = Goal.States.STOPPED;
		changed = true;
		notifyAll();
	}

	private void schedule()
	{
		changed = false;
		if (manager != null)
		{
			Data d = new Data();
			d.setValue("todogroup", todo);
			manager.instantiate("todogroup", d).action("todogroup", d);
		}
		for (int i = todo.stack.size() - 1; i >= 0; i--)
			if (todo.stack.get(i).state == Goal.States.STOPPED)
			{
				running = todo.stack.get(i);
				return;
			}
	}
}
