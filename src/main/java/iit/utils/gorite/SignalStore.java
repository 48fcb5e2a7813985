/*
 * Keeps named signals in a shared table and builds goals that act on them. Prepare puts a fresh
 * signal under a key, waitFor blocks until that signal fires and may copy its payload into goal
 * data, and trigger fires it with an optional data value. WaitFor and trigger fail when prepare
 * has not run for the key.
 */
package iit.utils.gorite;

import com.bellavia.gorite.Data;
import com.bellavia.gorite.Goal;

import java.util.Hashtable;

public class SignalStore
{
    public Hashtable <String, Signal> signals = new Hashtable <String, Signal> ();

    public Goal prepare(final String key)
    {
        return new Goal("prepare signal " + key)
        {
            public States execute(Data data)
            {
                signals.put(key, new Signal());
                return States.PASSED;
            }
        };
    }

    public Goal waitFor(String name)
    {
        return waitFor(name, null);
    }

    public Goal waitFor(final String key, final String dataname)
    {
        return new Goal("await trigger on " + key)
        {
            public States execute(Data data)
            {
                Signal s = signals.get(key);
                if (s == null)
                    return States.FAILED;
                // Blocks only while the signal is still waiting; once triggered, the next run
                // falls through and passes.
                if (s.setTrigger(data))
                    return States.BLOCKED;
                if (dataname != null)
                    data.setValue(dataname, s.data);
                return States.PASSED;
            }
        };
    }

    public Goal trigger(String name)
    {
        return trigger(name, null);
    }

    public Goal trigger(final String key, final String dataname)
    {
        return new Goal("trigger signal " + key)
        {
            public States execute(Data data)
            {
                Signal s = signals.get(key);
                if (s == null)
                    return States.FAILED;
                s.trigger(dataname == null ? null : data.getValue(dataname));
                return States.PASSED;
            }
        };
    }
}
