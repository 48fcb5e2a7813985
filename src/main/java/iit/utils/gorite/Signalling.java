/*
 * Packages a single signal as a capability of three goals, added in the order prepare, await and
 * trigger, which all share the signal field. Prepare swaps in a fresh signal so the capability can
 * be used again after a trigger. Await blocks until trigger fires and may copy the payload into a
 * data name, optionally under a timeout; trigger fires it with an optional data value.
 */
package iit.utils.gorite;

import com.bellavia.gorite.Capability;
import com.bellavia.gorite.Data;
import com.bellavia.gorite.Goal;
import com.bellavia.gorite.Plan;

public class Signalling extends Capability
{
    private Signal signal;

    public Signalling(String name)
    {
        this.signal = new Signal();
        prepare(name);
        // A timeout of 0 leaves the await goal without a timeout.
        await(name, null, 0);
        trigger(name, null);
    }

    public Signalling(String name, long timeout)
    {
        this.signal = new Signal();
        prepare(name);
        await(name, null, timeout);
        trigger(name, null);
    }

    public Signalling(String name, String in, String out, long timeout)
    {
        this.signal = new Signal();
        prepare(name);
        await(name, out, timeout);
        trigger(name, in);
    }

    private void prepare(final String name)
    {
        addGoal(new Goal("prepare for " + name)
        {
            public States execute(Data data)
            {
                signal = new Signal();
                return States.PASSED;
            }
        });
    }

    private void await(String name, final String dataname, long timeout)
    {
        Goal g = new Goal("waiting for " + name)
        {
            public States execute(Data data)
            {
                if (signal == null)
                    return States.FAILED;
                if (signal.setTrigger(data))
                    return States.BLOCKED;
                if (dataname != null)
                	data.setValue(dataname, signal.data);
                return States.PASSED;
            }
        };
        // A nonzero timeout races the wait against a timer through TimeoutGoal.apply.
        if (timeout != 0)
            g = TimeoutGoal.apply(timeout, g);
        addGoal(new Plan("await " + name, new Goal [] { g }));
    }

    private void trigger(String name, final String dataname)
    {
        addGoal(new Goal("trigger " + name)
        {
            public States execute(Data data)
            {
                if (signal == null)
                    return States.FAILED;
                signal.trigger(dataname == null ? null : data.getValue(dataname));
                return States.PASSED;
            }
        });
    }
}
