/*
 * Stand-in for the goal engine's FailGoal: performs its steps as a plan and inverts the end,
 * failing where they pass and passing where they fail.
 */
package com.bellavia.gorite;

public class FailGoal extends Plan
{
	public FailGoal(String name, Goal [] goals)
	{
		super(name, goals);
	}

	public Instance instantiate(String head, Data data)
	{
		final Instance steps = super.instantiate(head, data);
		return new Instance(this, head)
		{
			public States action(String head, Data data)
			{
				States s = steps.action(head, data);
				return s == States.PASSED ? States.FAILED : s == States.FAILED ? States.PASSED : s;
			}
		};
	}
}
