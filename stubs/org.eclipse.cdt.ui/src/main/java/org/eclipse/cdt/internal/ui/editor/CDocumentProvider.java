/*
 * Stand-in for CDT's CDocumentProvider (CDT is not served): the document provider of C/C++ editors; global annotation model listeners are told about every file it connects.
 */
package org.eclipse.cdt.internal.ui.editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

public class CDocumentProvider extends TextFileDocumentProvider {
	private final List<IAnnotationModelListener> listeners = new CopyOnWriteArrayList<>();

	public void addGlobalAnnotationModelListener(IAnnotationModelListener listener) {
		listeners.add(listener);
	}

	public void removeGlobalAnnotationModelListener(IAnnotationModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected FileInfo createFileInfo(Object element) throws CoreException {
		FileInfo info = super.createFileInfo(element);
		if (info != null && info.fModel != null)
			for (IAnnotationModelListener l : listeners)
				info.fModel.addAnnotationModelListener(l);
		return info;
	}
}
