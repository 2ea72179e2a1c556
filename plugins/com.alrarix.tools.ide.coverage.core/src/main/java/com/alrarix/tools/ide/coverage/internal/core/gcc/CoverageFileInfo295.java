/*
 * Builds function-level coverage for one source file from its basic-block data, caching the
 * function info array and an accumulated summary under the object's lock. Both public queries
 * reload function info when the cache is empty or the block data reports a change, and clear the
 * summary so it is rebuilt. Loading creates a demangler for the session's CPU, hands it to the
 * block data, merges duplicate methods and then disposes the demangler.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.internal.core.model.AccumulatingSummary;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;

import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CoverageFileInfo295  extends CoverageFileInfo {
	
    private final BBInfo bb;
    
    public CoverageFileInfo295( ICoverageResource coverageResource) throws CoreException 
    {
	super(coverageResource);
	
	// The session's locator must be a CoverageLocator295, or this cast throws ClassCastException.
	CoverageLocator295 locator = (CoverageLocator295) (SessionManager.getDefault().getLocator(getSession()));
	
	// where the note and data file are stored
	bb = locator.getBBInfo(getPathInSessionArea(), locator.getProjectName(getPathInSessionArea())); 
	fCPUArch = locator.getSession().getCPUArch();
    }
    		   
    public synchronized ICoverageFunction[] getFunctions(ICoverageParent parent) throws CoreException 
    {

	if (functionInfo == null || isDataModified())
	{
	    functionInfo = getFunctionInfo();
	    // The cached summary was built from the old function info, so it is dropped and rebuilt on
	    // the next summary request.
	    summary = null;
	}

	ICoverageFunction[] functions = new ICoverageFunction[functionInfo.length];

	for (int i = 0; i < functionInfo.length; i++)
	{
	    functions[i] = new CoverageFunction295(parent, functionInfo[i]);
	}
	return functions;
    }
           
    public ICoverageFunctionInfo[] getFunctionInfo() throws CoreException
    {	
	CPPFilt cppFilt = null;
	
	try 
	{
        	// A trailing two-letter endianness suffix is removed before the tools are looked up,
        	// so "armle" becomes "arm".
        	String CPU;
        	
        	// strip off the endianess
        	if (fCPUArch.endsWith("be") || fCPUArch.endsWith("le"))
        	    CPU = fCPUArch.substring(0, fCPUArch.length()-2);
        	else
        	    CPU = fCPUArch;	    
        	
        	// If resolving or starting the tool fails, the error is only logged and cppFilt stays
        	// null, which is then passed on to the block data.
        	cppFilt = new CPPFilt(QdeCorePlugin.getDefault().getBinUtilResolver()
        		.resolveUtilFullPath(CPU, 2, "ver_default"));
	    
	} 
	catch (InvalidParameterException e)
	{
	    CoverageCorePlugin.log(e);
	}
	catch (FileNotFoundException e)
	{
	    CoverageCorePlugin.log(e);
	}
	catch (IOException e)
	{
	    CoverageCorePlugin.log(e);
	}
			
	try
	{
	    return combineDuplicateMethods(bb.getFunctionInfo(cppFilt));

	} finally
	{
	    // The null check covers a failed creation; the finally block still disposes the demangler
	    // when reading block data throws.
	    if (cppFilt != null)
	    {
		cppFilt.dispose();
	    }
	}
    }

    
    @Override
    public synchronized void dispose() 
    {
   	// Only functionInfo is cleared here, but the next query sees null, reloads it and also resets
   	// the summary.
   	functionInfo = null;
    }
    
    protected boolean isDataModified()
    {
        return bb.hasChanged();
    }
    
    @Override
    public synchronized ICoverageSummary getCoverageSummary(IProgressMonitor monitor) throws CoreException
    {
	if (functionInfo == null || isDataModified())
	{
		functionInfo = getFunctionInfo();
		summary = null;
	}

	if (summary == null)
	{	
	    AccumulatingSummary acc_sum = new AccumulatingSummary();
	    // One unit of work per function, each consumed by its own one-unit sub-monitor.
	    monitor.beginTask("Calculating Coverage Summary...", functionInfo.length);
	    for (int i = 0; i < functionInfo.length; i++) 
	    {
		acc_sum.add(CoverageFunction295.calculateCoverage(functionInfo[i], new SubProgressMonitor(monitor, 1)));
	    }
	    monitor.done();
			
	    // The result stays cached until the block data changes or dispose is called.
	    summary = acc_sum;
	}
	return summary;    	
    }

}
