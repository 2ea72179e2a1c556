/*
 * Presents an EMF Diagnostic tree as an Eclipse IStatus, taking code, severity, message and
 * exception straight from the wrapped diagnostic. getChildren filters the children with the
 * predicate and wraps each one that passes in a new DiagnosticStatus with the same predicate, so
 * the filter applies at every level.
 */
package com.alrarix.tools.ide.bugreport.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * Status class which delegates to {@link Diagnostic}.
 */
public class DiagnosticStatus implements IStatus {
	private final Diagnostic diagnostic;
	private final Predicate<? super Diagnostic> filter;
	/**
	 * Once set through setMessage, this text replaces the diagnostic's own message in getMessage;
	 * null falls back to the diagnostic.
	 */
	private String message = null;
	
	public DiagnosticStatus(Diagnostic diagnostic) {
		this(diagnostic, Predicates.<Diagnostic>alwaysTrue());
	}

	public DiagnosticStatus(Diagnostic diagnostic, Predicate<? super Diagnostic> filter) {
		this.diagnostic = diagnostic;
		this.filter = filter;
	}

	/**
	 * Builds a new array of new wrappers on each call, and a child the filter rejects is dropped
	 * together with its whole subtree.
	 */
	public IStatus[] getChildren() {
		return Iterables.toArray(
				Iterables.transform(
						Iterables.filter(diagnostic.getChildren(), filter), 
						new Function<Diagnostic, IStatus>() {
							@Override
							public IStatus apply(Diagnostic d) {
								return new DiagnosticStatus(d, filter);
							}	
		}), IStatus.class);
	}
	public int getCode() {
		return diagnostic.getCode();
	}
	public Throwable getException() {
		return diagnostic.getException();
	}
	public String getMessage() {
		return this.message == null ? diagnostic.getMessage() : this.message;
	}
	void setMessage(String message){
		this.message = message;
	}
	public String getPlugin() {
		return BugReportModelPlugin.getPlugin().getSymbolicName();
	}
	public int getSeverity() {
		return diagnostic.getSeverity();
	}
	/**
	 * Looks at the unfiltered children, so this can be true while getChildren returns an empty
	 * array.
	 */
	public boolean isMultiStatus() {
		return !diagnostic.getChildren().isEmpty();
	}
	public boolean isOK() {
		if (diagnostic.getSeverity() == Diagnostic.OK) {
			return true;
		}
		return false;
	}
	/**
	 * A bitwise test, so OK (zero) matches no mask; for example, ERROR tested against
	 * WARNING|ERROR is nonzero, so the result is true.
	 */
	public boolean matches(int severityMask) {
		if ((getSeverity() & severityMask) != 0) {
			return true;
		}
		return false;
	}
	public Diagnostic getDiagnostic() {
		return diagnostic;
	}
	
}
