/*
 * Lets memory-event listeners register with a parser and sends events to them through the
 * EventManager listener list. processFile throws UnsupportedOperationException unless a subclass
 * overrides it.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventListener;
import com.alrarix.tools.ide.mat.core.collection.impl.IBacktraceResolver;

import java.io.IOException;

import org.eclipse.core.commands.common.EventManager;

public abstract class AbstractMatProtocolParser extends EventManager
{

    public AbstractMatProtocolParser()
    {
        super();
    }

    public void addEventListener( final IMemoryEventListener lis )
    {
        addListenerObject( lis );
    }

    public void removeEventListener( final IMemoryEventListener lis )
    {
        removeListenerObject( lis );
    }

    /**
     * Each listener is cast to IMemoryEventListener, so only objects of that type may be
     * registered. An exception from one listener is printed and does not stop delivery to the
     * rest.
     */
    protected void fireEvent( final IMemoryEvent ev )
    {
        Object[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            IMemoryEventListener lis = (IMemoryEventListener) listeners[i];
            try
            {
                lis.handleEvent( ev );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the backtrace resolver used to create backtrace objects from the protocol data.
     */
    public abstract void setBacktraceResolver( final IBacktraceResolver backtraceResolver );

    /**
     * Parses data from the given file; not supported by default.
     */
    public void processFile( String filename ) throws IOException, EventParserException
    {
        throw new UnsupportedOperationException();
    }
}
