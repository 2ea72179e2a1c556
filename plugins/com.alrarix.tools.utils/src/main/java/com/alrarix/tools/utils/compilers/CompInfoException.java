/*
 * CompInfoException hands its lock and optional reason to AbstractLockableException, then
 * registers itself with CompilerInfoProvider; either step may throw InterruptedException out of
 * the constructor.
 */
package com.alrarix.tools.utils.compilers;

import com.alrarix.tools.utils.AbstractLockableException;

public class CompInfoException extends AbstractLockableException
{ 

    private static final long serialVersionUID = -3174228724374927670L;

    public CompInfoException(Object lock) throws InterruptedException
    {
        super(lock);
        CompilerInfoProvider.setLockableException(this);
    }

    public CompInfoException(Object lock, String reason) throws InterruptedException
    {
        super(lock, reason);
        CompilerInfoProvider.setLockableException(this);
    }

}
