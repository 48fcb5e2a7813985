/*
 * Stand-in for the goal engine's Plan: a goal that performs its steps in sequence. It fails at
 * the first step that fails and resumes at the step that blocked or was stopped. A plan made
 * without steps is performed by its execute method.
 */
package com.bellavia.gorite;

public class Plan extends Goal
{
	Goal [] goals;

	public Plan(String name)
	{
		super(name);
	}

	public Plan(String name, Goal [] goals)
	{
		super(name);
		this.goals = goals;
	}

	public Instance instantiate(String head, Data data)
	{
		if (goals == null)
			return new Instance(this, head);
		return new Instance(this, head)
		{
			private int step;
			private Instance current;

			public States action(String head, Data data)
			{
				for ( ; step < goals.length; step++)
				{
					if (current == null)
					{
						// Between steps the performer may stop the intention to let another run.
						if (data.stopping())
							return States.STOPPED;
						current = goals[step].instantiate(head, data);
					}
					States s = current.action(head, data);
					if (s != States.PASSED)
						return s;
					current = null;
				}
				return States.PASSED;
			}
		};
	}
}
