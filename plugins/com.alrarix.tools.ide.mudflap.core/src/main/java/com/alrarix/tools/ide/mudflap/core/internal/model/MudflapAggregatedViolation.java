/*
 * Folds repeated violations into one record. The first violation added becomes the representative,
 * and every IMudflapViolation getter delegates to it. The most recent one is kept as last, and
 * those in between are kept as duplicates up to a cap. Callers feed violations through
 * addViolation, and count grows with every non-null addition. The delegating getters and toString
 * throw NullPointerException until a first violation exists.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapAggregated;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;

import java.util.ArrayList;

/**
 * Several violations represented as one instance of this class,
 * keeping the first, the last and a bounded number of duplicates.
 */
public class MudflapAggregatedViolation implements IMudflapAggregated {

	private IMudflapViolation first;
	private IMudflapViolation last;
	private ArrayList<IMudflapViolation> duplicates;
	/**
	 * Includes the first violation, so three additions give 3; setCount overwrites it directly.
	 */
	private int count;
	/**
	 * Defaults to zero, which keeps no duplicates until setDuplicatesMaxCount is called.
	 */
	private int duplicatesMaxCount;

	public IBacktrace getBacktrace() {
		return getViolation().getBacktrace();
	}
	
	public int getCount() {
		return count;
	}
	
	public IMudflapViolation getFirst() {
		return first;
	}
	
	public IMudflapViolation getLast() {
		return last;
	}

	public String getLocation() {
		return getViolation().getLocation();
	}

	public IMudflapObject[] getNearByObjects() {
		return getViolation().getNearByObjects();
	}

	public int getNumber() {
		return getViolation().getNumber();
	}

	public long getPointer() {
		return getViolation().getPointer();
	}

	public int getSize() {
		return getViolation().getSize();
	}

	public double getTimestamp() {
		return getViolation().getTimestamp();
	}

	public int getType() {
		return getViolation().getType();
	}

	/**
	 * The representative is always the first violation, never the last.
	 */
	public IMudflapViolation getViolation() {
		return first;
	}

	public void incCount() {
		count++;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setFirst(IMudflapViolation first) {
		this.first = first;
	}
	
	public void setLast(IMudflapViolation last) {
		this.last = last;
	}
	
	public String toString() {
		return getViolation().toString() + " " + count;
	}

	public String getSourceFile() {
		return getViolation().getSourceFile();
	}

	public int getSourceLine() {
		return getViolation().getSourceLine();
	}

	
	public String getThreadName() {
		return getViolation().getThreadName();
	}

	
	public IMudflapViolation[] getDuplicates() {
		// Builds a fresh array each call, so changes to it do not reach the internal list.
		return getDuplicatesList().toArray(new IMudflapViolation[getDuplicatesList().size()]);
	}

	protected ArrayList<IMudflapViolation> getDuplicatesList() {
		// The list is created lazily on first access.
		if(duplicates == null) {
			duplicates = new ArrayList<IMudflapViolation>();
		}
		return duplicates;
	}
	
	/**
	 * Example with a cap of 1 and additions A, B, C: first is A, duplicates hold B, last is C,
	 * count is 3. Null input changes nothing.
	 */
	public void addViolation(IMudflapViolation viol) {
		if(viol == null) return;
		this.incCount();
		// Last is updated even for the very first violation, so first and last start out equal.
		this.setLast(viol);
		if(this.getFirst() == null) {
			this.setFirst(viol);
		} else {
			// Violations past the cap are not stored but are still counted and still become last.
			if(getDuplicatesList().size() < getDuplicatesMaxCount()) {
				getDuplicatesList().add(viol);
			}
		}
	}

	public int getDuplicatesMaxCount() {
		return duplicatesMaxCount;
	}

	public void setDuplicatesMaxCount(int duplicatesMaxCount) {
		this.duplicatesMaxCount = duplicatesMaxCount;
	}
}
