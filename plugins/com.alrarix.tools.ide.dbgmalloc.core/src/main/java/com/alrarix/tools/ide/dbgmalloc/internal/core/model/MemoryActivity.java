package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;

import org.eclipse.cdt.core.IAddress;

/**
 * An object representing memory activity performed
 * by an IMemoryEvent.
 */
public class MemoryActivity implements IMemoryActivity {
	private IAnalysisSession fSession;
	/**
	 * EventWriter reads kind 1 as allocation and 2 as deallocation. It reads operations 1 to 5 as
	 * malloc, calloc, realloc, free and split, and states 1 and 2 as in use and freed.
	 */
	private int fKind;
	private int fOperation;
	private int fState;
	private IAddress fPointer;
	private long fAllocSize;
	private long fAllocNum;
	
	/**
	 * Values are stored as given without range checks. EventWriter writes unrecognised codes as
	 * "?".
	 */
	public MemoryActivity(IAnalysisSession session, int kind, int operation, int state, IAddress pointer, long size, long num) {
		super();
		fSession = session;
		fKind = kind;
		fOperation = operation;
		fState = state;
		fPointer = pointer;
		fAllocSize = size;
		fAllocNum = num;
	}
	
	/**
	 * Retrieve the session this activity is associated with.
	 */
	public IAnalysisSession getSession() {
		return fSession;
	}
	/**
	 * Returns the kind of activity.
	 * @return the kind of activity
	 */
	public int getKind() {
		return fKind;
	}

	/**
	 * Returns the heap operation performed.
	 * @return the heap operation performed.
	 */
	public int getOperation() {
		return fOperation;
	}

	/**
	 * Returns the resulting allocation state for activities
	 * that affect allocated memory.
	 * @return the resulting allocation state.
	 */
	public int getState() {
		return fState;
	}

	/**
	 * Returns the corresponding pointer address.
	 * @return the address returned to the user
	 */
	public IAddress getPointer() {
		return fPointer;
	}
	
	/**
	 * Returns the size of the allocation the heap operation was
	 * performed on.
	 * @return the size of the allocation.
	 */
	public long getSize() {
		return fAllocSize;
	}

	/**
	 * Returns the allocation number for this allocation.
	 * @return the allocation number
	 */
	public long getNumber() {
		return fAllocNum;
	}
	
}
