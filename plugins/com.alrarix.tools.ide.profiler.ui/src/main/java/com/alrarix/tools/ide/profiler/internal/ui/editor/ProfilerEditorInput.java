/*
 * File editor input that also carries the profiler module, so one file opened for two modules
 * gives two distinct inputs.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerModule;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

public class ProfilerEditorInput extends FileEditorInput implements IProfilerEditorInput {

	IProfilerModule module;
	
	public ProfilerEditorInput(IFile file, IProfilerModule module) {
		super(file);
		this.module = module;
	}
	
	public IProfilerModule getProfilerModule() {
		return module;	
	}
	

	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		if (!(obj instanceof ProfilerEditorInput))
			return false;
		
		ProfilerEditorInput other = (ProfilerEditorInput)obj;
		// The module is compared by identity, then the file by FileEditorInput equality.
		if(other.module != module)
			return false;
		
		return super.equals(obj);
	}
	
	public int hashCode() {
		// Only the module feeds the hash; equal inputs share a module, so they hash alike.
		return module.hashCode() + 17;
	}
}
