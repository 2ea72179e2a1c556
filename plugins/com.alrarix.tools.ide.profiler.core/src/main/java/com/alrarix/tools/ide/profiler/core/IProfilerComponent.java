package com.alrarix.tools.ide.profiler.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * ProfilerComponents represent part of the functional setup (either
 * executables, libraries or shared libraries).
 * 
 */
public interface IProfilerComponent extends IAdaptable, IProfilerElement {

	/**
	 * Unknown component type
	 */
	public static final int PROFILER_COMPONENT_UNKNOWN = 0;

	/**
	 * EXE component type
	 */
	public static final int PROFILER_COMPONENT_EXE = 1;

	/**
	 * LIBRARY component type
	 */
	public static final int PROFILER_COMPONENT_LIBRARY = 2;

	/**
	 * DLL component type
	 */
	public static final int PROFILER_COMPONENT_DLL = 3;

	/**
	 * Combination of all types above
	 */
	public static final int PROFILER_COMPONENT_ALL = 4;

	public String getLabel();
	
	/**
	 * Compare the result against the PROFILER_COMPONENT_* values. ALL is 4, a separate code rather
	 * than an OR of 1, 2 and 3, so it cannot be tested as a bit mask.
	 */
	public int getType();

	/**
	 * Returns the section that contains this symbol. The can return null if the
	 * address does not match any module.
	 */
	public IProfilerSymbol getSymbol(IAddress addr);

	/**
	 * Returns the function sample for a given address. If no function sample is
	 * available, null is returned.
	 */
	public IProfilerFunctionSample getSample(IAddress functionAddress);

	/**
	 * Resets the incremental count markers of all arcs and samples.
	 */
	public void resetIncrementalCounts();

	/**
	 * The listener argument selects whose view of the data is meant, so register it first with
	 * registerContentListener.
	 */
	public IProfilerThreadInfo[] getThreadInfo(IProfilerContentListener listener);

	public IProfilerArc[] getFunctionArcs(IProfilerContentListener listener);

	public IProfilerFunctionSample[] getFunctionHistogram(IProfilerContentListener listener);

	public IProfilerModule[] getModules(IProfilerContentListener listener);

	/**
	 * Returns the elements changed since this listener's last call. In AProfilerComponent this
	 * empties the listener's queue, and an unregistered listener gets an empty array.
	 */
	public IProfilerElement[] getUpdateDeltas(IProfilerContentListener listener);

	public IProfilerElement[] getAdditionDeltas(IProfilerContentListener listener);

	/**
	 * In AProfilerComponent, registering the same listener again is ignored.
	 */
	public void registerContentListener(IProfilerContentListener listener);

	public void deregisterContentListener(IProfilerContentListener listener);
	
	/**
	 * Checks if the profiler component is still in sync with remote data.
	 * 
	 * @return false, if profiler component is disconnected, true otherwise
	 */
	public boolean IsInSync();

	public String getName();

	public IPath getSymbolFile();

	public boolean loadingSymbols();

	public boolean hasSymbolsLoaded();

	public boolean hasSymbols();
}
