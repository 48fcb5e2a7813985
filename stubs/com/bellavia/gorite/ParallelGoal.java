/*
 * Stand-in for the goal engine's ParallelGoal: its branches are performed interleaved, each
 * taking a step in turn. Any failing branch fails it; it passes when all branches have passed,
 * or as soon as a ControlGoal branch passes.
 */
package com.bellavia.gorite;

public class ParallelGoal extends Goal
{
	private Goal [] branches;

	public ParallelGoal(String name, Goal [] branches)
	{
		super(name);
		this.branches = branches;
	}

	public Instance instantiate(String head, Data data)
	{
		final Instance [] running = new Instance [branches.length];
		for (int i = 0; i < branches.length; i++)
			running[i] = branches[i].instantiate(head, data);
		return new Instance(this, head)
		{
			public States action(String head, Data data)
			{
				States result = States.PASSED;
				for (int i = 0; i < running.length; i++)
				{
					if (running[i] == null)
						continue;
					States s = running[i].action(head, data);
					if (s == States.FAILED)
						return States.FAILED;
					if (s == States.PASSED)
					{
						if (branches[i] instanceof ControlGoal)
							return States.PASSED;
						running[i] = null;
					}
					else if (s == States.STOPPED || result == States.PASSED)
						result = s;
				}
				return result;
			}
		};
	}
}
