/*
 * Shows the input array as a two-level tree. The top-level items come from ArrayContentProvider,
 * each ExecutionSignature's children are its library blocks, and any other element is a leaf.
 * getParent always returns null, so the viewer cannot walk up from a library to its signature.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class ExecutionSignatureContentProvider extends ArrayContentProvider
implements ITreeContentProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ExecutionSignature) {
			return ((ExecutionSignature)parentElement).getLibraries();
		}

		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// A signature with no libraries shows no expand arrow; BinaryBlock children are always
		// leaves.
		if (element instanceof ExecutionSignature) {
			if (((ExecutionSignature)element).getLibraries().length > 0)
				return true;
		}

		return false;
	}

}
