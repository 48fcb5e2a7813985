/*
 * Stand-in for the BDI goal engine's Goal, written from this project's callers: a named goal,
 * its states, and the instance that performs it in one intention. A goal made as a plain Goal,
 * with a name only, is achieved by the goals of that name in the performer's capabilities.
 */
package com.bellavia.gorite;

import java.util.Vector;

public class Goal
{
	public enum States { PASSED, FAILED, BLOCKED, STOPPED }

	public String name;

	public Goal(String name)
	{
		this.name = name;
	}

	/**
	 * The goal's own work, run by its instance at each step until it no longer returns BLOCKED.
	 * A goal without work of its own passes.
	 */
	public States execute(Data data)
	{
		return States.PASSED;
	}

	public Instance instantiate(String head, Data data)
	{
		if (getClass() == Goal.class)
			return new Alternatives(this, head);
		return new Instance(this, head);
	}

	/**
	 * One performance of a goal. action is called again after it returned BLOCKED (once a trigger
	 * set on the data notifies) or STOPPED (once the performer lets the intention run again).
	 */
	public static class Instance
	{
		public Goal goal;
		public String head;
		/** The state of an intention, kept by the performer for the instances in its todo group. */
		public States state;

		public Instance(Goal goal, String head)
		{
			this.goal = goal;
			this.head = head;
		}

		public States action(String head, Data data)
		{
			return goal.execute(data);
		}
	}

	/** Tries the performer's goals of the same name in turn until one passes. */
	private static class Alternatives extends Instance
	{
		private Vector<Goal> options;
		private Instance current;

		Alternatives(Goal goal, String head)
		{
			super(goal, head);
		}

		public States action(String head, Data data)
		{
			if (options == null)
				options = data.performer == null ? new Vector<Goal>() : data.performer.lookup(goal.name);
			while (!options.isEmpty())
			{
				if (current == null)
					current = options.get(0).instantiate(head, data);
				States s = current.action(head, data);
				if (s != States.FAILED)
					return s;
				options.remove(0);
				current = null;
			}
			return States.FAILED;
		}
	}
}
