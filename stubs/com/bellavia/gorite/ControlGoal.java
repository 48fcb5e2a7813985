/*
 * Stand-in for the goal engine's ControlGoal: performs its steps as a plan; as a branch of a
 * ParallelGoal, its passing ends the parallel goal as passed.
 */
package com.bellavia.gorite;

public class ControlGoal extends Plan
{
	public ControlGoal(String name, Goal [] goals)
	{
		super(name, goals);
	}
}
