/*
 * File editor input that also supplies the profiler module it shows.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerModule;

import org.eclipse.ui.IFileEditorInput;

public interface IProfilerEditorInput extends IFileEditorInput {

	public IProfilerModule getProfilerModule();
}
