/*
 * Stand-in for the goal engine's Capability: a set of goals that a Performer given the
 * capability looks up by name.
 */
package com.bellavia.gorite;

import java.util.Vector;

public class Capability
{
	Vector<Goal> goals = new Vector<Goal>();

	public void addGoal(Goal goal)
	{
		goals.add(goal);
	}
}
