/*
 * Editor for source files opened from a profiler session that shows profiler annotations in an
 * extra ruler column. createVerticalRuler builds the column, and createPartControl and doSetInput
 * attach a ProfilerAnnotationModel to it. That model is registered once in the viewer's annotation
 * model under a fixed key and reused after that.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerModule;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;

/**
 * Editor for profiler sessions
 */
public class ProfilerEditor extends CEditor {

	private ProfilerVerticalRulerColumn fProfilerRulerColumn;

	/*
	 * @see AbstractTextEditor#createVerticalRuler()
	 */
	protected IVerticalRuler createVerticalRuler() {
		IVerticalRuler ruler = super.createVerticalRuler();
		// The column is made only for a ProfilerEditorInput on a CompositeRuler; in any other case
		// the field stays null.
		if (getEditorInput() instanceof ProfilerEditorInput && ruler instanceof CompositeRuler) {
				fProfilerRulerColumn= new ProfilerVerticalRulerColumn();
				fProfilerRulerColumn.setHover(new ProfilerAnnotationHover());
				((CompositeRuler) ruler).addDecorator(Integer.MAX_VALUE, fProfilerRulerColumn);
		}
		return ruler;
	}

	/*
	 * @see IWorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		// super must run first, because it creates the source viewer that the model lookup below
		// reads.
		super.createPartControl(parent);
		initializeProfilerColumn(fProfilerRulerColumn);
	}

	/**
	 * Sets the profiler annotation model of the editor input on the profiler ruler column.
	 * @param profilerColumn the profiler ruler column
	 */
	private void initializeProfilerColumn(ProfilerVerticalRulerColumn profilerColumn) {

	 	IEditorInput input = getEditorInput();
		if(input instanceof IProfilerEditorInput) {
			IProfilerEditorInput pinput = (IProfilerEditorInput)input;
			// Reuses a model already registered on the viewer, so repeated calls attach the same
			// model instead of a new one.
			fProfilerRulerColumn.setModel(getOrCreateProfilerModel(pinput.getProfilerModule()));		
		}
	}
	
	private ProfilerAnnotationModel getProfilerModel() {
		
		ISourceViewer viewer= getSourceViewer();
		if (viewer == null)
			return null;

		IAnnotationModel model = viewer.getAnnotationModel();
		// Only an IAnnotationModelExtension holds sub-models by key; any other model gives null.
		if (model instanceof IAnnotationModelExtension)
			return (ProfilerAnnotationModel)((IAnnotationModelExtension) model).getAnnotationModel("QNXProfiler");
			
		return null;
	}
	
	private ProfilerAnnotationModel getOrCreateProfilerModel(IProfilerModule module) {
		ProfilerAnnotationModel profiler = getProfilerModel();
		// A new model is added under the same key that getProfilerModel reads. If the viewer or
		// extension is missing, null is returned and the new model is dropped.
		if(profiler == null) {
			profiler = new ProfilerAnnotationModel(module);
			ISourceViewer viewer= getSourceViewer();
			if (viewer == null)
				return null;
	
			IAnnotationModel model = viewer.getAnnotationModel();
			if (!(model instanceof IAnnotationModelExtension))
				return null;
			((IAnnotationModelExtension) model).addAnnotationModel("QNXProfiler", profiler);
		}
		return profiler;
	}

	/**
	 * Sets the input of the editor and appends the profiler name to the part name.
	 */
	protected void doSetInput(IEditorInput input) throws CoreException {		
		super.doSetInput(input);
		if (input instanceof IProfilerEditorInput) {
			IProfilerEditorInput pinput = (IProfilerEditorInput)input;
			// The column is null until createVerticalRuler has run, so the model is set here only
			// when the ruler exists; createPartControl covers the other order.
			if (fProfilerRulerColumn != null) 
				fProfilerRulerColumn.setModel(getOrCreateProfilerModel(pinput.getProfilerModule()));			

			String title = getTitle();
			// The profiler name is appended in parentheses, e.g. "main.c" becomes "main.c
			// (session1)".
			title = title + " (" + pinput.getProfilerModule().getProfiler().getName() + ")";
			setPartName(title);
		}
	}
	
}
