/*
 * Goal whose instances block until a timer fires and then pass; each instance schedules its own
 * task on the shared SystemServices timer when it is created. apply runs a goal in parallel with
 * such a timeout, and captureNow stores the current time in milliseconds under a data name.
 */
package iit.utils.gorite;

import com.bellavia.gorite.ControlGoal;
import com.bellavia.gorite.Data;
import com.bellavia.gorite.FailGoal;
import com.bellavia.gorite.Goal;
import com.bellavia.gorite.ParallelGoal;

import iit.interfaces.controller.SystemServices;

import java.util.Observable;
import java.util.TimerTask;

public class TimeoutGoal extends Goal
{
    private long timeout;

    public TimeoutGoal(String name, long timeout)
    {
        super(name);
        this.timeout = timeout;
    }

    public Goal.Instance instantiate(String head, Data data)
    {
        return new TimeoutInstance(head, timeout);
    }

    private void setTimerTask(TimerTask task, long time)
    {
        SystemServices.timer.schedule(task, time);
    }

    @SuppressWarnings("rawtypes")
	public class TimeoutInstance extends Goal.Instance	
    {
        /**
         * Marked changed up front so the single notifyObservers call from the timer actually
         * reaches the observers.
         */
        private Observable trigger = new Observable()
        {
            {
                setChanged();
            }
        };

        public TimeoutInstance(String head, long timeout)
        {
            super(TimeoutGoal.this, head);
            setTimerTask(new TimerTask()
            {
                public void run()
                {
                	notifyTimeout();
                }
            }, timeout);
        }

        private synchronized void notifyTimeout()
        {
            Observable t = trigger;
            // Clearing the field under the lock makes the timeout fire only once and lets action
            // pass from then on.
            trigger = null;
            if (t != null)
                t.notifyObservers();
        }

        public synchronized States action(String head, Data data)
        {
            if (trigger != null)
            {
                // The data is registered to wake on the observable; the next action after the
                // timer clears it returns PASSED.
                data.setTrigger(trigger);
                return States.BLOCKED;
            }
            return States.PASSED;
        }
    }

    public static Goal apply(long timeout, Goal goal)
    {
        return new ParallelGoal("apply timeout on goal", new Goal [] {
                new FailGoal("fail on timeout", new Goal [] { new TimeoutGoal("await timeout", timeout) }),
                new ControlGoal("succeed on goal", new Goal [] { goal }) });
    }

    public static Goal captureNow(final String out)
    {
        return new Goal("capture now as " + out)
        {
            public States execute(Data data)
            {
                data.setValue(out, System.currentTimeMillis());
                return States.PASSED;
            }
        };
    }
}
