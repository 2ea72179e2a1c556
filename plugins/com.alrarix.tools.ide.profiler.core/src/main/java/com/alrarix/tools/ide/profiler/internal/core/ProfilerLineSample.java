/*
 * A sample for one source line inside a function; two line samples are equal when their source
 * file, function name and line number match, whatever their addresses.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerElement;

import org.eclipse.cdt.core.IAddress;

public class ProfilerLineSample extends ProfilerSample {

	public ProfilerLineSample(ProfilerComponent profilerComponent, IProfilerElement parent, IAddress addr) {
		super(profilerComponent, parent, addr);
	}

	public boolean equals(Object obj) {		
		if (obj == this) {
			return true;
		}

		if (obj instanceof ProfilerLineSample) {
			ProfilerLineSample sample = (ProfilerLineSample) obj;
			// A missing file or function name makes this sample unequal to every other instance,
			// even one with the same missing values.
			if(getSourceFile() == null || (!getSourceFile().equals(sample.getSourceFile())))
				return false;
			if(getFunctionName() == null || (!getFunctionName().equals(sample.getFunctionName())))
				return false;
			if(sample.getSourceLine() != getSourceLine())
				return false;
			return true;
		}  
		return false;
	}
}
