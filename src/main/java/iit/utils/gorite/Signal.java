/*
 * One-shot signal: setTrigger registers it on goal data only while still waiting; trigger stores
 * the payload, ends waiting for good and notifies observers.
 */
package iit.utils.gorite;

import com.bellavia.gorite.Data;

import java.util.Observable;

public class Signal extends Observable
{
	public Object data;
	public boolean waiting = true;

    public synchronized boolean setTrigger(Data data)
    {
        if (waiting)
        {
            data.setTrigger(this);
            return true;
        }
        return false;
    }

    public synchronized void trigger(Object data)
    {
    	this.data = data;
        waiting = false;
        setChanged();
        notifyObservers();
    }
}
