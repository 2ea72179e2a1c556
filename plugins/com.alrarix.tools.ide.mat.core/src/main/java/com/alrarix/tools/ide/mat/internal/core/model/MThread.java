/*
 * Models one thread under a parent model element, identified by a numeric tid. Its name is built
 * on demand from the session name and tid. Its filter map merges the parent's filter with a
 * per-thread `event_tid` entry.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMThread;

import java.util.Map;

public class MThread extends MData implements IMThread
{
    int fTID; 

    
    public MThread( String name, int tid, IMElement parent )
    {
        super( name, 14, parent );
        fTID = tid;
    }
    
    public int getTID()
    {
        return fTID;
    }
    
    /**
     * If no name is set, this builds one from the session name, e.g. session "app" with tid 5
     * gives "app tid:5". It stores the result with setName, so later calls return the stored
     * value.
     */
    public String getName()
    {
        String name = super.getName();
        if (name == null || name.length() == 0)
        {
            name = getSession().getName() + " tid:" + getTID();
            setName(name);
        }
        return name;
    }
    
    protected void generateInfos()
    {
    }

    Map filter;
    /*
     * (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.internal.core.model.MData#getInternalFilter()
     */
    protected synchronized Map getInternalFilter()
    {
        // The parent must be an MData, or this cast throws ClassCastException.
        Map parentFilter =( (MData)getParent()).getInternalFilter();
        
        Map filter = super.getInternalFilter();
        if ( parentFilter != null )
            filter.putAll( parentFilter );
        // This put runs after putAll, so this thread's tid replaces any `event_tid` entry copied
        // from the parent.
        filter.put( "event_tid", new Integer( fTID ) ); //$NON-NLS-1$
        return filter;
    }
}
