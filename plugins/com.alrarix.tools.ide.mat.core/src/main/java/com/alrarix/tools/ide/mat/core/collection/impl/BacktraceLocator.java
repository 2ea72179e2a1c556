/*
 * Bundles a pointer with the backtrace frames recorded for it, plus a trap function name and a
 * numeric id. The setters turn null into the shared empty array, zero or an empty string, so the
 * getters never return null.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;

import java.math.BigInteger;

public class BacktraceLocator implements IBacktraceLocator {
	public static final IBacktrace[] EMPTY_BACKTRACES = new IBacktrace[0];

	protected IBacktrace[] fBacktraces;
	protected BigInteger fPointer;
	protected String fTrapFuntion;
	protected long fBacktraceSetId;

	public BacktraceLocator() {
		this(null, null);
	}

	public BacktraceLocator(BigInteger pointer, IBacktrace[] backtraces) {
		this("", pointer, backtraces); //$NON-NLS-1$
	}

	public BacktraceLocator(String trapFunction, BigInteger pointer,
			IBacktrace[] backtraces) {
		setBacktraces(backtraces);
		setPointer(pointer);
		setTrapFunction(trapFunction);
		
		
		if (backtraces!=null) {
			// The id is the array's own hashCode, which for arrays is identity-based, so separate
			// arrays with equal contents usually get different ids. Without an array the id stays
			// 0, and a later setBacktraces call does not recompute it.
			setBacktraceId(backtraces.hashCode());
		}
	}

	public BigInteger getPointer() {
		return fPointer;
	}

	public void setPointer(BigInteger pointer) {
		fPointer = pointer == null ? BigInteger.ZERO : pointer;
	}

	public IBacktrace[] getBacktraces() {
		return fBacktraces;
	}

	public void setBacktraces(IBacktrace[] backtraces) {
		fBacktraces = backtraces == null ? EMPTY_BACKTRACES : backtraces;
	}

	public String getTrapFunction() {
		return fTrapFuntion;
	}

	public void setTrapFunction(String trapFunction) {
		// Interning lets equal trap names share one String instance.
		fTrapFuntion = trapFunction == null ? "" : trapFunction.intern(); //$NON-NLS-1$
	}

	public long getBacktraceId() {
		return fBacktraceSetId;
	}

	public void setBacktraceId(long id) {
		fBacktraceSetId = id;
	}

}
