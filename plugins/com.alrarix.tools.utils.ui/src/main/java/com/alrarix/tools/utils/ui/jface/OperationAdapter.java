/*
 * Lets an IOperation run where JFace expects an IRunnableWithProgress. The progress monitor is
 * passed straight through, and a CoreException is wrapped in an InvocationTargetException, the
 * checked failure that run is allowed to throw.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.IOperation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OperationAdapter implements IRunnableWithProgress {
    public OperationAdapter(IOperation op) {
        delegate = op;
    }
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            delegate.execute(monitor);
        } catch (CoreException x) {
            throw new InvocationTargetException(x);
        }
    }
    
    private final IOperation delegate;

}
