package iit.utils.gorite;

import com.bellavia.data.Query;
import com.bellavia.data.Ref;
import com.bellavia.data.Relation;
import com.bellavia.gorite.Data;
import com.bellavia.gorite.Goal;

import java.util.Vector;

/**
 * Removes the tuples matching a query; unbound query variables are filled
 * from the goal data of the same name before the removal.
 */

public class DeleteBelief extends Goal
{
	private Query query;

	public DeleteBelief(Query query)
	{
		super("delete " + query.toString());
		this.query = query;
	}

	public DeleteBelief(Relation relation, Object [] args)
	{
		super("delete ");
		try
		{
			query = relation.get(args);
			name = "delete " + query.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public States execute(Data data)
	{
		Vector <Ref> refs = new Vector <Ref> ();
		Query q;
		try
		{
			// Work on a copy so that values bound from data do not stay in the stored query. refs
			// receives the copy's variables.
			q = query.copy(refs);
			for (Ref r : refs)
			{
				// Only unbound variables take the data value of the same name, and bound ones keep
				// their value.
				if (r.get() == null)
					r.set(data.getValue(r.getName()));
			}
			q.remove();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return States.FAILED;
		}
		return States.PASSED;
	}
}
