/*
 * Counts down a limit kept in goal data: reset stores a fresh counter under a data name, and
 * decrement fails while the count stays above zero, passing once it reaches zero; from 3 the third
 * decrement passes.
 */
package iit.utils.gorite;

import com.bellavia.gorite.Data;
import com.bellavia.gorite.Goal;

public class LimitCounter
{
	public int count;
	
	public LimitCounter(int count)
	{
		this.count = count;
	}
	
	public boolean decrement()
	{
		return --count <= 0;
	}
	
	public static Goal reset(String dataname, final int count)
	{
		return new Goal(dataname) {
			public States execute(Data data)
			{
				data.replaceValue(dataname, new LimitCounter(count));
				return States.PASSED;
			}};
	}
	
	public static Goal decrement(final String dataname)
	{
		return new Goal(dataname) {
			public States execute(Data data)
			{
				return 	((LimitCounter) data.getValue(dataname)).decrement()
						? States.PASSED
						: States.FAILED;
			}};		
	}
}
