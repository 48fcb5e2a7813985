package iit.utils.gorite;

import com.bellavia.gorite.Data;
import com.bellavia.gorite.Goal;
import com.bellavia.gorite.Performer;
import com.bellavia.gorite.Plan;

import java.util.Vector;

public class TGMGAllowFirst extends Plan
{
	public TGMGAllowFirst(String name)
	{
		super(name);
	}
	
    public Goal.States execute(Data data)
    {
        Performer.TodoGroup tg = (Performer.TodoGroup) data.getValue("todogroup");
        Vector<Goal.Instance> stack = tg.stack;
        for (int i = 0 ; i < stack.size() ; i++)
            if (stack.get(i).state == Goal.States.STOPPED)
            {
                tg.promote(i);
                break;
            }
        return Goal.States.PASSED;
    }	
}
