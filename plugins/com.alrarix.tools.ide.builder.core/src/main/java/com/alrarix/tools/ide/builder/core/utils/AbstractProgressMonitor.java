/*
 * Collects build errors in insertion order and answers queries on them: a new array of them, their
 * count, and whether any has severity 1 (hasErrors) or 2 (hasWarnings).
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.IBuilderBuildError;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Default provider for progress reporting
 */
public abstract class AbstractProgressMonitor implements
		IBuilderProgressMonitor {
	/**
	 * Vector methods are synchronized; duplicates are kept, and each add appends to the end.
	 */
	Vector          errors  = new Vector();
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor#addBuildError(com.alrarix.tools.ide.builder.core.IBuilderBuildError)
	 */
	public void addBuildError(com.alrarix.tools.ide.builder.core.IBuilderBuildError error) { errors.add(error); }
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor#getBuildErrors()
	 */
	public IBuilderBuildError[] getBuildErrors() {
		// The zero-length array only fixes the element type; toArray returns a fresh array, which
		// is empty when nothing was added.
		return (IBuilderBuildError[])errors.toArray(new IBuilderBuildError[0]);
	}
	/**
	 * A linear scan that stops at the first match and returns false for an empty list; for
	 * example, severities [2,2,1] with selection 1 return true at the third entry.
	 */
	private boolean hasSeverity(final int selection) {
		Iterator itr = errors.iterator();
		while (itr.hasNext()) {
			IBuilderBuildError error = (IBuilderBuildError)itr.next();
			int severity = error.getSeverity();
			if (severity == selection) return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor#hasErrors()
	 */
	public boolean hasErrors() { return hasSeverity(1); }
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor#hasWarnings()
	 */
	public boolean hasWarnings() { return hasSeverity(2); }
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor#getNumberOfBuildErrors()
	 */
	public int getNumberOfBuildErrors() { return errors.size(); }
}
