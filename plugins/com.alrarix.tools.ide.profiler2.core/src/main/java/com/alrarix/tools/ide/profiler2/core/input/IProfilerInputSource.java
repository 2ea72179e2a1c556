package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMappingProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Profiling source. Profiler providers implement <code>IProfilerInputSource</code>
 * to provide profiling data in the manner defined by clients of this interface.
 * Common scenarios for update method implementations include, generating
 * static profile data source from input log(s), and streaming data source
 * where <code>update</code> should contain custom timing to provide realtime update.
 *  
 * @see IProfilerImporter
 */
public interface IProfilerInputSource extends ICodeMappingProvider, IAddressResolver {

	/**
	 * Gather profiling data to importer implementation.  
	 * 
	 * @param imp importer to be used for assembling profile 
	 */
	public IStatus update(IProfilerImporter imp, IProgressMonitor monitor) ;
	
	/**
	 * Dispose the profiling source. No more calls to 
	 * <code>update</code> are expected.
	 */
	public void dispose();

	/**
	 * If supported, set profile update rate.
	 * 
	 * @param fUpdaterate
	 */
	public void setUpdateRate(long fUpdaterate);
	
	/**
	 * If the input supports mode where snapshots are taken,
	 * this method can be called to determine if the data gathered
	 * is all input given by the system.
	 * 
	 * @return true if all input has been gathered
	 */
	boolean isComplete(); 
	
	
	
}
